/*
 * Zips two iterables into Pair values, checking at each hasNext that both sides end together and
 * throwing IllegalStateException as soon as one runs out before the other.
 */
package apex.jorje.semantic.common.iterator;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks two sequences side by side; they must be of equal length.
 */
public final class EqualPairIterator<L, R> implements Iterator<Pair<L, R>> {
    private final Iterator<? extends L> left;
    private final Iterator<? extends R> right;

    private EqualPairIterator(Iterator<? extends L> left, Iterator<? extends R> right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Iterable<Pair<L, R>> iterable(Iterable<? extends L> left, Iterable<? extends R> right) {
        // Each iterator() call on the returned iterable restarts both sources, so it can be walked
        // again if they can.
        return () -> new EqualPairIterator<>(left.iterator(), right.iterator());
    }

    @Override
    public boolean hasNext() {
        boolean hasNext = left.hasNext();
        Preconditions.checkState(hasNext == right.hasNext(), "sequences of different lengths");
        return hasNext;
    }

    @Override
    public Pair<L, R> next() {
        // Going through hasNext makes next apply the length check too, so a mismatch surfaces as
        // IllegalStateException rather than NoSuchElementException.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Pair<>(left.next(), right.next());
    }
}
