/*
 * Models a unary operator written before its operand. Only increment and decrement build the
 * operand as a store target; every other operator builds a plain read. Validation checks the
 * operand, chooses the allowed operand type by operator, and on success gives the expression the
 * operand's type. Emission emits only the operand. getOp lets SpecialAssignmentCalculator tell the
 * writing operators apart from the purely reading ones.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;

import com.google.common.collect.ImmutableList;

/** "+x", "-x", "!x", "~x", "++x", "--x"; the last two also write their operand. */
public class PrefixExpression extends Expression {
    private final Location loc;
    private final PrefixOp op;
    private final Expression expression;

    public PrefixExpression(AstNode definingNode, Expr.PrefixExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.op = x.op;
        // isIncOrDec decides whether the operand must be an assignable location: ++x stores into
        // x, while -x only reads it.
        this.expression = op.isIncOrDec()
                ? AstNodes.get().createStore(this, x.expr)
                : AstNodes.get().create(this, x.expr);
    }

    public PrefixOp getOp() {
        return op;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, ImmutableList.of(expression))) {
            return;
        }
        BasicType type = expression.getType().getBasicType();
        boolean valid;
        switch (op) {
            case NOT:
                valid = type == BasicType.BOOLEAN;
                break;
            case BITWISE_NOT:
                // The ~ operator accepts only Integer or Long; any other operand type fails, even
                // a numeric one.
                valid = type == BasicType.INTEGER || type == BasicType.LONG;
                break;
            // Every operator other than ! and ~ accepts any numeric basic type.
            default:
                valid = type.isNumeric();
                break;
        }
        if (!valid) {
            error(scope, "invalid.unary.operand", op.symbol, expression.getType());
            return;
        }
        // The result keeps the operand's exact type, so -x on an Integer stays Integer.
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
