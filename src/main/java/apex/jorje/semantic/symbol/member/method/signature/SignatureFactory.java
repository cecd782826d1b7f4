/*
 * Every overload ends in the four-argument create, which copies the parameter types into an
 * ImmutableList before building the Signature, so later changes to the caller's list never reach
 * it.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class SignatureFactory {
    private SignatureFactory() {
    }

    public static Signature create(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        return new Signature(name, definingType, returnType, ImmutableList.copyOf(parameterTypes));
    }

    /** A signature with no owner, as emitted. */
    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        // The null owner is left out of toString and never affects equality.
        return create(name, null, returnType, parameterTypes);
    }

    /** A signature without parameters. */
    public static Signature create(String name, TypeInfo returnType) {
        return create(name, null, returnType, ImmutableList.of());
    }
}
