/*
 * One local declaration statement: a single group of modifiers and a type reference, shared by one
 * or more VariableDeclaration children. The type is resolved on first need, either by a caller of
 * resolveType or by validate when the field is still null, and the children read it through
 * getType. single builds the same kind of node from a synthetic parsed statement for variables
 * that have no declaration statement of their own.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/** "[final] Type a = 1, b;": one or more locals of one type. */
public class VariableDeclarationStatements extends Statement {
    private final Location loc;
    private final ModifierNode modifiers;
    private final TypeRef typeRef;
    private final List<VariableDeclaration> declarations;
    /**
     * Null until resolveType runs; after that it holds the looked-up type, whether or not that
     * type resolved.
     */
    private TypeInfo type;

    public VariableDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        // The modifiers node takes this statement as its parent.
        this.modifiers = new ModifierNode(this, ModifierGroups.create(x.variableDecls.modifiers));
        this.typeRef = x.variableDecls.type;
        // Each parsed declarator becomes a VariableDeclaration owned by this statement.
        this.declarations = AstNodes.filterNullTransform(x.variableDecls.decls, decl -> new VariableDeclaration(this, decl));
    }

    /** The declaration of a loop or when variable: one local without initializer. */
    static VariableDeclarationStatements single(AstNode definingNode, TypeRef typeRef, Identifier name) {
        // Builds parse data in place of source text: no modifiers, the given type, and one
        // declarator with the given name and no initializer. For example, a "when Account a"
        // branch yields the equivalent of "Account a;".
        return new VariableDeclarationStatements(definingNode, new Stmnt.VariableDeclStmnt(VariableDecls._VariableDecls(
                ImmutableList.of(), typeRef, ImmutableList.of(VariableDecl._VariableDecl(name, Optional.empty())))));
    }

    public void resolveType(SymbolResolver symbols) {
        // The lookup is made relative to the defining type, so the type name resolves from where
        // the declaration sits.
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
    }

    /** The declared type, once resolved. */
    public TypeInfo getType() {
        return type;
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            for (VariableDeclaration declaration : declarations) {
                declaration.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Resolves only when no earlier resolveType call has run, so an existing result is reused.
        if (type == null) {
            resolveType(symbols);
        }
        // For an unresolved type, each message from the calculator is marked at the type
        // reference's location. The declarators are then skipped, so an unknown type brings no
        // assignment errors on top.
        if (!type.isResolved()) {
            UnresolvedErrorCalculator.getErrors(type)
                    .forEach(message -> scope.getErrors().markInvalid(this, typeRef.getLoc(), message));
            return;
        }
        for (VariableDeclaration declaration : declarations) {
            declaration.validate(symbols, scope);
        }
        // The statement becomes invalid when any of its declarators is invalid.
        if (scope.getErrors().isInvalid(declarations)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (VariableDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
