/*
 * Immutable node for one branch of an if chain, holding the branch's location, its condition
 * expression and the statement run when it holds; the location is supplied by the caller, not
 * derived.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * One "if (expr) stmnt" of an if/else-if chain.
 */
public final class IfBlock implements Locatable {
    public final Location loc;
    public final Expr expr;
    public final Stmnt stmnt;

    public IfBlock(Location loc, Expr expr, Stmnt stmnt) {
        this.loc = loc;
        this.expr = expr;
        this.stmnt = stmnt;
    }

    public static IfBlock _IfBlock(Location loc, Expr expr, Stmnt stmnt) {
        return new IfBlock(loc, expr, stmnt);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
