package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A named member of a type: method, field, property or local.
 */
public interface Member {
    enum Type {
        METHOD,
        FIELD,
        PROPERTY,
        LOCAL
    }

    String getName();

    TypeInfo getDefiningType();

    Type getMemberType();

    ModifierGroup getModifiers();

    Location getLoc();
}
