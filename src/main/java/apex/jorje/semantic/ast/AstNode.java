package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A node of the semantic tree: walked by visitors, validated against the symbols, emitted.
 */
public interface AstNode {
    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    void validate(SymbolResolver symbols, ValidationScope scope);

    void emit(Emitter emitter);

    Location getLoc();

    /**
     * The type whose code this node belongs to.
     */
    TypeInfo getDefiningType();
}
