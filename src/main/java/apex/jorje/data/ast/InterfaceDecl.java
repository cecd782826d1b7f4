/*
 * Immutable node for an interface declaration that stores the given location, modifiers, name,
 * extended interfaces and body members exactly as passed. The lists are kept by reference rather
 * than copied, so any later change the builder makes to one of them shows through this node.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * An interface declaration, top level or inner.
 */
public final class InterfaceDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final List<TypeRef> superInterfaces;
    public final List<BlockMember> members;

    public InterfaceDecl(Location loc, List<Modifier> modifiers, Identifier name, List<TypeRef> superInterfaces, List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.superInterfaces = superInterfaces;
        this.members = members;
    }

    public static InterfaceDecl _InterfaceDecl(Location loc, List<Modifier> modifiers, Identifier name, List<TypeRef> superInterfaces, List<BlockMember> members) {
        return new InterfaceDecl(loc, modifiers, name, superInterfaces, members);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
