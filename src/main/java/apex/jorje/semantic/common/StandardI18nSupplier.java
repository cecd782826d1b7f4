/*
 * Defers a label lookup: create stores a key with its arguments, and each get or toString call
 * asks I18nSupport for the label again, so no text is kept.
 */
package apex.jorje.semantic.common;

import apex.jorje.services.I18nSupport;

/**
 * The label of a key with its arguments, looked up when asked for.
 */
public final class StandardI18nSupplier implements I18nSupplier {
    private final String key;
    private final Object[] arguments;

    private StandardI18nSupplier(String key, Object[] arguments) {
        this.key = key;
        this.arguments = arguments;
    }

    public static I18nSupplier create(String key, Object... arguments) {
        return new StandardI18nSupplier(key, arguments);
    }

    @Override
    public String get() {
        return I18nSupport.getLabel(key, arguments);
    }

    @Override
    public String toString() {
        // The label itself is the string form, so the supplier can be concatenated or logged as
        // the message.
        return get();
    }
}
