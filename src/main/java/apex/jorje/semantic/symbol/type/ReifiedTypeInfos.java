package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableList;

/**
 * Instantiations of the generic types that the compiler itself uses.
 */
public final class ReifiedTypeInfos {
    public static final GenericTypeInfo STRING_LIST = GenericTypeInfoFactory.create(TypeInfos.LIST, ImmutableList.of(TypeInfos.STRING));

    private ReifiedTypeInfos() {
    }
}
