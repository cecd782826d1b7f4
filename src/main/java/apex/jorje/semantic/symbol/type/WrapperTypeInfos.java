/*
 * Holds the built-in System.ListIterator type, built resolved when the class loads, which wraps
 * java.util.ListIterator in the System namespace.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespaces;

import java.util.ListIterator;

/**
 * Standard types that wrap a Java class.
 */
public final class WrapperTypeInfos {
    public static final WrapperTypeInfo SYSTEM_LIST_ITERATOR = WrapperTypeInfo.builder(ListIterator.class)
            .setApexName("System.ListIterator")
            .setBytecodeName("System/ListIterator")
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();

    private WrapperTypeInfos() {
    }
}
