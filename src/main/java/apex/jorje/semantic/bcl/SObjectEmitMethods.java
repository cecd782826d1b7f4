package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.type.TypeInfo;

public final class SObjectEmitMethods {
    private SObjectEmitMethods() {
    }

    /** Marks a newly built record of the type as fully initialized. */
    public static AsmMethod initializationCompleted(TypeInfo type) {
        return AsmMethod.builder().invoke(InvocationType.VIRTUAL)
                .setDefiningTypeName(type.getBytecodeName()).setFunction("initializationCompleted").setDescriptor("()V").build();
    }
}
