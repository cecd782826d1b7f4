package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * State carried along a walk of the tree. Nodes that open a scope (blocks, methods) push
 * themselves while their children are walked.
 */
public class Scope {
    private final Deque<AstNode> nodes = new ArrayDeque<>();

    public void push(AstNode node) {
        nodes.push(node);
    }

    public void pop(AstNode node) {
        AstNode top = nodes.pop();
        assert top == node : "unbalanced scope pop";
    }

    /**
     * The pushed nodes, innermost first.
     */
    protected Iterable<AstNode> getNodes() {
        return nodes;
    }
}
