package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

public final class ListEmitMethods {
    private static final String LIST = "List";

    /** The single record of a query result list (an error when there is not exactly one). */
    public static final AsmMethod GET_FIRST_SOBJECT_BYTECODE = AsmMethod.builder().invoke(InvocationType.STATIC)
            .setDefiningTypeName(LIST).setFunction("getFirstSObject")
            .setDescriptor("(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;").build();
    /** Like GET_FIRST_SOBJECT_BYTECODE, but null for an empty list (safe navigation). */
    public static final AsmMethod GET_FIRST_SOBJECT_OR_NULL_BYTECODE = AsmMethod.builder().invoke(InvocationType.STATIC)
            .setDefiningTypeName(LIST).setFunction("getFirstSObjectOrNull")
            .setDescriptor("(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;").build();
    /** Null for a null or empty query result, else the value, for the ?? operator. */
    public static final AsmMethod IS_NULLISH_FOR_NCO = AsmMethod.builder().invoke(InvocationType.STATIC)
            .setDefiningTypeName(LIST).setFunction("isNullishForNco")
            .setDescriptor("(Ljava/lang/Object;)Ljava/lang/Object;").build();

    private ListEmitMethods() {
    }

    /** add(element) of a collection type, leaving nothing on the stack. */
    public static AsmMethod addNoReturn(TypeInfo type) {
        return AsmMethod.builder().invoke(InvocationType.VIRTUAL)
                .setDefiningTypeName(TypeEraser.eraseBytecodeName(type)).setFunction("add")
                .setDescriptor("(Ljava/lang/Object;)V").build();
    }
}
