/*
 * Holds one catch clause: the caught type, the bound variable name and the handler statement. Its
 * location is given by the caller rather than derived from these parts.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * catch (type name) stmnt
 */
public final class CatchBlock implements Locatable {
    public final Location loc;
    public final TypeRef type;
    public final Identifier name;
    public final Stmnt stmnt;

    public CatchBlock(Location loc, TypeRef type, Identifier name, Stmnt stmnt) {
        this.loc = loc;
        this.type = type;
        this.name = name;
        this.stmnt = stmnt;
    }

    /**
     * Static factory matching the other node types; it adds nothing to the constructor.
     */
    public static CatchBlock _CatchBlock(Location loc, TypeRef type, Identifier name, Stmnt stmnt) {
        return new CatchBlock(loc, type, name, stmnt);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
