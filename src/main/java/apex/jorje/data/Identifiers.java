package apex.jorje.data;

public final class Identifiers {
    private Identifiers() {
    }

    public static Identifier newIdentifier(Location loc, String value) {
        return new Identifier(loc == null ? Locations.NONE : loc, value);
    }

    /** An identifier with no place in the source. */
    public static Identifier newIdentifier(String value) {
        return new Identifier(Locations.NONE, value);
    }
}
