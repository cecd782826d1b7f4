package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.List;

/**
 * A generic type: the unreified root (List<T>, whose arguments are ArgumentTypeInfos) or one
 * instantiation of it (List<Account>). Made by GenericTypeInfoFactory.
 */
public class GenericTypeInfo extends AbstractTypeInfo {
    private final TypeInfo rootType;
    private final List<TypeInfo> typeArguments;
    private final boolean queryResultList;

    GenericTypeInfo(Builder builder) {
        super(builder);
        this.rootType = builder.rootType == null ? this : builder.rootType;
        this.typeArguments = builder.typeArguments;
        this.queryResultList = builder.queryResultList;
    }

    static Builder builder() {
        return new Builder();
    }

    /** The unreified type this one instantiates; itself for a root. */
    public TypeInfo getRootType() {
        return rootType;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    /** True for the list type of a SOQL query result. */
    public boolean isQueryResultList() {
        return queryResultList;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    static class Builder extends AbstractTypeInfo.Builder<Builder, GenericTypeInfo> {
        private TypeInfo rootType;
        private List<TypeInfo> typeArguments = List.of();
        private boolean queryResultList;

        Builder setRootType(TypeInfo rootType) {
            this.rootType = rootType;
            return this;
        }

        Builder setTypeArguments(List<TypeInfo> typeArguments) {
            this.typeArguments = typeArguments;
            return this;
        }

        Builder setQueryResultList(boolean queryResultList) {
            this.queryResultList = queryResultList;
            return this;
        }

        @Override
        public GenericTypeInfo build() {
            return new GenericTypeInfo(this);
        }
    }
}
