package apex.jorje.parser.impl;

import apex.jorje.data.errors.UserError;

import org.antlr.runtime.RecognitionException;

/**
 * A recognition failure that already knows the user error to report.
 */
public class CustomRecognitionException extends RecognitionException {
    private static final long serialVersionUID = 1L;

    private final UserError error;

    public CustomRecognitionException(UserError error) {
        this.error = error;
    }

    public UserError getError() {
        return error;
    }
}
