/*
 * Builds special-invocation calls to a type's no-argument constructor, naming the owner by the
 * type's erased bytecode name.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

public final class ObjectEmitMethods {
    private ObjectEmitMethods() {
    }

    /** The no-argument constructor of a type. */
    public static AsmMethod constructor(TypeInfo type) {
        return AsmMethod.builder().invoke(InvocationType.SPECIAL)
                .setDefiningTypeName(TypeEraser.eraseBytecodeName(type)).setFunction("<init>").setDescriptor("()V").build();
    }
}
