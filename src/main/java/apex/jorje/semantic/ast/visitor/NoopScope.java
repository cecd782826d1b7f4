package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * A shared scope for visitors that carry no state; it keeps no node stack, so it is safe to share
 * between threads.
 */
public final class NoopScope extends Scope {
    private static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() {
    }

    public static NoopScope get() {
        return INSTANCE;
    }

    @Override
    public void push(AstNode node) {
        // stateless: nothing to record
    }

    @Override
    public void pop(AstNode node) {
        // stateless: nothing to record
    }
}
