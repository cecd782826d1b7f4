/*
 * Builds the undelete node from the parsed statement's location, records and run-as mode. Its
 * traverse walks the shared children only when visit returns true, and it calls visitEnd either
 * way.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** "undelete [as user|system] records;". */
public class DmlUndeleteStatement extends DmlStatement {
    public DmlUndeleteStatement(AstNode definingNode, Stmnt.DmlUndeleteStmnt x) {
        super(definingNode, x.loc, x.expr, x.runAsMode);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            traverseChildren(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
