/*
 * Folds an expression recursively: a literal yields its value, and a prefix plus or minus applies
 * to the folded operand, so nested signs fold too.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;

import java.math.BigDecimal;

/**
 * The value of a constant expression: a literal, or a literal number under + or -. Null when the
 * expression is not constant.
 */
public final class ConstantValue {
    private ConstantValue() {
    }

    public static Object get(Expr expr) {
        if (expr instanceof Expr.LiteralExpr) {
            return ((Expr.LiteralExpr) expr).literal;
        }
        if (expr instanceof Expr.PrefixExpr) {
            Expr.PrefixExpr prefix = (Expr.PrefixExpr) expr;
            Object value = get(prefix.expr);
            // Plus keeps any Number unchanged; on a non-number it falls through to null.
            if (prefix.op == PrefixOp.POSITIVE && value instanceof Number) {
                return value;
            }
            if (prefix.op == PrefixOp.NEGATIVE) {
                if (value instanceof Integer) {
                    // Integer and Long negation wrap, so negating the minimum value returns it
                    // unchanged; BigDecimal negation is exact.
                    return -(Integer) value;
                } else if (value instanceof Long) {
                    return -(Long) value;
                } else if (value instanceof Double) {
                    return -(Double) value;
                } else if (value instanceof BigDecimal) {
                    return ((BigDecimal) value).negate();
                }
            }
        }
        // Other operators, other expression kinds and signs on non-numeric values all end here.
        return null;
    }
}
