package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespaces;

/**
 * Built-in types as older API versions saw them.
 */
public final class VersionedTypeInfos {
    /** Exception before V156: catchable only when written as Exception. */
    public static final StandardTypeInfoImpl EXCEPTION_PRE_V156 = StandardTypeInfoImpl.builder()
            .setApexName("Exception")
            .setBytecodeName("System/ExceptionPreV156")
            .setNamespace(Namespaces.SYSTEM)
            .setParents(TypeInfos.EXCEPTION)
            .buildResolved();

    private VersionedTypeInfos() {
    }
}
