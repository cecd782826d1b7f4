package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * A scope holding one boolean that a visitor computes while walking a node.
 */
public class BooleanScope extends Scope {
    private boolean value;

    public BooleanScope(boolean value) {
        this.value = value;
    }

    public static boolean evaluate(AstNode node, AstVisitor<BooleanScope> visitor, boolean initial) {
        BooleanScope scope = new BooleanScope(initial);
        node.traverse(visitor, scope);
        return scope.getValue();
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
