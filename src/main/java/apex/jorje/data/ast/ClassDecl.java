/*
 * Holds a parsed class declaration as public final fields. There is one kind only, so it has no
 * match method, and the location is passed in rather than derived.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A class declaration, top level or inner.
 */
public final class ClassDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    /**
     * members may mix inner types, fields, properties, methods and statement blocks, as
     * BlockMember variants.
     */
    public final List<BlockMember> members;

    /**
     * Stores the given lists by reference, so changes a caller later makes to them show through
     * this node.
     */
    public ClassDecl(Location loc, List<Modifier> modifiers, Identifier name, Optional<TypeRef> superClass, List<TypeRef> interfaces, List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }

    public static ClassDecl _ClassDecl(Location loc, List<Modifier> modifiers, Identifier name, Optional<TypeRef> superClass, List<TypeRef> interfaces, List<BlockMember> members) {
        return new ClassDecl(loc, modifiers, name, superClass, interfaces, members);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
