package apex.jorje.semantic.symbol.type.naming;

/**
 * Something that knows the names of a type.
 */
public interface TypeNameProvider {
    String getApexName();

    String getBytecodeName();

    String getTypeSignature();
}
