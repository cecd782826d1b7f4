/*
 * Static helper with a private constructor, so it cannot be instantiated. Each method forwards to
 * the matching TypeRef factory, giving named alternatives to the underscore methods.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;

import java.util.List;

public final class TypeRefs {
    private TypeRefs() {
    }

    public static TypeRef newClassTypeRef(List<Identifier> names, List<TypeRef> typeArguments) {
        return TypeRef._ClassTypeRef(names, typeArguments);
    }

    public static TypeRef newJavaTypeRef(List<Identifier> names) {
        return TypeRef._JavaTypeRef(names);
    }

    public static TypeRef newArrayTypeRef(TypeRef heldType) {
        return TypeRef._ArrayTypeRef(heldType);
    }
}
