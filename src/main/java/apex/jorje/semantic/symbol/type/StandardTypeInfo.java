package apex.jorje.semantic.symbol.type;

/**
 * A class, interface, enum or trigger type: from source, or a built-in standard class.
 */
public interface StandardTypeInfo extends TypeInfo {
}
