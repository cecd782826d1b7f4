package apex.jorje.semantic.symbol.member.method;

/**
 * Names methods for emitting: the canonical name, with constructors and static initializers kept
 * as the JVM names them.
 */
public final class MethodNameMangler {
    private MethodNameMangler() {
    }

    public static String getMangledCanonicalName(MethodInfo method) {
        if (method.isConstructor()) {
            return "<init>";
        }
        return method.isStaticInitialization() ? "<clinit>" : method.getCanonicalName();
    }
}
