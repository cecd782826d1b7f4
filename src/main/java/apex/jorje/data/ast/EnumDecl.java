/*
 * Holds a parsed enum declaration: its modifiers, its name and the names of its values. Its
 * location is passed in rather than derived.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * An enum declaration and its values.
 */
public final class EnumDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Values are plain Identifiers, so each keeps its own source location but carries no body or
     * arguments.
     */
    public final List<Identifier> members;

    public EnumDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.members = members;
    }

    public static EnumDecl _EnumDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> members) {
        return new EnumDecl(loc, modifiers, name, members);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
