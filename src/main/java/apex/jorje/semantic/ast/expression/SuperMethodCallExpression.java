/*
 * Reuses the this(...) constructor-call node for super(...). Only the target type changes, to the
 * defining type's super type. Validation therefore looks up a super-class constructor that matches
 * the argument types, and reports an error when there is no super type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** "super(args)": a constructor calling a constructor of the super class. */
public class SuperMethodCallExpression extends ThisMethodCallExpression {
    public SuperMethodCallExpression(AstNode definingNode, Expr.SuperMethodCallExpr x) {
        super(definingNode, x.loc, x.inputParameters);
    }

    @Override
    TypeInfo targetType() {
        return getDefiningType().parents().superType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }
}
