/*
 * Builds the node for a set literal with initial values by handing the parsed type arguments and
 * values to the collection-expression base, together with the built-in SET type. Validation and
 * emission are not overridden here, so they are inherited.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfos;

/** "new Set<T>{a, b}". */
public class NewSetLiteralExpression extends NewCollectionExpression {
    public NewSetLiteralExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewSetLiteral x) {
        super(definingNode, expr, TypeInfos.SET, x.types, x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }
}
