/*
 * Groups the modifiers, the shared type and the individual declarations of one declaration. Like
 * VariableDecl, it keeps no location field and derives one when asked.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.List;

/**
 * Declarations of one or more variables of one type, as a field or a local.
 */
public final class VariableDecls implements Locatable {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final List<VariableDecl> decls;

    public VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    public static VariableDecls _VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        return new VariableDecls(modifiers, type, decls);
    }

    @Override
    public Location getLoc() {
        // The first part is built from the first modifier, or from the type when there are none,
        // so get(0) is never reached on an empty list. For example, "final Integer a, b" is built
        // from final.
        return Locations.from(Locations.from(modifiers.isEmpty() ? type : modifiers.get(0)), Locations.from(decls));
    }
}
