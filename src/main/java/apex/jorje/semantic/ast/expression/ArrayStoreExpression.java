/*
 * Marks an indexed list element as the target of a write. Construction, validation and emit are
 * inherited from the read form. Only traversal is overridden, so the visitor's visit and visitEnd
 * receive the store node's type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** "list[index]" written to, as in "list[0] = x". */
public class ArrayStoreExpression extends ArrayLoadExpression {
    public ArrayStoreExpression(AstNode definingNode, Expr.ArrayExpr x) {
        super(definingNode, x);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }
}
