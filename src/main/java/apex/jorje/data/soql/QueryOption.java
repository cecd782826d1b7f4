/*
 * A sum type with a single case, IncludeDeleted, that stores only its location; match hands it to
 * the one _case method of a MatchBlock.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * ALL ROWS of a query.
 */
public abstract class QueryOption implements Locatable {
    public final Location loc;

    QueryOption(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * Holds one method for now; adding a query option means adding an overload here and in every
     * implementation.
     */
    public interface MatchBlock<T> {
        T _case(IncludeDeleted x);
    }

    public static QueryOption _IncludeDeleted(Location loc) {
        return new IncludeDeleted(loc);
    }

    public static final class IncludeDeleted extends QueryOption {
        public IncludeDeleted(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
