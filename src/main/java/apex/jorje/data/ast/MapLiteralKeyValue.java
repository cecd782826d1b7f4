/*
 * Holds the key and value expressions of one map-literal entry; unlike the Locatable nodes, it
 * carries no location of its own.
 */
package apex.jorje.data.ast;

/**
 * One "key => value" of a map literal.
 */
public final class MapLiteralKeyValue {
    public final Expr key;
    public final Expr value;

    public MapLiteralKeyValue(Expr key, Expr value) {
        this.key = key;
        this.value = value;
    }

    public static MapLiteralKeyValue _MapLiteralKeyValue(Expr key, Expr value) {
        return new MapLiteralKeyValue(key, value);
    }
}
