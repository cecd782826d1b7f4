/*
 * Pairs a field name with the expression assigned to it in one name-value argument; like
 * MapLiteralKeyValue, it is not Locatable and holds no location.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

/**
 * One "Name = value" of new SObject(Name = value).
 */
public final class NameValueParameter {
    public final Identifier name;
    public final Expr value;

    public NameValueParameter(Identifier name, Expr value) {
        this.name = name;
        this.value = value;
    }

    public static NameValueParameter _NameValueParameter(Identifier name, Expr value) {
        return new NameValueParameter(name, value);
    }
}
