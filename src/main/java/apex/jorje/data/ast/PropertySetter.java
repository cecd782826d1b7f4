/*
 * Stores the location, modifiers and optional body of a property's set accessor, with a static
 * factory that only calls the constructor and a getLoc that returns the stored location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A property setter; stmnt is empty for "set;".
 */
public final class PropertySetter implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    /**
     * Check isPresent before use, because an empty value has no statement to visit.
     */
    public final Optional<Stmnt> stmnt;

    public PropertySetter(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.stmnt = stmnt;
    }

    public static PropertySetter _PropertySetter(Location loc, List<Modifier> modifiers, Optional<Stmnt> stmnt) {
        return new PropertySetter(loc, modifiers, stmnt);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
