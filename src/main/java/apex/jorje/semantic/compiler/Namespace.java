package apex.jorje.semantic.compiler;

import java.util.Objects;

/**
 * A namespace: its global name and, for a module, the module name ("ns__mod"). Made through
 * Namespaces.
 */
public class Namespace {
    private final String global;
    private final String module;

    Namespace(String global, String module) {
        this.global = global == null ? "" : global;
        this.module = module == null ? "" : module;
    }

    /** Equality with Namespaces.EMPTY, so that EMPTY itself can be made by Namespaces.create. */
    public static boolean isEmptyOrNull(Namespace namespace) {
        return namespace == null || namespace.equals(Namespaces.EMPTY);
    }

    public String getGlobal() {
        return global;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Namespace)) {
            return false;
        }
        Namespace other = (Namespace) obj;
        return global.equalsIgnoreCase(other.global) && module.equalsIgnoreCase(other.module);
    }

    @Override
    public int hashCode() {
        return Objects.hash(global.toLowerCase(), module.toLowerCase());
    }

    @Override
    public String toString() {
        return module.isEmpty() ? global : global + "__" + module;
    }
}
