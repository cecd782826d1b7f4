/*
 * Types and walks comparison and logical expressions, whose type is always Boolean when valid.
 * Validation checks both operands first, then applies a rule chosen by operator. Logical operators
 * need two Booleans, and ordering comparisons need comparable operands. Any other operator is
 * treated as equality and needs one side assignable to the other. Emit writes left, then right.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

/** Comparisons and the logical "&&" / "||"; always Boolean. */
public class BooleanExpression extends Expression {
    private final Location loc;
    private final Expression left;
    private final BooleanOp op;
    private final Expression right;

    public BooleanExpression(AstNode definingNode, Expr.BooleanExpr x) {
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
        BasicType l = left.getType().getBasicType();
        BasicType r = right.getType().getBasicType();
        boolean valid;
        switch (op) {
            case AND:
            case OR:
                valid = l == BasicType.BOOLEAN && r == BasicType.BOOLEAN;
                break;
            case LESS_THAN:
            case GREATER_THAN:
            case LESS_THAN_EQUAL:
            case GREATER_THAN_EQUAL:
                // Allowed for any two numeric operands, for two operands of the same basic type
                // that isScalarOrVoid accepts other than Boolean, or when either side is the null
                // type; e.g. Integer < Double passes and Boolean < Boolean fails.
                valid = l.isNumeric() && r.isNumeric() || l == r && l.isScalarOrVoid() && l != BasicType.BOOLEAN
                        || l == BasicType.NULL || r == BasicType.NULL;
                break;
            default:
                // equality: one side must be assignable to the other
                valid = canAssign(left.getType(), right.getType()) || canAssign(right.getType(), left.getType());
                break;
        }
        if (!valid) {
            error(scope, "invalid.comparison.types", op.symbol, left.getType(), right.getType());
            return;
        }
        setType(TypeInfos.BOOLEAN);
    }

    @Override
    public void emit(Emitter emitter) {
        left.emit(emitter);
        right.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
