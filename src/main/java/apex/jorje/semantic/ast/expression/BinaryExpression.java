/*
 * Types and walks arithmetic, bitwise and shift expressions. After both operands validate,
 * resultType picks the result from the operator and the operands' basic types. It returns null for
 * unsupported pairs so that validation can report them, and the compound assignment form reuses
 * it. Numeric results follow a fixed widening order. Emit sends String results to concatenation
 * and otherwise writes left, then right.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Arithmetic, bitwise and shift operators; '+' with a String operand concatenates. */
public class BinaryExpression extends Expression {
    /**
     * Narrowest first: of two numeric operands, the one later in this list decides the result,
     * e.g. Long and Decimal give Decimal.
     */
    private static final List<BasicType> NUMERIC_WIDENING =
            ImmutableList.of(BasicType.INTEGER, BasicType.LONG, BasicType.DECIMAL, BasicType.DOUBLE);

    private final Location loc;
    private final Expression left;
    private final BinaryOp op;
    private final Expression right;

    public BinaryExpression(AstNode definingNode, Expr.BinaryExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.op = x.op;
        this.left = AstNodes.get().create(this, x.left);
        this.right = AstNodes.get().create(this, x.right);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, ImmutableList.of(left, right))) {
            return;
        }
        TypeInfo type = resultType(op, left.getType(), right.getType());
        if (type == null) {
            error(scope, "invalid.binary.operands", op.symbol, left.getType(), right.getType());
            return;
        }
        setType(type);
    }

    /** The type of "l op r", or null when the operator does not apply to those operands. */
    static TypeInfo resultType(BinaryOp op, TypeInfo l, TypeInfo r) {
        BasicType lb = l.getBasicType();
        BasicType rb = r.getBasicType();
        switch (op) {
            case ADDITION:
                // A String on either side makes '+' a concatenation whatever the other side is,
                // e.g. String + Integer is String.
                if (lb == BasicType.STRING || rb == BasicType.STRING) {
                    return TypeInfos.STRING;
                }
                // fall through: dates and numbers add like they subtract
            case SUBTRACTION:
                // Date or Time with an Integer or Long keeps the left type, and Datetime with any
                // numeric type keeps Datetime; a date on the right, as in 1 + date, falls to
                // widerNumeric, which rejects it.
                if ((lb == BasicType.DATE || lb == BasicType.TIME) && isIntegral(rb)
                        || lb == BasicType.DATE_TIME && rb.isNumeric()) {
                    return l;
                }
                return widerNumeric(l, r);
            case MULTIPLICATION:
            case DIVISION:
                return widerNumeric(l, r);
            case AND:
            case OR:
            case XOR:
                if (lb == BasicType.BOOLEAN && rb == BasicType.BOOLEAN) {
                    return TypeInfos.BOOLEAN;
                }
                // Two Booleans give Boolean; otherwise both sides must be Integer or Long and the
                // wider one wins, e.g. Integer & Long is Long, while Decimal operands give null.
                return isIntegral(lb) && isIntegral(rb) ? widerNumeric(l, r) : null;
            case LEFT_SHIFT:
            case RIGHT_SHIFT:
            case UNSIGNED_RIGHT_SHIFT:
            // Shifts, and any operator not named above, keep the left operand's type, so Integer
            // << Long stays Integer.
            default:
                return isIntegral(lb) && isIntegral(rb) ? l : null;
        }
    }

    private static boolean isIntegral(BasicType type) {
        return type == BasicType.INTEGER || type == BasicType.LONG;
    }

    private static TypeInfo widerNumeric(TypeInfo l, TypeInfo r) {
        int li = NUMERIC_WIDENING.indexOf(l.getBasicType());
        int ri = NUMERIC_WIDENING.indexOf(r.getBasicType());
        // A type outside the widening list, such as Boolean or String, makes the pair invalid.
        if (li < 0 || ri < 0) {
            return null;
        }
        // On equal positions the left type is returned.
        return li >= ri ? l : r;
    }

    @Override
    public void emit(Emitter emitter) {
        // Relies on the type set by validation: a String result means this '+' is a concatenation,
        // so both operands go to the concatenation helper.
        if (getType().getBasicType() == BasicType.STRING) {
            new StringConcatenation(this, emitter).emit(ImmutableList.of(left, right));
        } else {
            left.emit(emitter);
            right.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
