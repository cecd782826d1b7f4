/*
 * Wraps a Java Class as a type whose names come from that class through setNameViaClass. The
 * constructor and Builder are private, so create is the only way to build one.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A type backed directly by a Java class.
 */
public class JavaTypeInfo extends AbstractTypeInfo {
    private final Class<?> javaType;

    private JavaTypeInfo(Builder builder) {
        super(builder);
        this.javaType = builder.javaType;
    }

    public static JavaTypeInfo create(Class<?> javaType) {
        Builder builder = new Builder(javaType);
        return builder.setNameViaClass(javaType).buildResolved();
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, JavaTypeInfo> {
        /**
         * The class is fixed when the Builder is constructed, before setNameViaClass runs, and is
         * handed unchanged to the type.
         */
        private final Class<?> javaType;

        private Builder(Class<?> javaType) {
            this.javaType = javaType;
        }

        @Override
        public JavaTypeInfo build() {
            return new JavaTypeInfo(this);
        }
    }
}
