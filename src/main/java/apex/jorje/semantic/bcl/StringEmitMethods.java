package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;

import com.google.common.base.Strings;

public final class StringEmitMethods {
    private static final String STRING = "String";

    /** Joins a list of strings into one. */
    public static final AsmMethod JOIN = AsmMethod.builder().invoke(InvocationType.STATIC).setDefiningTypeName(STRING)
            .setFunction("join").setDescriptor("(Ljava/util/List;)Ljava/lang/String;").build();
    /** The string form of any value (null gives "null"). */
    public static final AsmMethod VALUE_OF = AsmMethod.builder().invoke(InvocationType.STATIC).setDefiningTypeName(STRING)
            .setFunction("valueOf").setDescriptor("(Ljava/lang/Object;)Ljava/lang/String;").build();

    private StringEmitMethods() {
    }

    /** Concatenates the count strings on top of the stack. */
    public static AsmMethod append(int count) {
        return AsmMethod.builder().invoke(InvocationType.STATIC).setDefiningTypeName(STRING).setFunction("append")
                .setDescriptor("(" + Strings.repeat("Ljava/lang/String;", count) + ")Ljava/lang/String;").build();
    }
}
