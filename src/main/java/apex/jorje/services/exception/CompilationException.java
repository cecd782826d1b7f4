package apex.jorje.services.exception;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

/**
 * An error in the source being compiled, with its location and message.
 */
public class CompilationException extends RuntimeException implements Locatable {
    private final Location loc;
    private final String error;

    public CompilationException(Location loc, String error) {
        super(error, null, false, false);
        this.loc = loc;
        this.error = error;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /** The message without the location. */
    public String getError() {
        return error;
    }
}
