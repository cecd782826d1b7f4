/*
 * A merge statement. The master expression, expr1, goes to DmlStatement like the record expression
 * of other DML statements. The duplicates expression, expr2, is kept here as an extra child.
 * traverse, validate and emit each handle the inherited part first and the duplicates second.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.services.I18nSupport;

/** "merge [as user|system] master duplicates;": duplicates are records or record ids. */
public class DmlMergeStatement extends DmlStatement {
    private final Expression duplicates;

    public DmlMergeStatement(AstNode definingNode, Stmnt.DmlMergeStmnt x) {
        super(definingNode, x.loc, x.expr1, x.runAsMode);
        // The duplicates expression is created with this statement as its parent node.
        this.duplicates = AstNodes.get().create(this, x.expr2);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            traverseChildren(visitor, scope);
            duplicates.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        super.validate(symbols, scope);
        duplicates.validate(symbols, scope);
        // When the duplicates are already invalid, the statement is only marked invalid, without a
        // second message for the same expression.
        if (scope.getErrors().isInvalid(duplicates)) {
            scope.getErrors().markInvalid(this);
        } else if (!isRecords(duplicates.getType()) && duplicates.getType().getBasicType() != BasicType.ID) {
            scope.getErrors().markInvalid(this, duplicates.getLoc(),
                    I18nSupport.getLabel("invalid.dml.type", duplicates.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        super.emit(emitter);
        // The duplicates are emitted after the master, so their value follows the master's.
        duplicates.emit(emitter);
    }
}
