/*
 * Classifies a type as List, Set or Map by its basic type, and pulls the element type out of its
 * type arguments.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

public final class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {
    }

    public static boolean isList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST;
    }

    public static boolean isSet(TypeInfo type) {
        return type.getBasicType() == BasicType.SET;
    }

    public static boolean isMap(TypeInfo type) {
        return type.getBasicType() == BasicType.MAP;
    }

    /** The element type of a List or Set, the value type of a Map. */
    public static TypeInfo getElementType(TypeInfo type) {
        // Takes the last argument, so Map<String, Integer> gives Integer and List<Account> gives
        // Account; Guava's getLast throws on a type with no arguments.
        return Iterables.getLast(type.getTypeArguments());
    }
}
