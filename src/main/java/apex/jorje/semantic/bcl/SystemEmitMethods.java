package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;

/**
 * Runtime helpers of the System class.
 */
public final class SystemEmitMethods {
    private static final String SYSTEM = "System/System";

    /** Fails when a final member that already holds a value is assigned again. */
    public static final AsmMethod CHECK_FINAL = AsmMethod.builder().invoke(InvocationType.STATIC)
            .setDefiningTypeName(SYSTEM).setFunction("checkFinal").setDescriptor("(Ljava/lang/Object;)V").build();
    /** Throws the null pointer exception of a dereferenced null. */
    public static final AsmMethod THROW_NPE = AsmMethod.builder().invoke(InvocationType.STATIC)
            .setDefiningTypeName(SYSTEM).setFunction("throwNullPointerException").setDescriptor("()V").build();

    private SystemEmitMethods() {
    }
}
