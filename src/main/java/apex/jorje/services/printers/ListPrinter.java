/*
 * Joins the printed form of each list element, putting the separator before every element except
 * the first and wrapping the result in prefix and suffix. The element printer receives the same
 * PrintContext as the list.
 */
package apex.jorje.services.printers;

import java.util.List;

/**
 * Prints a list as prefix + elements joined by separator + suffix; an empty list prints nothing.
 */
public final class ListPrinter<T> implements Printer<List<T>> {
    private final Printer<T> printer;
    private final String separator;
    private final String prefix;
    private final String suffix;

    private ListPrinter(Printer<T> printer, String separator, String prefix, String suffix) {
        this.printer = printer;
        this.separator = separator;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static <T> Printer<List<T>> create(Printer<T> printer, String separator, String prefix, String suffix) {
        return new ListPrinter<>(printer, separator, prefix, suffix);
    }

    @Override
    public String print(List<T> list, PrintContext ctx) {
        // Null and empty lists both give "", not prefix plus suffix, so an empty type list prints
        // no "<>".
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder(prefix);
        for (int i = 0; i < list.size(); i++) {
            // For example, elements a, b and c with separator ", ", prefix "[" and suffix "]" give
            // "[a, b, c]".
            text.append(i == 0 ? "" : separator).append(printer.print(list.get(i), ctx));
        }
        return text.append(suffix).toString();
    }
}
