/*
 * Represents a dotted field name as a chain. Each FieldIdentifier holds its last identifier and,
 * optionally, another FieldIdentifier for everything before it.
 */
package apex.jorje.data.soql;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.Optional;

/**
 * A dotted field name a.b.c: c with entity a.b.
 */
public final class FieldIdentifier implements Locatable {
    public final Optional<FieldIdentifier> entity;
    public final Identifier field;

    public FieldIdentifier(Optional<FieldIdentifier> entity, Identifier field) {
        this.entity = entity;
        this.field = field;
    }

    public static FieldIdentifier _FieldIdentifier(Optional<FieldIdentifier> entity, Identifier field) {
        return new FieldIdentifier(entity, field);
    }

    @Override
    public Location getLoc() {
        // Combines the entity's location, which getLoc finds recursively, with the field's
        // location; with no entity, both arguments are the field's location.
        return Locations.from(entity.isPresent() ? entity.get().getLoc() : field.getLoc(), field.getLoc());
    }
}
