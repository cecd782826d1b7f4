/*
 * Validates and emits the initializers of one field declaration. The constructor keeps an Optional
 * per declarator, holding the built initializer when there is one. Traverse and emit handle only
 * the present ones, in list order. Validation resolves the declared type once and switches the
 * resolver's static context to match the modifiers for the whole loop. It then checks each
 * initializer against that type.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.List;
import java.util.Optional;

/**
 * The initializers of a field declaration "Type a = 1, b;": each value must fit the declared
 * type, and a static field's initializer runs in static context. The fields themselves are
 * members of the type.
 */
public class FieldDeclarationStatements extends Statement {
    private final Location loc;
    private final ModifierGroup modifiers;
    private final TypeRef typeRef;
    /**
     * An empty entry stands for a declarator written without an initializer, such as b in "Integer
     * a = 1, b;".
     */
    private final List<Optional<Expression>> initializers;

    public FieldDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.modifiers = ModifierGroups.create(x.variableDecls.modifiers);
        this.typeRef = x.variableDecls.type;
        this.initializers = AstNodes.filterNullTransform(x.variableDecls.decls,
                decl -> decl.assignment.map(expr -> AstNodes.get().create(this, expr)));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            initializers.forEach(initializer -> initializer.ifPresent(e -> e.traverse(visitor, scope)));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        // getAndSet stores whether this field has the static modifier and returns the flag that
        // was in force before. The initializers then resolve with static rules only for a static
        // field, and the old flag can be put back afterwards.
        boolean wasStatic = symbols.staticContext().getAndSet(modifiers.has(ModifierTypeInfos.STATIC));
        try {
            for (Optional<Expression> initializer : initializers) {
                if (initializer.isPresent()) {
                    validate(symbols, scope, initializer.get(), type);
                }
            }
        } finally {
            // Restoring in finally means an exception thrown while validating an initializer still
            // leaves the resolver's static flag as the caller had it.
            symbols.staticContext().set(wasStatic);
        }
    }

    private void validate(SymbolResolver symbols, ValidationScope scope, Expression value, TypeInfo type) {
        value.validate(symbols, scope);
        // Each initializer is checked on its own, so a declaration with two bad initializers can
        // mark this node invalid twice, once with each message.
        if (scope.getErrors().isInvalid(value)) {
            scope.getErrors().markInvalid(this);
        } else if (type.isResolved() && !Distance.get().canAssign(getDefiningType(), value.getType(), type)) {
            scope.getErrors().markInvalid(this, value.getLoc(), I18nSupport.getLabel("illegal.assignment", value.getType(), type));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        initializers.forEach(initializer -> initializer.ifPresent(e -> e.emit(emitter)));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
