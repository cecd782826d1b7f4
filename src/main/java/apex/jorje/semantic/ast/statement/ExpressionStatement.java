/*
 * Wraps one expression used as a statement. The expression is built as a child, and it is walked
 * and emitted as it stands. Validation runs the expression's own checks first. Only if those pass
 * does it reject kinds that merely yield a value.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewCollectionExpression;
import apex.jorje.semantic.ast.expression.NewKeyValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** An expression run for its effect: an assignment, a call, a "new", or ++/--. */
public class ExpressionStatement extends Statement {
    private final Location loc;
    private final Expression expression;

    public ExpressionStatement(AstNode definingNode, Stmnt.ExpressionStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodes.get().create(this, x.expr);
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
        expression.validate(symbols, scope);
        // An expression that already failed marks this node invalid with no message of its own, so
        // the same code never gets a second error about having no effect.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        } else if (!hasEffect(expression)) {
            error(scope, "invalid.expression.statement");
        }
    }

    /**
     * Decides by the expression's class alone. For example, x = 1, foo(), new Foo() and a++ pass.
     * ++a passes because getOp().isIncOrDec() is true. -a is a PrefixExpression with another
     * operator and fails, as do a + b and a bare variable, leading to
     * invalid.expression.statement. && binds tighter than ||, so the cast only runs after the
     * instanceof check.
     */
    private static boolean hasEffect(Expression expression) {
        return expression instanceof AssignmentExpression
                || expression instanceof MethodCallExpression
                || expression instanceof NewObjectExpression
                || expression instanceof NewCollectionExpression
                || expression instanceof NewKeyValueObjectExpression
                || expression instanceof PostfixExpression
                || expression instanceof PrefixExpression && ((PrefixExpression) expression).getOp().isIncOrDec()
                || expression instanceof ThisMethodCallExpression;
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
