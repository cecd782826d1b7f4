/*
 * Represents one value of a when branch as a closed sum type with two cases: LiteralCase wraps a
 * single expression, and EnumCase wraps a list of identifiers. Each case records a source
 * location. Callers branch on the case by passing a MatchBlock to match, and each subclass then
 * calls the _case overload for its own type. Adding a case therefore means adding a method to
 * MatchBlock and to every implementation of it.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.List;

/**
 * One value of a "when" branch: a literal, or an enum value name.
 */
public abstract class WhenCase implements Locatable {
    public final Location loc;

    /**
     * Package-private, so any subclass must live in this package.
     */
    WhenCase(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(LiteralCase x);

        T _case(EnumCase x);
    }

    public static WhenCase _LiteralCase(Expr expr) {
        return new LiteralCase(expr);
    }

    public static WhenCase _EnumCase(List<Identifier> identifiers) {
        return new EnumCase(identifiers);
    }

    public static final class LiteralCase extends WhenCase {
        public final Expr expr;

        public LiteralCase(Expr expr) {
            // The location is derived from the wrapped expression rather than passed in
            // separately.
            super(Locations.from(expr));
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class EnumCase extends WhenCase {
        public final List<Identifier> identifiers;

        public EnumCase(List<Identifier> identifiers) {
            super(Locations.from(identifiers));
            this.identifiers = identifiers;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
