package apex.common.base;

/**
 * Supplies a value computed from a context, e.g. a type's member table computed from the type.
 */
@FunctionalInterface
public interface Initializer<T, C> {
    T get(C context);
}
