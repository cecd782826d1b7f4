package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class MethodUtil {
    private MethodUtil() {
    }

    public static boolean returnsNonVoid(MethodInfo method) {
        return method != null
            && !method.isConstructor()
            && !TypeInfoEquivalence.isEquivalent(method.getReturnType(), TypeInfos.VOID);
    }

    /** The clone() that the compiler adds to every class, as opposed to one the user wrote. */
    public static boolean isInjectedCloneMethod(MethodInfo method) {
        return "clone".equalsIgnoreCase(method.getName())
            && method.getParameterTypes().isEmpty()
            && !method.getGenerated().isUserDefined();
    }
}
