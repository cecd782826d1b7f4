/*
 * Models an increment or decrement written after its operand. The operand is built as a store
 * target, so it is treated as a location that is written back to. Validation checks that operand
 * first, accepts it only when its basic type is numeric, and gives this expression the operand's
 * own type. Emission is handed entirely to the operand.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

/** "x++" and "x--": the value before the change, and the operand written back. */
public class PostfixExpression extends Expression {
    private final Location loc;
    private final Expression expression;
    private final PostfixOp op;

    public PostfixExpression(AstNode definingNode, Expr.PostfixExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.op = x.op;
        // createStore makes this node the operand's defining node. SpecialAssignmentCalculator
        // uses that to treat an operand under a PostfixExpression as read and written in one step.
        this.expression = AstNodes.get().createStore(this, x.expr);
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
        // If the operand failed validation, this node stops here without reporting anything
        // further or setting a type.
        if (!validateChildren(symbols, scope, ImmutableList.of(expression))) {
            return;
        }
        if (!expression.getType().getBasicType().isNumeric()) {
            error(scope, "invalid.unary.operand", op.symbol, expression.getType());
            return;
        }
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
