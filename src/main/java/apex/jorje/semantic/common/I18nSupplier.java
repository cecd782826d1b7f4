package apex.jorje.semantic.common;

import java.util.function.Supplier;

/**
 * A localized message, made only when it is needed.
 */
@FunctionalInterface
public interface I18nSupplier extends Supplier<String> {
}
