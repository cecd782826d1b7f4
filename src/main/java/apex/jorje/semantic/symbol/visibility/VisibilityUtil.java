/*
 * Ranks a modifier group by visibility and compares two ranks to tell whether an override narrows
 * access. Global ranks 3, public 2, protected 1, anything else 0.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public final class VisibilityUtil {
    private VisibilityUtil() {
    }

    /** Whether an overriding method is less visible than the method it overrides. */
    public static boolean isLowerForOverride(ModifierGroup parent, ModifierGroup method) {
        // Equal ranks pass. For example, public overriding global gives 2 < 3, which returns true.
        return rank(method) < rank(parent);
    }

    private static int rank(ModifierGroup modifiers) {
        // The checks run from widest to narrowest, so a group holding both global and public ranks
        // 3.
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return 3;
        }
        if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return 2;
        }
        return modifiers.has(ModifierTypeInfos.PROTECTED) ? 1 : 0;
    }
}
