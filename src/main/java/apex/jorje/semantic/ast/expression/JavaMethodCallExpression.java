package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** A call of a Java method by its Java name; user code may not reach Java. */
public class JavaMethodCallExpression extends JavaVariableExpression {
    public JavaMethodCallExpression(AstNode definingNode, Expr.JavaMethodCallExpr x) {
        super(definingNode, x.loc, x.names);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }
}
