/*
 * Records a declared property: its location, modifiers, type and name, plus an optional getter and
 * an optional setter. The fields are final, but the modifier list is stored as given, so the
 * object stays fixed only as long as that list does. The static factory only calls the
 * constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A property with its accessors.
 */
public final class PropertyDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    /**
     * Either accessor may be empty, and nothing here requires at least one of the two to be
     * present.
     */
    public final Optional<PropertyGetter> getter;
    public final Optional<PropertySetter> setter;

    public PropertyDecl(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    public static PropertyDecl _PropertyDecl(Location loc, List<Modifier> modifiers, TypeRef type, Identifier name, Optional<PropertyGetter> getter, Optional<PropertySetter> setter) {
        return new PropertyDecl(loc, modifiers, type, name, getter, setter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
