package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.VariableDeclaration;

/** Questions about the shape of an expression and of the nodes around it. */
public final class ExpressionUtil {
    private ExpressionUtil() {
    }

    /** A store made by a declaration initializes its variable, so it may write a final one. */
    public static boolean isInitialStore(AstNode definingNode) {
        return definingNode instanceof VariableDeclaration || definingNode instanceof FieldDeclarationStatements;
    }

    /**
     * From a reference qualifier, the expression it qualifies, then outwards through any
     * parentheses around it.
     */
    public static Expression getOutermostExpressionTraversingNested(Expression expression) {
        Expression current = expression;
        if (current instanceof ReferenceExpression && current.getDefiningNode() instanceof Expression) {
            current = (Expression) current.getDefiningNode();
        }
        while (current.getDefiningNode() instanceof NestedExpression) {
            current = (Expression) current.getDefiningNode();
        }
        return current;
    }

    public static boolean isStoreExpression(Expression expression) {
        return expression instanceof ArrayStoreExpression
                || expression instanceof NestedStoreExpression
                || expression instanceof VariableExpression
                && ((VariableExpression) expression).getReferenceType() == ReferenceType.STORE;
    }

    public static boolean isThisOrSuperVariableExpression(Expression expression) {
        return expression instanceof ThisVariableExpression;
    }

    public static boolean isSoqlOrSosl(Expression expression) {
        Expression inner = unwrapNested(expression);
        return inner instanceof SoqlExpression || inner instanceof SoslExpression;
    }

    /** A qualifier that a field store can go through: none, or one that yields an object. */
    public static boolean isAssignableExpression(Expression expression) {
        Expression inner = unwrapNested(expression);
        return inner == Expression.NOOP
                || inner instanceof VariableExpression
                || inner instanceof MethodCallExpression
                || inner instanceof ArrayLoadExpression
                || inner instanceof CastExpression
                || isThisOrSuperVariableExpression(inner);
    }

    /** The literal inside any parentheses; the caller knows there is one. */
    public static LiteralExpression getLiteralExpression(Expression expression) {
        return (LiteralExpression) unwrapNested(expression);
    }

    private static Expression unwrapNested(Expression expression) {
        Expression current = expression;
        while (current instanceof NestedExpression) {
            current = ((NestedExpression) current).getExpression();
        }
        return current;
    }
}
