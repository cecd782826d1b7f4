/*
 * Describes a failure found while lexing as a closed sum of six cases: an unrecognized symbol, an
 * unterminated string or comment, and an invalid date, time or datetime. Each case stores the
 * location given to its constructor. Cases with text also keep the symbol or input string they
 * were built with. Consumers dispatch with match and a MatchBlock that has one _case overload per
 * subclass; overload resolution inside each subclass's match picks the right one at compile time,
 * so a new case needs a new MatchBlock method. The static underscore factories return the base
 * type, which keeps call sites on the sum type.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * An error of the lexer.
 */
public abstract class LexicalError implements Locatable {
    public final Location loc;

    /**
     * Package-private, so the subtypes must be declared in this package; the location is stored as
     * given, with no check.
     */
    LexicalError(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Each subclass implements this by passing itself to its own _case overload, and returns
     * whatever that overload returns.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(UnrecognizedSymbol x);

        T _case(UnterminatedString x);

        T _case(UnterminatedComment x);

        T _case(InvalidDate x);

        T _case(InvalidTime x);

        T _case(InvalidDateTime x);
    }

    public static LexicalError _UnrecognizedSymbol(Location loc, String symbol) {
        return new UnrecognizedSymbol(loc, symbol);
    }

    public static LexicalError _UnterminatedString(Location loc) {
        return new UnterminatedString(loc);
    }

    public static LexicalError _UnterminatedComment(Location loc) {
        return new UnterminatedComment(loc);
    }

    public static LexicalError _InvalidDate(Location loc, String input) {
        return new InvalidDate(loc, input);
    }

    public static LexicalError _InvalidTime(Location loc, String input) {
        return new InvalidTime(loc, input);
    }

    public static LexicalError _InvalidDateTime(Location loc, String input) {
        return new InvalidDateTime(loc, input);
    }

    public static final class UnrecognizedSymbol extends LexicalError {
        /**
         * The symbol text given at construction, stored unchanged.
         */
        public final String symbol;

        public UnrecognizedSymbol(Location loc, String symbol) {
            super(loc);
            this.symbol = symbol;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UnterminatedString extends LexicalError {
        public UnterminatedString(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class UnterminatedComment extends LexicalError {
        public UnterminatedComment(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InvalidDate extends LexicalError {
        /**
         * The input text this error reports, stored unchanged.
         */
        public final String input;

        public InvalidDate(Location loc, String input) {
            super(loc);
            this.input = input;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InvalidTime extends LexicalError {
        public final String input;

        public InvalidTime(Location loc, String input) {
            super(loc);
            this.input = input;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InvalidDateTime extends LexicalError {
        public final String input;

        public InvalidDateTime(Location loc, String input) {
            super(loc);
            this.input = input;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
