package apex.jorje.semantic.ast.expression;

/**
 * Tells whether a reference is written by an operator that also reads it (a += 1, a++, ++a):
 * its qualifier is then evaluated once and its value is already on the stack.
 */
public final class SpecialAssignmentCalculator {
    private static final SpecialAssignmentCalculator INSTANCE = new SpecialAssignmentCalculator();

    private SpecialAssignmentCalculator() {
    }

    public static SpecialAssignmentCalculator get() {
        return INSTANCE;
    }

    public boolean calculate(Expression expression) {
        Object parent = expression.getDefiningNode();
        if (parent instanceof AssignmentExpression) {
            AssignmentExpression assignment = (AssignmentExpression) parent;
            return assignment.getLeft() == expression && assignment.isCompound();
        }
        return parent instanceof PostfixExpression
                || parent instanceof PrefixExpression && ((PrefixExpression) parent).getOp().isIncOrDec();
    }
}
