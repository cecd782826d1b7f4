package apex.jorje.services.printers;

/**
 * Handed through a print run to every printer; the printers of statements and expressions read nothing from it.
 */
public interface PrintContext {
}
