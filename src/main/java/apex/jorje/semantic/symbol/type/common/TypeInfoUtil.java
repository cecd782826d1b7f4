/*
 * Tells whether a type is nested: inner when it has an enclosing type, and inner to a trigger when
 * that enclosing type's unit type is TRIGGER.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

public final class TypeInfoUtil {
    private TypeInfoUtil() {
    }

    public static boolean isInnerType(TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    public static boolean isInnerTypeOfTrigger(TypeInfo type) {
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.TRIGGER;
    }
}
