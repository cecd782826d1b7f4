package apex.jorje.data;

/**
 * A name as written in the source, with its location. Made by {@link Identifiers}.
 */
public final class Identifier implements Locatable {
    private final Location loc;
    private final String value;

    Identifier(Location loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
