/*
 * One declared local inside a declaration statement. It keeps the name and the optional
 * initializer, declares the local in the symbol scope through createLocal, and checks that the
 * initializer can be assigned to the declared type. The type and modifiers come from the owning
 * VariableDeclarationStatements, which must have resolved its type before createLocal or validate
 * runs.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

/** One declared local, "name" or "name = initializer", of a VariableDeclarationStatements. */
public class VariableDeclaration extends Statement {
    /**
     * The owning statement, which is also the defining node passed to super and the source of the
     * type and modifiers.
     */
    private final VariableDeclarationStatements declarations;
    private final Location loc;
    private final Identifier name;
    private final Optional<Expression> initializer;
    /**
     * The only mutable field; createLocal sets it.
     */
    private LocalInfo localInfo;

    VariableDeclaration(VariableDeclarationStatements declarations, VariableDecl decl) {
        super(declarations);
        this.declarations = declarations;
        this.loc = Locations.from(decl);
        this.name = decl.name;
        // The initializer expression is created with this declaration as its defining node.
        this.initializer = decl.assignment.map(expr -> AstNodes.get().create(this, expr));
    }

    /** Declares the local in the innermost scope; called once the type of the declarations is resolved. */
    public void createLocal(SymbolScope scope) {
        // Reads the owner's type, so the owner's resolveType must have run first; otherwise the
        // local is built with a null type.
        localInfo = LocalInfo.builder()
                .setName(name)
                .setType(declarations.getType())
                .setDefiningType(getDefiningType())
                .setModifiers(declarations.getModifiers().getModifiers())
                .build();
        // The result of adding the local to the scope's variables is passed to addIfError, which
        // reports it against this node at the name's location.
        scope.getErrors().addIfError(this, name.getLoc(), scope.getSymbols().variables().add(localInfo));
    }

    /** The declared local; null until createLocal ran. */
    public LocalInfo getLocalInfo() {
        return localInfo;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            initializer.ifPresent(e -> e.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A declaration without an initializer, such as "Integer b;", has nothing to check here.
        if (!initializer.isPresent()) {
            return;
        }
        Expression value = initializer.get();
        value.validate(symbols, scope);
        // A failed initializer only passes its mark on to this node; assignability is checked only
        // for a valid initializer. For example, "Integer a = 'x';" fails canAssign from String to
        // Integer and is reported as illegal.assignment at the initializer's location.
        if (scope.getErrors().isInvalid(value)) {
            scope.getErrors().markInvalid(this);
        } else if (!Distance.get().canAssign(getDefiningType(), value.getType(), declarations.getType())) {
            scope.getErrors().markInvalid(this, value.getLoc(),
                    I18nSupport.getLabel("illegal.assignment", value.getType(), declarations.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Only the initializer produces output; the local itself is declared through createLocal,
        // not here.
        initializer.ifPresent(e -> e.emit(emitter));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
