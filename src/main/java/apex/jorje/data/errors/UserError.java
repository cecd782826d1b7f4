/*
 * Wraps either a syntax error or a lexical error in one sum type, so both kinds can travel
 * together and be matched with a two-case MatchBlock. Each wrapper takes its location from the
 * wrapped error through Locations.from. The wrapped error itself stays available in the error
 * field.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

/**
 * An error in the source that the user wrote.
 */
public abstract class UserError implements Locatable {
    public final Location loc;

    UserError(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(Syntax x);

        T _case(Lexical x);
    }

    public static UserError _Syntax(SyntaxError error) {
        return new Syntax(error);
    }

    public static UserError _Lexical(LexicalError error) {
        return new Lexical(error);
    }

    public static final class Syntax extends UserError {
        public final SyntaxError error;

        public Syntax(SyntaxError error) {
            // Derived from the wrapped error rather than passed separately, so the two locations
            // cannot disagree.
            super(Locations.from(error));
            this.error = error;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Lexical extends UserError {
        public final LexicalError error;

        public Lexical(LexicalError error) {
            super(Locations.from(error));
            this.error = error;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
