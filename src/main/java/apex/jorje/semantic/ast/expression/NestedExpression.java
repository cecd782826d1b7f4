/*
 * Wraps a parenthesized expression and adds nothing at run time. validate copies the inner node's
 * type once that node is valid, and emit emits the inner node directly. The package-private
 * constructor takes a flag that builds the inner part either as a value read or as a store target,
 * which lets the store subclass reuse this class.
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

import com.google.common.collect.ImmutableList;

/** "(expr)", read as a value. */
public class NestedExpression extends Expression {
    private final Location loc;
    private final Expression expression;

    public NestedExpression(AstNode definingNode, Expr.NestedExpr x) {
        this(definingNode, x, false);
    }

    NestedExpression(AstNode definingNode, Expr.NestedExpr x, boolean store) {
        super(definingNode);
        this.loc = x.loc;
        // With store set, the inner node is built by createStore as an assignment target;
        // otherwise it is built as a normal read.
        this.expression = store ? AstNodes.get().createStore(this, x.expr) : AstNodes.get().create(this, x.expr);
    }

    public Expression getExpression() {
        return expression;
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
        // An invalid inner node leaves this node without a type.
        if (validateChildren(symbols, scope, ImmutableList.of(expression))) {
            setType(expression.getType());
        }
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
