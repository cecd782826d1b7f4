package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public final class GenericTypeInfoUtil {
    private static final TypeInfoVisitor<GenericTypeInfo> AS_GENERIC = new TypeInfoVisitor.Default<GenericTypeInfo>() {
        @Override
        protected GenericTypeInfo _default(TypeInfo type) {
            return null;
        }

        @Override
        public GenericTypeInfo visit(GenericTypeInfo type) {
            return type;
        }
    };

    private GenericTypeInfoUtil() {
    }

    /** The type as a generic type, or null when it is not one. */
    public static GenericTypeInfo asGenericType(TypeInfo type) {
        return type.accept(AS_GENERIC);
    }

    /** The unreified root of a generic type (List for List<Account>); any other type itself. */
    public static TypeInfo getRootType(TypeInfo type) {
        GenericTypeInfo generic = asGenericType(type);
        return generic == null ? type : generic.getRootType();
    }
}
