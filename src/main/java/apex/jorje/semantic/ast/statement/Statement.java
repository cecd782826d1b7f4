package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * Base of every statement node. A statement is returnable when control never falls through it
 * (return, throw, or blocks and branches that all end that way).
 */
public abstract class Statement implements AstNode {
    /** Stands for a missing statement; it marks itself invalid when validated. */
    public static final Statement INVALID = new Statement(null) {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // nothing to walk
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
            // emits no code
        }

        @Override
        public Location getLoc() {
            return Locations.NONE;
        }
    };

    private final AstNode definingNode;
    private boolean returnable;

    protected Statement(AstNode definingNode) {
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

    public boolean isReturnable() {
        return returnable;
    }

    protected void setReturnable() {
        returnable = true;
    }

    /** Validates a loop or if condition, which must be Boolean; false when it is not valid. */
    protected boolean validateCondition(SymbolResolver symbols, ValidationScope scope, Expression condition) {
        condition.validate(symbols, scope);
        if (scope.getErrors().isInvalid(condition)) {
            scope.getErrors().markInvalid(this);
            return false;
        }
        if (condition.getType().getBasicType() != BasicType.BOOLEAN) {
            scope.getErrors().markInvalid(this, condition.getLoc(),
                    I18nSupport.getLabel("invalid.condition.type", condition.getType()));
            return false;
        }
        return true;
    }

    /** True when a loop of the same method encloses this statement. */
    protected boolean isInLoop() {
        for (AstNode node = definingNode; node instanceof Statement; node = ((Statement) node).getDefiningNode()) {
            if (node instanceof WhileLoopStatement || node instanceof DoLoopStatement
                    || node instanceof ForLoopStatement || node instanceof ForEachStatement) {
                return true;
            }
        }
        return false;
    }
}
