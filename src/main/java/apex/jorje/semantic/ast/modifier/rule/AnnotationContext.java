package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The declaration whose modifiers and annotations are being checked: what kind it is, its
 * modifiers, and where its errors go.
 */
public abstract class AnnotationContext {
    /** The kinds of declaration a modifier or annotation may be allowed on. */
    public enum Kind {
        TYPE,
        METHOD,
        FIELD,
        PROPERTY,
        PARAMETER,
        LOCAL
    }

    private final AstNode node;
    private final SymbolScope scope;

    protected AnnotationContext(AstNode node, SymbolScope scope) {
        this.node = node;
        this.scope = scope;
    }

    public abstract Kind getKind();

    public abstract ModifierGroup getModifiers();

    /** Runs the rule's check for this kind of declaration. */
    public abstract void accept(AnnotationContextRule rule);

    public AstNode getNode() {
        return node;
    }

    public SymbolResolver getSymbols() {
        return scope.getSymbols();
    }

    public TypeInfo getDefiningType() {
        return node.getDefiningType();
    }

    public void addNodeError(String message) {
        scope.getErrors().markInvalid(node, message);
    }

    /** An error at a member of the declaration, e.g. a method of a type. */
    public void addError(AstNode member, String message) {
        scope.getErrors().markInvalid(member, message);
    }
}
