/*
 * Builds the upsert node from the parsed statement's location, records and run-as mode. Its
 * traverse walks the shared children only if visit returns true, and it always ends with visitEnd.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** "upsert [as user|system] records [externalIdField];". */
public class DmlUpsertStatement extends DmlStatement {
    public DmlUpsertStatement(AstNode definingNode, Stmnt.DmlUpsertStmnt x) {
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
