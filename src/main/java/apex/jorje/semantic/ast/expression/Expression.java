package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

/**
 * Base of every expression node: the node that defines it and the type that validation gives it.
 */
public abstract class Expression implements AstNode {
    /** Stands for a missing expression; it marks itself invalid when validated. */
    public static final Expression INVALID = new Empty(true);
    /** Stands for "no expression here", e.g. an absent qualifier; it validates to nothing. */
    public static final Expression NOOP = new Empty(false);

    private final AstNode definingNode;
    private TypeInfo type;

    protected Expression(AstNode definingNode) {
        this.definingNode = definingNode;
    }

    /** Marks this node invalid with the message of that label. */
    protected void error(ValidationScope scope, String key, Object... args) {
        scope.getErrors().markInvalid(this, I18nSupport.getLabel(key, args));
    }

    public AstNode getDefiningNode() {
        return definingNode;
    }

    @Override
    public TypeInfo getDefiningType() {
        return AstNodes.getDefiningType(definingNode);
    }

    /** Null until validation resolves it. */
    public TypeInfo getType() {
        return type;
    }

    public void setType(TypeInfo type) {
        this.type = type;
    }

    /** True when the value is discarded, i.e. the expression is used as a statement. */
    public boolean isTopLevel() {
        return definingNode instanceof ExpressionStatement;
    }

    /**
     * Validates the children in order. When one is invalid this node is marked invalid too,
     * without a message of its own (the child has it), and false is returned.
     */
    protected boolean validateChildren(SymbolResolver symbols, ValidationScope scope, Iterable<? extends Expression> children) {
        for (Expression child : children) {
            child.validate(symbols, scope);
        }
        for (Expression child : children) {
            if (scope.getErrors().isInvalid(child)) {
                scope.getErrors().markInvalid(this);
                return false;
            }
        }
        return true;
    }

    protected boolean canAssign(TypeInfo from, TypeInfo to) {
        return Distance.get().canAssign(getDefiningType(), from, to);
    }

    /**
     * The type of a conditional choosing between the two: null gives way to the other side, else
     * the side the other can be assigned to; null when neither fits.
     */
    protected TypeInfo getTernaryType(TypeInfo left, TypeInfo right) {
        if (left.getBasicType() == BasicType.NULL) {
            return right;
        }
        if (right.getBasicType() == BasicType.NULL || TypeInfoEquivalence.isEquivalent(left, right)) {
            return left;
        }
        if (canAssign(right, left)) {
            return left;
        }
        return canAssign(left, right) ? right : null;
    }

    private static final class Empty extends Expression {
        private final boolean invalid;

        private Empty(boolean invalid) {
            super(null);
            this.invalid = invalid;
        }

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // nothing to walk
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            if (invalid) {
                scope.getErrors().markInvalid(this);
            }
        }

        @Override
        public void emit(Emitter emitter) {
            // emits no code
        }

        @Override
        public Location getLoc() {
            return Locations.NONE;
        }
    }
}
