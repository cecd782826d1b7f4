package apex.jorje.semantic.exception;

import apex.jorje.data.Location;
import apex.jorje.services.exception.CompilationException;

/**
 * An error found while validating the semantic tree, at a source location.
 */
public class SemanticException extends CompilationException {
    public SemanticException(Location loc, String error) {
        super(loc, error);
    }
}
