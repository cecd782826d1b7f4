package apex.jorje.services.exception;

/**
 * A fault of the compiler itself (not of the source), recorded rather than thrown.
 */
public class InternalException extends RuntimeException {
    private InternalException(String message) {
        super(message, null, false, false);
    }

    public static InternalException create(String title, String detail) {
        return new InternalException(title + ": " + detail);
    }
}
