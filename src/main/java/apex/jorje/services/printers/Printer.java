package apex.jorje.services.printers;

/**
 * Prints a value back as Apex source text.
 */
@FunctionalInterface
public interface Printer<T> {
    String print(T x, PrintContext ctx);
}
