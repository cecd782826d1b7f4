package apex.jorje.semantic.symbol.member.method;

/**
 * Which methods of a table a lookup considers.
 */
public enum MethodLookupMode {
    ALL,
    STATICS,
    INSTANCE
}
