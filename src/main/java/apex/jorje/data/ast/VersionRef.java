/*
 * Represents a package version reference in one of two forms, chosen by which static factory is
 * used. One is a request-version marker that keeps a source location, and the other is a fixed
 * major.minor pair. Callers tell them apart through match with a two-case MatchBlock.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

/**
 * The version of Package.Version.Request or Package.Version.major.minor.
 */
public abstract class VersionRef implements Locatable {
    public final Location loc;

    VersionRef(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(RequestVersion x);

        T _case(StructuredVersion x);
    }

    public static VersionRef _RequestVersion(Location loc) {
        return new RequestVersion(loc);
    }

    /**
     * Takes no location; its location is the shared Locations.NONE value rather than one taken
     * from the source.
     */
    public static VersionRef _StructuredVersion(int major, int minor) {
        return new StructuredVersion(major, minor);
    }

    public static final class RequestVersion extends VersionRef {
        public RequestVersion(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class StructuredVersion extends VersionRef {
        public final int major;
        /**
         * Both parts are plain ints stored as given, with no range checked, so 1 and 0 stand for
         * version 1.0.
         */
        public final int minor;

        public StructuredVersion(int major, int minor) {
            super(Locations.NONE);
            this.major = major;
            this.minor = minor;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
