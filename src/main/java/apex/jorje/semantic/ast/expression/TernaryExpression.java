/*
 * Models a conditional expression. Its three operands are child nodes, traversed and validated in
 * the order condition, true branch, false branch. Validation requires a Boolean condition and
 * derives the result type from both branch types through getTernaryType, rejecting pairs it cannot
 * combine. Emission emits the three operands one after another in that same order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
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
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

/** "condition ? trueExpr : falseExpr". */
public class TernaryExpression extends Expression {
    private final Location loc;
    private final Expression condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(AstNode definingNode, Expr.TernaryExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.condition = AstNodes.get().create(this, x.condition);
        this.trueExpression = AstNodes.get().create(this, x.trueExpr);
        this.falseExpression = AstNodes.get().create(this, x.falseExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            trueExpression.traverse(visitor, scope);
            falseExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The checks below run only once all three operands have validated, so each of them has a
        // type to inspect.
        if (!validateChildren(symbols, scope, ImmutableList.of(condition, trueExpression, falseExpression))) {
            return;
        }
        // A non-Boolean condition, such as an Integer, is reported on the condition itself. This
        // node is also marked invalid and gets no type.
        if (condition.getType().getBasicType() != BasicType.BOOLEAN) {
            scope.getErrors().markInvalid(condition, I18nSupport.getLabel("invalid.condition.type", condition.getType()));
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = getTernaryType(trueExpression.getType(), falseExpression.getType());
        // A null from getTernaryType means the two branch types cannot be combined; both types are
        // named in the error message.
        if (type == null) {
            error(scope, "incompatible.ternary.expression.types",
                    trueExpression.getType(), falseExpression.getType());
            return;
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        condition.emit(emitter);
        trueExpression.emit(emitter);
        falseExpression.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
