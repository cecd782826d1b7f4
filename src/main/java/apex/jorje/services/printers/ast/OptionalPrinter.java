/*
 * Turns a printer of T into a printer of Optional<T>. A present value goes through the wrapped
 * printer with the same context and is wrapped in the fixed prefix and suffix, while a null or
 * empty Optional prints as the absent text alone.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Optional;

/**
 * Prints a present value as prefix + value + suffix, and an absent one as the absent text.
 */
public final class OptionalPrinter<T> implements Printer<Optional<T>> {
    private final Printer<T> printer;
    private final String absent;
    private final String prefix;
    private final String suffix;

    private OptionalPrinter(Printer<T> printer, String absent, String prefix, String suffix) {
        this.printer = printer;
        this.absent = absent;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static <T> Printer<Optional<T>> create(Printer<T> printer, String absent, String prefix, String suffix) {
        return new OptionalPrinter<>(printer, absent, prefix, suffix);
    }

    @Override
    public String print(Optional<T> x, PrintContext ctx) {
        // With prefix "(", suffix ")" and a value that prints as "x", the result is "(x)". A null
        // Optional counts as empty.
        return x != null && x.isPresent() ? prefix + printer.print(x.get(), ctx) + suffix : absent;
    }
}
