package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The type of a declaration: given, or written as a TypeRef and looked up when resolved.
 */
public interface TypeReference {
    /** The type; before resolve() an unresolved placeholder for a written type. */
    TypeInfo get();

    /** The written type, or null for a given one. */
    TypeRef getRef();

    /** Looks the type up (once) from the defining type and returns it. */
    TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType);
}
