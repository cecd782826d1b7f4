package apex.jorje.parser.impl;

import apex.jorje.data.Location;

/**
 * A comment of the source, with its text and location.
 */
public abstract class HiddenToken {
    private final String value;
    private final Location location;

    HiddenToken(String value, Location location) {
        this.value = value;
        this.location = location;
    }

    public String getValue() {
        return value;
    }

    public Location getLocation() {
        return location;
    }
}
