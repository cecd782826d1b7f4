/*
 * Builds a do-while node from a body block and a condition expression, both created as children of
 * this node. The body is walked, validated and emitted before the condition. This matches the
 * order in which a do-while runs them.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** "do body while (condition);": the body runs at least once, so it decides returnability. */
public class DoLoopStatement extends Statement {
    private final Location loc;
    private final BlockStatement body;
    private final Expression condition;

    public DoLoopStatement(AstNode definingNode, Stmnt.DoLoop x) {
        super(definingNode);
        this.loc = x.loc;
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(x.stmnt).build();
        this.condition = AstNodes.get().create(this, x.condition);
        // Returnability is fixed once, from the body built just above. The condition plays no
        // part, so a body ending in return makes the loop returnable whatever the condition says.
        if (body.isReturnable()) {
            setReturnable();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            body.traverse(visitor, scope);
            condition.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        body.validate(symbols, scope);
        // The boolean result of validateCondition is ignored here. A non-Boolean or failed
        // condition has already marked this node invalid inside that call, and the body is still
        // validated first.
        validateCondition(symbols, scope, condition);
    }

    @Override
    public void emit(Emitter emitter) {
        body.emit(emitter);
        condition.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
