/*
 * Builds a C-style for loop whose init, condition and control parts are each optional, plus a body
 * block. Traversal and validation push the body's scope before any header part, so locals declared
 * in init are visible to the condition, the control and the body. The scope is popped in finally,
 * even on an exception. Emission follows the order a for loop runs in: init, condition, body, then
 * control. Traversal and validation handle control before the body.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.Optional;

/**
 * "for (init; condition; control) body". The locals of init live in the body's scope, which is
 * opened around the whole loop.
 */
public class ForLoopStatement extends Statement {
    private final Location loc;
    private final Optional<Statement> init;
    private final Optional<Expression> condition;
    private final Optional<Expression> control;
    private final BlockStatement body;

    public ForLoopStatement(AstNode definingNode, Stmnt.ForLoop loop, ForControl.CStyleForControl x) {
        super(definingNode);
        this.loc = loop.loc;
        this.init = x.init.map(stmnt -> AstNodes.get().create(this, stmnt));
        this.condition = x.condition.map(expr -> AstNodes.get().create(this, expr));
        this.control = x.control.map(expr -> AstNodes.get().create(this, expr));
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(loop.stmnt).build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            scope.push(body);
            try {
                init.ifPresent(s -> s.traverse(visitor, scope));
                condition.ifPresent(e -> e.traverse(visitor, scope));
                control.ifPresent(e -> e.traverse(visitor, scope));
                body.traverse(visitor, scope);
            } finally {
                scope.pop(body);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(body);
        try {
            init.ifPresent(s -> s.validate(symbols, scope));
            // Only the condition is held to the Boolean rule. An absent condition, as in for (;;),
            // skips that check.
            condition.ifPresent(e -> validateCondition(symbols, scope, e));
            // The control expression gets only its own validation, with no check that it has an
            // effect, unlike the kind check in ExpressionStatement.
            control.ifPresent(e -> e.validate(symbols, scope));
            body.validate(symbols, scope);
        } finally {
            scope.pop(body);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        init.ifPresent(s -> s.emit(emitter));
        condition.ifPresent(e -> e.emit(emitter));
        body.emit(emitter);
        control.ifPresent(e -> e.emit(emitter));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
