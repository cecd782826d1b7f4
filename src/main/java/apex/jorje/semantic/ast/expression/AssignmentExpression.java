/*
 * Types and walks a simple or compound assignment. The target is built through the store factory
 * and the value through the ordinary one. Validation checks both sides, derives a compound
 * operator's value type from the binary operator it names, and requires that type to be assignable
 * to the target. The target's type then becomes the expression's type. Emit writes the value
 * before the target.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

/** "left = right" and the compound forms "left op= right"; its value is the stored one. */
public class AssignmentExpression extends Expression {
    private final Location loc;
    private final Expression left;
    private final AssignmentOp op;
    private final Expression right;

    public AssignmentExpression(AstNode definingNode, Expr.AssignmentExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.op = x.op;
        this.left = AstNodes.get().createStore(this, x.left);
        this.right = AstNodes.get().create(this, x.right);
    }

    public Expression getLeft() {
        return left;
    }

    /** True for op=, which reads the target before writing it. */
    public boolean isCompound() {
        return op != AssignmentOp.EQUALS;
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
        // The value is listed before the target, so both are validated, and checked for failure,
        // in that order.
        if (!validateChildren(symbols, scope, ImmutableList.of(right, left))) {
            return;
        }
        TypeInfo value = right.getType();
        if (isCompound()) {
            // Strips the "_EQUALS" suffix from the compound operator's name to find the binary
            // operator, so a name X_EQUALS gives X; valueOf throws IllegalArgumentException if no
            // binary operator has that name.
            BinaryOp binaryOp = BinaryOp.valueOf(op.name().substring(0, op.name().length() - "_EQUALS".length()));
            // The compound value follows the binary rules, e.g. Integer += Double gives Double,
            // which must then pass the assignability check against the Integer target.
            value = BinaryExpression.resultType(binaryOp, left.getType(), right.getType());
            if (value == null) {
                error(scope, "invalid.binary.operands", binaryOp.symbol, left.getType(), right.getType());
                return;
            }
        }
        if (!canAssign(value, left.getType())) {
            error(scope, "illegal.assignment", value, left.getType());
            return;
        }
        // The result type is the target's, not the value's, even when a compound operator produced
        // a different type.
        setType(left.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        right.emit(emitter);
        left.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
