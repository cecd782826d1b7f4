/*
 * Describes a built-in scalar type, created only through its Builder. Unlike
 * SObjectTypeInfo.builder(), builder() presets nothing, so basic type, names and members all come
 * from the returned builder.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * Built-in value types (String, Integer, Id, ...), void, null, Object and the base SObject.
 */
public class ScalarTypeInfo extends AbstractTypeInfo {

    private ScalarTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, ScalarTypeInfo> {
        @Override
        public ScalarTypeInfo build() {
            return new ScalarTypeInfo(this);
        }
    }
}
