/*
 * Represents an annotation parameter's value as one of three node kinds, dispatched through match
 * to the MatchBlock overload for the concrete class. The two boolean kinds carry only a location,
 * so their value is told by which class was built.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * The value of an annotation parameter.
 */
public abstract class AnnotationValue implements Locatable {
    public final Location loc;

    /**
     * Package-private, so no class outside this package can add a value kind that MatchBlock has
     * no case for.
     */
    AnnotationValue(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * One method per kind; adding a kind means adding a case here and in each implementation.
     */
    public interface MatchBlock<T> {
        T _case(TrueAnnotationValue x);

        T _case(FalseAnnotationValue x);

        T _case(StringAnnotationValue x);
    }

    public static AnnotationValue _TrueAnnotationValue(Location loc) {
        return new TrueAnnotationValue(loc);
    }

    public static AnnotationValue _FalseAnnotationValue(Location loc) {
        return new FalseAnnotationValue(loc);
    }

    public static AnnotationValue _StringAnnotationValue(Location loc, String value) {
        return new StringAnnotationValue(loc, value);
    }

    public static final class TrueAnnotationValue extends AnnotationValue {
        public TrueAnnotationValue(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FalseAnnotationValue extends AnnotationValue {
        public FalseAnnotationValue(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The only kind whose value is a field; the two boolean kinds encode theirs in the class
     * itself.
     */
    public static final class StringAnnotationValue extends AnnotationValue {
        public final String value;

        public StringAnnotationValue(Location loc, String value) {
            super(loc);
            this.value = value;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
