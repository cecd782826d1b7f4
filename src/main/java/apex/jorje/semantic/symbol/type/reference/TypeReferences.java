/*
 * Creates the two TypeReference kinds: one wrapping a known type, whose resolve ignores its
 * arguments, and one holding a written TypeRef, which resolve looks up through the SymbolResolver
 * and keeps in a field.
 */
package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

import com.google.common.base.MoreObjects;

public final class TypeReferences {
    private TypeReferences() {
    }

    public static TypeReference createResolved(TypeInfo type) {
        return new TypeReference() {
            @Override
            public TypeInfo get() {
                return type;
            }

            @Override
            public TypeRef getRef() {
                return null;
            }

            @Override
            public TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType) {
                return type;
            }

            @Override
            public String toString() {
                return String.valueOf(type);
            }
        };
    }

    public static TypeReference createResolvable(TypeRef ref) {
        return new TypeReference() {
            private TypeInfo type;

            @Override
            public TypeInfo get() {
                // Before resolve, returns UnresolvedTypeInfoFactory.get() rather than null.
                return MoreObjects.firstNonNull(type, UnresolvedTypeInfoFactory.get());
            }

            @Override
            public TypeRef getRef() {
                return ref;
            }

            @Override
            public TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType) {
                // The lookup happens only on the first call; later calls return the kept type,
                // even when given a different resolver or defining type.
                if (type == null) {
                    type = symbols.lookupTypeInfo(definingType, ref);
                }
                return type;
            }

            @Override
            public String toString() {
                // Prints the written reference until the type is resolved.
                return type != null ? type.toString() : String.valueOf(ref);
            }
        };
    }
}
