package apex.jorje.data;

import java.util.List;
import java.util.Map;

public final class Locations {
    /** No place in the source; compared by identity. */
    public static final Location NONE = new Loc(-1, -1, 0, 0);

    private Locations() {
    }

    public static Location loc(int startIndex, int endIndex, int line, int column) {
        return new Loc(startIndex, endIndex, line, column);
    }

    /** A position known only by line and column. */
    public static Location loc(int line, int column) {
        return new Loc(-1, -1, line, column);
    }

    /** The location of a node, NONE for null. */
    public static Location from(Locatable node) {
        Location loc = node == null ? null : node.getLoc();
        return loc == null ? NONE : loc;
    }

    /** The span from the start of first to the end of last; a missing side gives the other. */
    public static Location from(Location first, Location last) {
        if (isNone(first)) {
            return isNone(last) ? NONE : last;
        }
        if (isNone(last)) {
            return first;
        }
        return new Loc(first.getStartIndex(), Math.max(first.getEndIndex(), last.getEndIndex()),
                first.getLine(), first.getColumn());
    }

    public static Location from(Locatable first, Locatable last) {
        return from(from(first), from(last));
    }

    /** The span from the first to the last node of the list. */
    public static Location from(List<? extends Locatable> nodes) {
        return nodes == null || nodes.isEmpty() ? NONE : from(nodes.get(0), nodes.get(nodes.size() - 1));
    }

    /** True when a starts at or before b. */
    public static boolean lessThanOrEqual(Location a, Location b) {
        return a.getStartIndex() < 0 || b.getStartIndex() < 0
                ? a.getLine() < b.getLine() || (a.getLine() == b.getLine() && a.getColumn() <= b.getColumn())
                : a.getStartIndex() <= b.getStartIndex();
    }

    /** (line, column) of the start, usable as a map key. */
    public static Map.Entry<Integer, Integer> toPair(Location loc) {
        return Map.entry(loc.getLine(), loc.getColumn());
    }

    private static boolean isNone(Location loc) {
        return loc == null || loc == NONE;
    }

    private static final class Loc implements Location {
        private final int startIndex;
        private final int endIndex;
        private final int line;
        private final int column;

        Loc(int startIndex, int endIndex, int line, int column) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.line = line;
            this.column = column;
        }

        @Override
        public int getStartIndex() {
            return startIndex;
        }

        @Override
        public int getEndIndex() {
            return endIndex;
        }

        @Override
        public int getLine() {
            return line;
        }

        @Override
        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "line " + line + ", column " + column;
        }
    }
}
