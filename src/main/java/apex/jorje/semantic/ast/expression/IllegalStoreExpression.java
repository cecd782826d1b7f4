package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** An assignment target that cannot be written, such as a call or a literal; always an error. */
public class IllegalStoreExpression extends Expression {
    private final Location loc;
    private final Expression expression;

    public IllegalStoreExpression(AstNode definingNode, Expr x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodes.get().create(this, x);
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
        error(scope, "invalid.expression.assignment");
    }

    @Override
    public void emit(Emitter emitter) {
        // never reached: the node is always invalid, and invalid units are not emitted
        expression.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
