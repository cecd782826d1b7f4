/*
 * Holds one prebuilt description of a static call to System/Trigger.getInstance, which takes no
 * arguments and returns a System/Trigger; the class cannot be instantiated.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;

public final class TriggerEmitMethods {
    /** The running trigger's context (Trigger.new, Trigger.old, ...). */
    public static final AsmMethod GET_TRIGGER_INSTANCE = AsmMethod.builder().invoke(InvocationType.STATIC)
            .setDefiningTypeName("System/Trigger").setFunction("getInstance").setDescriptor("()LSystem/Trigger;").build();

    private TriggerEmitMethods() {
    }
}
