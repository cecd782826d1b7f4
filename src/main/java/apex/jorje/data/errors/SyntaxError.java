/*
 * Describes a failure found while parsing as a closed sum of nine cases, each holding the location
 * it was built with. UnexpectedToken keeps the token text. UnmatchedSyntax, MissingSyntax and
 * MismatchedSyntax each keep an actual and an expected string, and UnexpectedSyntaxError keeps a
 * message. The four illegal-literal cases (integer, long, double and decimal) carry only a
 * location. Callers branch with match and a MatchBlock that has one _case overload per subclass,
 * so adding a case changes MatchBlock and every implementation must then handle it.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * An error of the parser.
 */
public abstract class SyntaxError implements Locatable {
    public final Location loc;

    /**
     * Package-private, so subclasses must be declared in this package; the location is stored
     * without any check.
     */
    SyntaxError(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Each subclass calls matchBlock._case(this); because this has the subclass's static type, the
     * compiler picks the overload for that case.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * A visitor over the nine cases; each method receives the concrete case, so its fields can be
     * read without a cast.
     */
    public interface MatchBlock<T> {
        T _case(UnexpectedToken x);

        T _case(UnmatchedSyntax x);

        T _case(MissingSyntax x);

        T _case(MismatchedSyntax x);

        T _case(UnexpectedSyntaxError x);

        T _case(IllegalIntegerLiteral x);

        T _case(IllegalLongLiteral x);

        T _case(IllegalDoubleLiteral x);

        T _case(IllegalDecimalLiteral x);
    }

    /**
     * The factories return the base type, so a caller building an error does not depend on the
     * concrete subclass.
     */
    public static SyntaxError _UnexpectedToken(Location loc, String token) {
        return new UnexpectedToken(loc, token);
    }

    /**
     * Argument order is actual then expected, as in the constructor; since both are strings,
     * swapping them compiles and silently swaps the stored fields.
     */
    public static SyntaxError _UnmatchedSyntax(Location loc, String actual, String expected) {
        return new UnmatchedSyntax(loc, actual, expected);
    }

    public static SyntaxError _MissingSyntax(Location loc, String actual, String expected) {
        return new MissingSyntax(loc, actual, expected);
    }

    public static SyntaxError _MismatchedSyntax(Location loc, String actual, String expected) {
        return new MismatchedSyntax(loc, actual, expected);
    }

    public static SyntaxError _UnexpectedSyntaxError(Location loc, String message) {
        return new UnexpectedSyntaxError(loc, message);
    }

    public static SyntaxError _IllegalIntegerLiteral(Location loc) {
        return new IllegalIntegerLiteral(loc);
    }

    public static SyntaxError _IllegalLongLiteral(Location loc) {
        return new IllegalLongLiteral(loc);
    }

    public static SyntaxError _IllegalDoubleLiteral(Location loc) {
        return new IllegalDoubleLiteral(loc);
    }

    public static SyntaxError _IllegalDecimalLiteral(Location loc) {
        return new IllegalDecimalLiteral(loc);
    }

    public static final class UnexpectedToken extends SyntaxError {
        public final String token;

        public UnexpectedToken(Location loc, String token) {
            super(loc);
            this.token = token;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UnmatchedSyntax extends SyntaxError {
        /**
         * Both strings are stored unchanged. The three cases that carry them differ only by type,
         * so match is the way to tell them apart.
         */
        public final String actual;
        public final String expected;

        public UnmatchedSyntax(Location loc, String actual, String expected) {
            super(loc);
            this.actual = actual;
            this.expected = expected;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class MissingSyntax extends SyntaxError {
        public final String actual;
        public final String expected;

        public MissingSyntax(Location loc, String actual, String expected) {
            super(loc);
            this.actual = actual;
            this.expected = expected;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class MismatchedSyntax extends SyntaxError {
        public final String actual;
        public final String expected;

        public MismatchedSyntax(Location loc, String actual, String expected) {
            super(loc);
            this.actual = actual;
            this.expected = expected;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UnexpectedSyntaxError extends SyntaxError {
        public final String message;

        public UnexpectedSyntaxError(Location loc, String message) {
            super(loc);
            this.message = message;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The illegal-literal cases keep no text of the literal, only its location, so showing the
     * value means reading the source at that location.
     */
    public static final class IllegalIntegerLiteral extends SyntaxError {
        public IllegalIntegerLiteral(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class IllegalLongLiteral extends SyntaxError {
        public IllegalLongLiteral(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class IllegalDoubleLiteral extends SyntaxError {
        public IllegalDoubleLiteral(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class IllegalDecimalLiteral extends SyntaxError {
        public IllegalDecimalLiteral(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
