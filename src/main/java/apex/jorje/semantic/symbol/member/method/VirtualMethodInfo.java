package apex.jorje.semantic.symbol.member.method;

/**
 * Entries of a virtual method table for methods inherited from a super type. An inherited entry
 * keeps the parent's method as it is (its defining type, modifiers and canonical name), so the
 * table entry is the parent's method itself.
 */
public final class VirtualMethodInfo {
    private VirtualMethodInfo() {
    }

    public static MethodInfo create(MethodInfo method) {
        return method;
    }
}
