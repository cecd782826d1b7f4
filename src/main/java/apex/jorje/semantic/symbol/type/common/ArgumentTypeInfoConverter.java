package apex.jorje.semantic.symbol.type.common;

import apex.common.base.MoreStrings;
import apex.common.collect.MoreIterables;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Replaces generic placeholder argument types inside types and parameters, either with Object or
 * with a supplied mapping.
 */
public class ArgumentTypeInfoConverter {

    /**
     * Creates new parameters with argument types replaced with Object.
     */
    public static List<Parameter> convertParameters(List<Parameter> parameters) {
        // Each parameter is rebuilt so that only its type changes; the defining type, name and
        // modifiers are carried over.
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(Parameter.builder()
                .setDefiningType(parameter.getDefiningType())
                .setType(convertType(parameter.getType()))
                .setName(parameter.getName())
                .setModifiers(parameter.getModifierInfo())
                .build());
        }

        return builder.build();
    }

    /**
     * Creates new parameters with argument types using convertType.
     */
    public static List<Parameter> convertParameters(Map<Equivalence.Wrapper<TypeInfo>, TypeInfo>oldTypeToNewType, List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(Parameter.builder()
                .setDefiningType(parameter.getDefiningType())
                .setType(convertType(oldTypeToNewType, parameter.getType()))
                .setName(parameter.getName())
                .setModifiers(parameter.getModifierInfo())
                .build());
        }

        return builder.build();
    }

    /**
     * {@link #convertTypeWithPeelingIfNecessary(Map, TypeInfo, Optional)} with a targetType of an empty optional
     */
    public static TypeInfo convertType(Map<Equivalence.Wrapper<TypeInfo>, TypeInfo>oldTypeToNewType, TypeInfo rootUnReifiedType) {
        // With no target type, only the root type itself can trigger the query-result-list
        // rebuild.
        return convertTypeWithPeelingIfNecessary(oldTypeToNewType, rootUnReifiedType, Optional.empty());
    }

    /**
     * Converts the rootUnReifiedType using the provided mapping.
     * <p>
     * <b>also</b>:
     * if the root type or the target type is a <code>QueryResultList</code> and the root type is a list
     * (other than the system list iterator), the result is a <code>QueryResultList</code> of the converted
     * element type.
     * @return A new root type with converted arguments
     */
    public static TypeInfo convertTypeWithPeelingIfNecessary(Map<Equivalence.Wrapper<TypeInfo>, TypeInfo>oldTypeToNewType,
                                                             TypeInfo rootUnReifiedType, Optional<TypeInfo> targetType) {

        // The visitor recurses through generic type arguments; non-generic, non-argument types are
        // returned unchanged.
        return rootUnReifiedType.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            private boolean isQueryResultRootOrTargetType(GenericTypeInfo rootUnreifiedType, Optional<TypeInfo> targetType) {
                boolean isTargetTypeQueryResultList = targetType
                    .map(x -> GenericTypeInfoUtil.asGenericType(x).isQueryResultList())
                    .orElse(false);

                // The system list iterator is excluded even when it is a list, so it keeps its own
                // type instead of becoming a query result list.
                return (rootUnreifiedType.isQueryResultList() || isTargetTypeQueryResultList) &&
                    CollectionTypeInfoUtil.isList(rootUnreifiedType)
                    && !TypeInfoEquivalence.isEquivalent(rootUnreifiedType, WrapperTypeInfos.SYSTEM_LIST_ITERATOR);
            }

            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                if (isQueryResultRootOrTargetType(type, targetType)) {
                    // rebuild as a query result list of the converted element type
                    return GenericTypeInfoFactory.createQueryResultList(convertType(oldTypeToNewType,
                        MoreIterables.getOnlyElement(type.getTypeArguments())));
                }
                final List<TypeInfo> transformedArgumentTypes = new ArrayList<>(type.getTypeArguments().size());
                for (TypeInfo argumentType : type.getTypeArguments()) {
                    transformedArgumentTypes.add(convertType(oldTypeToNewType, argumentType));
                }
                return GenericTypeInfoFactory.create(type, transformedArgumentTypes);
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                // Every placeholder reached must have a mapping; a missing one throws and lists
                // the known placeholder names to help find the mismatch.
                if (oldTypeToNewType.containsKey(type.getEquivalenceWrapper())) {
                    return oldTypeToNewType.get(type.getEquivalenceWrapper());
                } else {
                    throw new IllegalArgumentException("Could not convert type " + type + ". No Mapping found. Known types are: " +
                        TypeInfoEquivalence.unwrapAll(oldTypeToNewType.keySet()).stream().map(TypeInfo.TO_APEX_NAME)
                            .collect(MoreStrings.ON_COMMA_AND_SPACE_ENCLOSING_CURLY_BRACES));
                }
            }
        });
    }

    /**
     * Returns a new TypeInfo replacing ArgumentTypeInfo with Object.
     */
    public static TypeInfo convertType(TypeInfo type) {
        return type.accept(CONVERT);
    }

    private static final TypeInfoVisitor.Default<TypeInfo> CONVERT = new TypeInfoVisitor.Default<TypeInfo>() {
        @Override
        protected TypeInfo _default(TypeInfo type) {
            return type;
        }

        @Override
        public TypeInfo visit(GenericTypeInfo type) {
            final List<TypeInfo> transformedArgumentTypes = new ArrayList<>();
            for (TypeInfo argumentType : type.getTypeArguments()) {
                transformedArgumentTypes.add(convertType(argumentType));
            }
            return GenericTypeInfoFactory.create(type, transformedArgumentTypes);
        }

        @Override
        public TypeInfo visit(ArgumentTypeInfo type) {
            // Every placeholder becomes Object, at any depth inside generic types.
            return TypeInfos.OBJECT;
        }
    };

    /**
     * Creates a map from (ArgumentTypeInfo, TypeInfo) pairs obtained by pairing the type arguments of both types.
     *
     * This assumes the placeholder type to contain only ArgumentTypeInfo.
     *
     * ex)
     * ResultType: Map<K, L>
     * Placeholder: Map<ArgumentTypeInfo#U, ArgumentTypeInfo#V>
     *
     * Returns:
     * { U=K, V=L }
     *
     * @param targetType the actual type (ex: Map<K, L>)
     * @param rootUnreifiedType the root type which contains the given parameterized type (ex: Map<U, V>)
     * @return map of ArgumentType Mappings
     */
    public static Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> getResolutionMap(GenericTypeInfo targetType,
                                                                                TypeInfo rootUnreifiedType) {

        final ImmutableMap.Builder<Equivalence.Wrapper<TypeInfo>, TypeInfo> builder = ImmutableMap.builder();
        final Set<Equivalence.Wrapper<TypeInfo>> duplicates = new HashSet<>();
        // Pairs placeholders with actual arguments by position. For root Map<U, V> and target
        // Map<K, L> this gives U=K and V=L.
        for (Pair<TypeInfo, TypeInfo> pair : EqualPairIterator.iterable(rootUnreifiedType.getTypeArguments(), targetType.getTypeArguments())) {
            TypeInfo argumentType = pair.getLeft();
            // Fails fast if the root's arguments are not all placeholders.
            argumentType.accept(CHECK_ARGUMENT_TYPE_INFO);
            Equivalence.Wrapper<TypeInfo> wrapperType = argumentType.getEquivalenceWrapper();

            // keep only the first mapping for each placeholder type
            if (duplicates.add(wrapperType)) {
                builder.put(wrapperType, pair.getRight());
            }
        }
        return builder.build();
    }

    private static final TypeInfoVisitor<Void> CHECK_ARGUMENT_TYPE_INFO = new TypeInfoVisitor.Default<Void>() {
        @Override
        protected Void _default(TypeInfo type) {
            throw new IllegalArgumentException("The placeholder type must only contain " + ArgumentTypeInfo.class.getSimpleName()
                + " but found a type of class: " + type.getClass().getSimpleName());
        }

        @Override
        public Void visit(ArgumentTypeInfo type) {
            return null;
        }
    };
}
