/*
 * Represents a query's update option as a two-case sum type, UpdateTracking or UpdateViewStat.
 * Each case holds only the location it was built with, and callers branch by passing a MatchBlock
 * to match.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * UPDATE TRACKING or UPDATE VIEWSTAT of a query.
 */
public abstract class UpdateStatsOption implements Locatable {
    public final Location loc;

    /**
     * Package-private, so any new subclass must be in this package.
     */
    UpdateStatsOption(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Each subclass passes itself to the _case overload for its own type, and the MatchBlock's
     * result is returned unchanged.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(UpdateTracking x);

        T _case(UpdateViewStat x);
    }

    public static UpdateStatsOption _UpdateTracking(Location loc) {
        return new UpdateTracking(loc);
    }

    public static UpdateStatsOption _UpdateViewStat(Location loc) {
        return new UpdateViewStat(loc);
    }

    public static final class UpdateTracking extends UpdateStatsOption {
        public UpdateTracking(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UpdateViewStat extends UpdateStatsOption {
        public UpdateViewStat(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
