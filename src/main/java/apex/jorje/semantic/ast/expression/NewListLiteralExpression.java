/*
 * Creates a list from listed values. All checking and emitting comes from the base class, whose
 * default check matches each value against the single element type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfos;

/** "new List<T>{a, b}" or "new T[]{a, b}". */
public class NewListLiteralExpression extends NewCollectionExpression {
    public NewListLiteralExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewListLiteral x) {
        // The listed values become the base class contents, in source order.
        super(definingNode, expr, TypeInfos.LIST, x.types, x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }
}
