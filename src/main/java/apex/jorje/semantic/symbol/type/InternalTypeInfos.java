package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespaces;

import com.google.common.collect.ImmutableList;

/**
 * Runtime types that Apex code cannot name but the compiler compares against.
 */
public final class InternalTypeInfos {
    /** The runtime base class of Apex classes. */
    public static final InternalTypeInfo APEX_OBJECT = internal("ApexObject", BasicType.APEX_OBJECT);
    /** The runtime base class of Apex exceptions. */
    public static final InternalTypeInfo APEX_EXCEPTION = internal("ApexException", BasicType.APEX_OBJECT);
    public static final InternalTypeInfo SYSTEM_QUICK_ACTION = internal("QuickAction", BasicType.APEX_OBJECT);
    public static final InternalTypeInfo SOBJECT_AGGREGATE_RESULT = internal("AggregateResult", BasicType.SOBJECT);
    /** System.Iterable<T>, which Set implements from V244. */
    public static final InternalTypeInfo SYSTEM_ITERABLE = InternalTypeInfo.builder()
            .setTypeArguments(ImmutableList.of(ArgumentTypeInfo.create("T")))
            .setApexName("System.Iterable")
            .setBytecodeName("System/Iterable")
            .setUnitType(UnitType.INTERFACE)
            .setNamespace(Namespaces.SYSTEM)
            .buildResolved();

    private InternalTypeInfos() {
    }

    private static InternalTypeInfo internal(String name, BasicType basicType) {
        return InternalTypeInfo.builder()
                .setApexName("System." + name)
                .setBytecodeName("System/" + name)
                .setBasicType(basicType)
                .setNamespace(Namespaces.SYSTEM)
                .buildResolved();
    }
}
