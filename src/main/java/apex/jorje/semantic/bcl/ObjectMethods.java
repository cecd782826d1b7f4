/*
 * Exposes equals, hashCode and toString of the built-in Object type as memoized suppliers. Each
 * lookup runs on the first get() and its result is cached.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The methods every object has, from the built-in Object type.
 */
public final class ObjectMethods {
    public static final Supplier<MethodInfo> EQUALS_METHOD =
            objectMethod("equals", TypeInfos.BOOLEAN, ImmutableList.of(TypeInfos.OBJECT));
    public static final Supplier<MethodInfo> HASH_CODE_METHOD =
            objectMethod("hashCode", TypeInfos.INTEGER, ImmutableList.of());
    public static final Supplier<MethodInfo> TO_STRING_METHOD =
            objectMethod("toString", TypeInfos.STRING, ImmutableList.of());

    private ObjectMethods() {
    }

    private static Supplier<MethodInfo> objectMethod(String name, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        // The signature must match the one Object declares; otherwise get returns null, and that
        // null is cached too.
        return Suppliers.memoize(() -> TypeInfos.OBJECT.methods().get(SignatureFactory.create(name, returnType, parameterTypes)));
    }
}
