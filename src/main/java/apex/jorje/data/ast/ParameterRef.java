/*
 * Holds one formal parameter as four public final fields set once by the constructor or by the
 * static factory. getLoc returns the stored location unchanged.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * A formal parameter.
 */
public final class ParameterRef implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;

    public ParameterRef(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
    }

    /**
     * Underscore-prefixed factory that passes its arguments unchanged to the constructor and adds
     * no checks.
     */
    public static ParameterRef _ParameterRef(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name) {
        return new ParameterRef(loc, modifiers, type, name);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
