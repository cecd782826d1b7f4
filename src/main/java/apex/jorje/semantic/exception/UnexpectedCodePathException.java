package apex.jorje.semantic.exception;

/**
 * Thrown where the code reaches a branch that its callers rule out.
 */
public class UnexpectedCodePathException extends RuntimeException {
    public UnexpectedCodePathException() {
        super("Unexpected code path");
    }

    public UnexpectedCodePathException(String message) {
        super(message);
    }
}
