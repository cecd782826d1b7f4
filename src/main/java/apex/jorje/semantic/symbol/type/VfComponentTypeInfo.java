/*
 * Represents a Visualforce component type created through its Builder: build() passes the builder
 * to AbstractTypeInfo's constructor, and accept sends the type to the visitor's
 * VfComponentTypeInfo overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A Visualforce component type (Component.ns.name).
 */
public class VfComponentTypeInfo extends AbstractTypeInfo {

    private VfComponentTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, VfComponentTypeInfo> {
        @Override
        public VfComponentTypeInfo build() {
            return new VfComponentTypeInfo(this);
        }
    }
}
