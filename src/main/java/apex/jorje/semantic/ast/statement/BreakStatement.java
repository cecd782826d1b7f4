/*
 * A childless break node. validate reports an error when the node is not inside a loop, and emit
 * writes a GOTO at its location. ContinueStatement extends it through the package-private
 * constructor and shares both methods. validate chooses the message by the runtime class.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Opcodes;

/** "break;" (and "continue;"): allowed only inside a loop. */
public class BreakStatement extends Statement {
    private final Location loc;

    public BreakStatement(AstNode definingNode, Stmnt.BreakStmnt x) {
        this(definingNode, x.loc);
    }

    /**
     * Package-private so that ContinueStatement can pass the parser's location directly.
     */
    BreakStatement(AstNode definingNode, Location loc) {
        super(definingNode);
        this.loc = loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!isInLoop()) {
            // A continue statement outside a loop gets "invalid.continue"; a break statement gets
            // "invalid.break".
            error(scope, this instanceof ContinueStatement ? "invalid.continue" : "invalid.break");
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emit(loc, Opcodes.GOTO);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
