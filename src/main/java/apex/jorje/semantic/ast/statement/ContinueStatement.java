/*
 * A continue node that shares BreakStatement's loop check and GOTO emission. traverse is
 * redeclared so that the visitor calls are made with this typed as ContinueStatement.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** "continue;": allowed only inside a loop. */
public class ContinueStatement extends BreakStatement {
    public ContinueStatement(AstNode definingNode, Stmnt.ContinueStmnt x) {
        super(definingNode, x.loc);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }
}
