/*
 * Builds a run-as block from its argument expressions and a body block. The arguments are walked,
 * validated and emitted in order before the body. The node is returnable when its body is, so a
 * block that ends in return also ends the path through the enclosing code.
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

import java.util.List;

/** "System.runAs(user) { ... }": the block runs as the given user. */
public class RunAsBlockStatement extends Statement {
    private final Location loc;
    private final List<Expression> inputParameters;
    private final BlockStatement body;

    public RunAsBlockStatement(AstNode definingNode, Stmnt.RunAsBlock x) {
        super(definingNode);
        this.loc = x.loc;
        this.inputParameters = AstNodes.get().createExpressions(this, x.inputParameters);
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(x.stmnt).build();
        if (body.isReturnable()) {
            setReturnable();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : inputParameters) {
                parameter.traverse(visitor, scope);
            }
            body.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Expression parameter : inputParameters) {
            parameter.validate(symbols, scope);
        }
        body.validate(symbols, scope);
        // The body is validated even when an argument failed, so both sets of errors are reported.
        // Only failed arguments mark this node itself invalid; errors in the body stay on the
        // body's own nodes. No message is added here, because each failed argument already carries
        // its own.
        if (scope.getErrors().isInvalid(inputParameters)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (Expression parameter : inputParameters) {
            parameter.emit(emitter);
        }
        body.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
