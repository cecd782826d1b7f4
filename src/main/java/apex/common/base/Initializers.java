/*
 * Builds Initializer instances: one that ignores its context and returns a fixed instance, and a
 * wrapper that runs another initializer once and caches its result.
 */
package apex.common.base;

public final class Initializers {
    private Initializers() {
    }

    public static <T, C> Initializer<T, C> ofInstance(T instance) {
        return context -> instance;
    }

    /** Computes the value on the first call only, and hands out that value afterwards. Null stays null. */
    public static <T, C> Initializer<T, C> memoize(Initializer<T, C> initializer) {
        if (initializer == null) {
            return null;
        }
        return new Initializer<T, C>() {
            private volatile boolean done;
            private T value;

            @Override
            public T get(C context) {
                // Double-checked locking: done is volatile and is set only after value, so a
                // thread that reads it as true also sees value; a throwing initializer leaves done
                // false, so the next call tries again.
                if (!done) {
                    synchronized (this) {
                        if (!done) {
                            value = initializer.get(context);
                            done = true;
                        }
                    }
                }
                return value;
            }
        };
    }
}
