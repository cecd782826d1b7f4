/*
 * Creates a set from an optional single initializer. The base class handles type arguments and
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

/** "new Set<T>()" or "new Set<T>(copied)". */
public class NewSetInitExpression extends NewCollectionExpression {
    public NewSetInitExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewSetInit x) {
        // A missing initializer gives empty contents; a present one gives a list of one.
        super(definingNode, expr, TypeInfos.SET, x.types, x.expr.map(ImmutableList::of).orElse(ImmutableList.of()));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }

    @Override
    protected boolean checkContents(TypeInfo type, List<TypeInfo> arguments, ValidationScope scope) {
        // Passes only when the initializer is a list or set whose elements fit the set's element
        // type; unlike the list form, an Integer size is not accepted.
        return checkInit(type, scope, () -> isCollectionOf(arguments.get(0)));
    }
}
