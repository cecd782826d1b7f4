/*
 * An immutable holder of two values, either possibly null, with value equality: pairs are equal
 * when both lefts and both rights are equal by Objects.equals, and hashCode agrees with that.
 */
package apex.jorje.semantic.common.iterator;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public final class Pair<L, R> {
    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof ignores type arguments, so pairs of different declared types holding equal
        // values are equal.
        return o instanceof Pair && Objects.equals(left, ((Pair<?, ?>) o).left) && Objects.equals(right, ((Pair<?, ?>) o).right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("left", left).add("right", right).toString();
    }
}
