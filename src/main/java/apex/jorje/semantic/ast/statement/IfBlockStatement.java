/*
 * Holds one branch of an if chain: a condition expression and a body block, both built as children
 * of this node. The condition is walked and validated before the body. The branch counts as
 * returnable when its body is, and the enclosing chain combines that flag with its other branches.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** One "if (condition) body" branch of an if/else-if chain. */
public class IfBlockStatement extends Statement {
    private final Location loc;
    private final Expression condition;
    private final BlockStatement body;

    public IfBlockStatement(AstNode definingNode, IfBlock x) {
        super(definingNode);
        this.loc = x.loc;
        this.condition = AstNodes.get().create(this, x.expr);
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(x.stmnt).build();
        // The condition is not considered, so even a branch whose condition is the literal true
        // only makes the chain returnable together with an else block.
        if (body.isReturnable()) {
            setReturnable();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            body.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        validateCondition(symbols, scope, condition);
        // The body is validated even when the condition failed or is not Boolean, so errors in
        // both are reported in one pass.
        body.validate(symbols, scope);
    }

    /** Emits the condition, then the body. */
    @Override
    public void emit(Emitter emitter) {
        condition.emit(emitter);
        body.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
