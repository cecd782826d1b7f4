/*
 * Walks a node with a fresh scope seeded by an initial value and returns whatever the visitor last
 * stored with setValue.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.Optional;

/**
 * A scope holding one value that a visitor computes while walking a node.
 */
public class ValueScope<T> extends Scope {
    private T value;

    public ValueScope(T value) {
        this.value = value;
    }

    public static <T> Optional<T> evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor) {
        // Seeds null, so an empty result means the visitor stored nothing or stored null.
        return Optional.ofNullable(evaluate(node, visitor, null));
    }

    public static <T> T evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor, T initial) {
        ValueScope<T> scope = new ValueScope<>(initial);
        node.traverse(visitor, scope);
        return scope.getValue();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
