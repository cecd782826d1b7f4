/*
 * Stores the location, modifiers and optional body of a property's get accessor, with a static
 * factory that only calls the constructor and a getLoc that returns the stored location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A property getter; stmnt is empty for "get;".
 */
public final class PropertyGetter implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    /**
     * Check isPresent before use, because an empty value has no statement to visit.
     */
    public final Optional<Stmnt> stmnt;

    public PropertyGetter(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.stmnt = stmnt;
    }

    public static PropertyGetter _PropertyGetter(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        return new PropertyGetter(loc, modifiers, stmnt);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
