/*
 * Semantic node for a throw statement: it builds the thrown expression, marks itself returnable as
 * soon as it is constructed, and in validate checks that the thrown value is an exception type.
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
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;

/** "throw exception;". */
public class ThrowStatement extends Statement {
    private final Location loc;
    private final Expression expression;

    public ThrowStatement(AstNode definingNode, Stmnt.ThrowStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodes.get().create(this, x.expr);
        // Set in the constructor, so a block or branch that ends in throw counts as returnable,
        // just as one ending in return does.
        setReturnable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // A failed expression only passes its invalid mark on to this statement. The exception
        // check runs only on a valid expression's type, so one bad expression never produces a
        // second error.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        } else if (!ExceptionTypeInfoUtil.isException(getDefiningType(), expression.getType())) {
            error(scope, "invalid.throw.type", expression.getType());
        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
