/*
 * A parenthesized assignment target. It reuses the parent class with the inner node built as a
 * store, and it overrides traverse so the visitor's visit call receives this node's own static
 * type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** "(target)" written to, as in "(x) = 1": the inner expression is the store. */
public class NestedStoreExpression extends NestedExpression {
    public NestedStoreExpression(AstNode definingNode, Expr.NestedExpr x) {
        super(definingNode, x, true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            getExpression().traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
