/*
 * Pairs a standard type with the Java class it wraps. builder(Class) fixes the class in a Builder
 * that otherwise takes the usual AbstractTypeInfo settings, build() hands that builder to the
 * private constructor, and getJavaType returns the class later.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A standard type that wraps a Java class under an Apex name.
 */
public class WrapperTypeInfo extends AbstractTypeInfo implements StandardTypeInfo {
    private final Class<?> javaType;

    private WrapperTypeInfo(Builder builder) {
        super(builder);
        this.javaType = builder.javaType;
    }

    public static Builder builder(Class<?> javaType) {
        return new Builder(javaType);
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, WrapperTypeInfo> {
        /**
         * Final and set only in the private constructor, so the wrapped class is chosen once, when
         * builder(Class) is called; no setter changes it.
         */
        private final Class<?> javaType;

        private Builder(Class<?> javaType) {
            this.javaType = javaType;
        }

        @Override
        public WrapperTypeInfo build() {
            return new WrapperTypeInfo(this);
        }
    }
}
