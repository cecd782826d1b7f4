/*
 * Reuses the this-expression node for super. The keyword feeds the static-context error key, and
 * the target type becomes the defining type's super type. Emission still loads the current object
 * from local slot 0. When there is no super type, validation reports an error.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** "super": the current object seen as its super class. */
public class SuperVariableExpression extends ThisVariableExpression {
    public SuperVariableExpression(AstNode definingNode, Expr.SuperVariableExpr x) {
        super(definingNode, x.loc);
    }

    @Override
    String keyword() {
        return "super";
    }

    @Override
    TypeInfo targetType() {
        return getDefiningType().parents().superType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }
}
