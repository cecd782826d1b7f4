package apex.common.base;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

/**
 * Shares one String instance per name while any user holds it.
 */
public final class WeakStringInterner {
    private static final WeakStringInterner INSTANCE = new WeakStringInterner();

    private final Interner<String> interner = Interners.newWeakInterner();

    private WeakStringInterner() {
    }

    public static WeakStringInterner get() {
        return INSTANCE;
    }

    /** The shared instance equal to value; null stays null. */
    public String intern(String value) {
        return value == null ? null : interner.intern(value);
    }
}
