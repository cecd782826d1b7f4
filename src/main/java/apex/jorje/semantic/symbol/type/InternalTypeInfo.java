/*
 * Models a runtime type the compiler refers to, adding a list of type arguments to the data
 * AbstractTypeInfo holds. The public Builder lets other classes set its names, unit type and
 * arguments before buildResolved.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

/**
 * A type of the runtime that Apex code cannot name but that the compiler refers to.
 */
public class InternalTypeInfo extends AbstractTypeInfo {
    private final List<TypeInfo> typeArguments;

    private InternalTypeInfo(Builder builder) {
        super(builder);
        this.typeArguments = builder.typeArguments;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, InternalTypeInfo> {
        /**
         * Defaults to an empty immutable list, so a type built without setTypeArguments reports no
         * arguments instead of null.
         */
        private List<TypeInfo> typeArguments = List.of();

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            this.typeArguments = typeArguments;
            return this;
        }

        @Override
        public InternalTypeInfo build() {
            return new InternalTypeInfo(this);
        }
    }
}
