package apex.common.tuple;

/**
 * A mutable slot, for a value set inside a lambda and read outside it.
 */
public final class Holder<T> {
    public T value;
}
