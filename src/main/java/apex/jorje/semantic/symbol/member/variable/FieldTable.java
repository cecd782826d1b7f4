package apex.jorje.semantic.symbol.member.variable;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;

/**
 * The fields and properties of a type.
 */
public interface FieldTable {
    /** The table of a type without fields. */
    Initializer<FieldTable, TypeInfo> EMPTY = Initializers.ofInstance(new StandardFieldTable());

    /** The field of that name (ignoring case) that the mode admits, or null. */
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode);

    /** False when a field of that name cannot be added. */
    boolean add(FieldInfo field);

    Collection<FieldInfo> all();

    /**
     * How a name is being looked up: as the last name of a chain (VARIABLE) or one with more
     * names after it (REFERENCE); from a static or instance context; with or without locals.
     */
    enum LookupMode {
        STATIC_VARIABLE(true, true, false),
        STATIC_REFERENCE(true, false, false),
        INSTANCE_VARIABLE(false, true, false),
        INSTANCE_REFERENCE(false, false, false),
        STATIC_VARIABLE_LOCALS_OKAY(true, true, true),
        STATIC_REFERENCE_LOCALS_OKAY(true, false, true),
        INSTANCE_VARIABLE_LOCALS_OKAY(false, true, true),
        INSTANCE_REFERENCE_LOCALS_OKAY(false, false, true);

        private final boolean isStatic;
        private final boolean isLast;
        private final boolean localsAllowed;

        LookupMode(boolean isStatic, boolean isLast, boolean localsAllowed) {
            this.isStatic = isStatic;
            this.isLast = isLast;
            this.localsAllowed = localsAllowed;
        }

        public boolean isStatic() {
            return isStatic;
        }

        public boolean isLast() {
            return isLast;
        }

        public boolean areLocalsAllowed() {
            return localsAllowed;
        }

        /** A lookup on a type name: only static fields count. */
        public boolean areStaticsFirst() {
            return isStatic && !localsAllowed;
        }

        public static LookupMode switchToStatic(LookupMode mode) {
            return mode.isLast ? STATIC_VARIABLE : STATIC_REFERENCE;
        }
    }
}
