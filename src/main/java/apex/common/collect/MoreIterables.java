package apex.common.collect;

import com.google.common.collect.Iterables;

import java.util.function.Predicate;

public final class MoreIterables {
    private MoreIterables() {
    }

    /** True when at least one element matches; every element is tested, none is skipped. */
    public static <T> boolean ensureAny(Iterable<T> iterable, Predicate<? super T> predicate) {
        boolean any = false;
        for (T element : iterable) {
            any |= predicate.test(element);
        }
        return any;
    }

    /** The single element; throws when there are none or several. */
    public static <T> T getOnlyElement(Iterable<T> iterable) {
        return Iterables.getOnlyElement(iterable);
    }
}
