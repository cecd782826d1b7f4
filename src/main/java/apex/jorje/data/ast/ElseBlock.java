/*
 * Pairs the else branch's statement with a location supplied by the caller, not derived from the
 * statement.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * The final else of an if chain.
 */
public final class ElseBlock implements Locatable {
    public final Location loc;
    public final Stmnt stmnt;

    public ElseBlock(Location loc, Stmnt stmnt) {
        this.loc = loc;
        this.stmnt = stmnt;
    }

    /**
     * Static factory in the style of the other nodes; same as the constructor.
     */
    public static ElseBlock _ElseBlock(Location loc, Stmnt stmnt) {
        return new ElseBlock(loc, stmnt);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
