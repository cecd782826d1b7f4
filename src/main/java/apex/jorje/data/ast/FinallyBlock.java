/*
 * Immutable node for a finally clause that pairs the clause's source location with its single body
 * statement and reports that location through getLoc.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * finally stmnt
 */
public final class FinallyBlock implements Locatable {
    public final Location loc;
    public final Stmnt stmnt;

    public FinallyBlock(Location loc, Stmnt stmnt) {
        this.loc = loc;
        this.stmnt = stmnt;
    }

    public static FinallyBlock _FinallyBlock(Location loc, Stmnt stmnt) {
        return new FinallyBlock(loc, stmnt);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
