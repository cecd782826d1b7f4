package apex.jorje.services.printers;

/**
 * Hands out the shared printer factory (top-level statements, four-space nesting).
 */
public final class PrinterUtil {
    private static final PrinterUtil INSTANCE = new PrinterUtil();

    private final PrinterFactory factory = PrinterFactory.create();

    private PrinterUtil() {
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }
}
