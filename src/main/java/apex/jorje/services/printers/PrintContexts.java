/*
 * Supplies one shared PrintContext with no members, for callers that have no context to pass.
 */
package apex.jorje.services.printers;

public final class PrintContexts {
    private static final PrintContext EMPTY = new PrintContext() {
    };

    private PrintContexts() {
    }

    public static PrintContext empty() {
        return EMPTY;
    }
}
