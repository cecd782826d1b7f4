/*
 * Represents an annotation parameter as a closed set of two node kinds that share a location
 * field. Code branches on the kind by calling match, which each final subclass answers by invoking
 * the MatchBlock overload for its own type.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * A parameter of an annotation: key=value, or a lone string.
 */
public abstract class AnnotationParameter implements Locatable {
    public final Location loc;

    /**
     * Package-private, so no class outside this package can add a kind that MatchBlock would not
     * cover.
     */
    AnnotationParameter(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(AnnotationKeyValue x);

        T _case(AnnotationString x);
    }

    /**
     * Factories return the base type, so callers keep an AnnotationParameter and recover the kind
     * through match rather than a cast.
     */
    public static AnnotationParameter _AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
        return new AnnotationKeyValue(loc, key, value);
    }

    public static AnnotationParameter _AnnotationString(Location loc, String value) {
        return new AnnotationString(loc, value);
    }

    public static final class AnnotationKeyValue extends AnnotationParameter {
        public final Identifier key;
        public final AnnotationValue value;

        public AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
            super(loc);
            this.key = key;
            this.value = value;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AnnotationString extends AnnotationParameter {
        public final String value;

        public AnnotationString(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
