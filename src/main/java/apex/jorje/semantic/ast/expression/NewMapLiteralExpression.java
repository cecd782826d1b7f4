/*
 * Creates a map from key => value pairs. The pairs are flattened into one list, so the base
 * class's index-based check matches each key against K and each value against V.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/** "new Map<K, V>{k1 => v1, k2 => v2}". */
public class NewMapLiteralExpression extends NewCollectionExpression {
    public NewMapLiteralExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapLiteral x) {
        // Example: {a => 1, b => 2} becomes the contents a, 1, b, 2.
        super(definingNode, expr, TypeInfos.MAP, x.types, x.pairs.stream().flatMap(p -> Stream.of(p.key, p.value)).collect(Collectors.toList()));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }
}
