/*
 * Immutable node for a method or constructor declaration that stores the location, modifiers,
 * optional return type, name, parameters and optional body exactly as given; nothing is checked or
 * derived here.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * A method, or a constructor when type is empty; stmnt is empty for abstract and interface methods.
 */
public final class MethodDecl implements Locatable {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Optional<TypeRef> type;
    public final Identifier name;
    /**
     * An empty list means the declaration takes no parameters; the list is stored by reference,
     * not copied.
     */
    public final List<ParameterRef> parameters;
    public final Optional<Stmnt> stmnt;

    public MethodDecl(Location loc, List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, List<ParameterRef> parameters, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.parameters = parameters;
        this.stmnt = stmnt;
    }

    /**
     * Static factory that is equivalent to the constructor and passes every argument straight
     * through, so callers can build nodes without using new.
     */
    public static MethodDecl _MethodDecl(Location loc, List<Modifier> modifiers, Optional<TypeRef> type, Identifier name, List<ParameterRef> parameters, Optional<Stmnt> stmnt) {
        return new MethodDecl(loc, modifiers, type, name, parameters, stmnt);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
