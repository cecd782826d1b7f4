/*
 * Creates a map from an optional single initializer. The base class handles type arguments and
 * emitting, and this class replaces only the content check.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** "new Map<K, V>()", "new Map<K, V>(copied)", or SObjects by id from a list. */
public class NewMapInitExpression extends NewCollectionExpression {
    public NewMapInitExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapInit x) {
        // A missing initializer gives empty contents; a present one gives a list of one.
        super(definingNode, expr, TypeInfos.MAP, x.types, x.expr.map(ImmutableList::of).orElse(ImmutableList.of()));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }

    @Override
    protected boolean checkContents(TypeInfo type, List<TypeInfo> arguments, ValidationScope scope) {
        // Passes when the initializer can be assigned to the built map type, or when it is a list
        // of SObjects.
        return checkInit(type, scope, () -> canAssign(contents.get(0).getType(), type) || isSObjectList());
    }
}
