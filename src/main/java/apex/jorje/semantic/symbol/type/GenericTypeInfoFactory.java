/*
 * Builds generic types in two forms. createRoot makes an unreified root whose type arguments are
 * ArgumentTypeInfo placeholders named from argumentNames. create makes an instantiation that takes
 * its basic type, namespace and modifiers from the root and builds its names from the root's plus
 * the arguments'. Its methods are given to the builder as a function of the built type, reify,
 * which rewrites each root method with the placeholders replaced through
 * ArgumentTypeInfoConverter. createQueryResultList is create on LIST with one argument, with the
 * type also marked as a SOQL result list.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Makes generic types: the roots (List<T>, Set<T>, Map<K,V>) and their instantiations, whose
 * methods are the root's with the type arguments put in (List<Account>.get returns Account).
 */
public final class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {
    }

    static GenericTypeInfo createRoot(String name, BasicType basicType, List<String> argumentNames,
            Initializer<MethodTable, TypeInfo> methods) {
        // No root type is set here, so the GenericTypeInfo constructor makes the type its own
        // root. The argument names become placeholders, e.g. [K, V] for a map root.
        return GenericTypeInfo.builder()
                .setTypeArguments(argumentNames.stream().map(ArgumentTypeInfo::create).collect(ImmutableList.toImmutableList()))
                .setApexBytecodeName(name)
                .setBasicType(basicType)
                .setNamespace(Namespaces.SYSTEM)
                .setMethods(methods)
                .buildResolved();
    }

    /** The instantiation of type's root with the given arguments, e.g. (List, [Account]) gives List<Account>. */
    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> arguments) {
        return create(type, arguments, false);
    }

    /** List<element> as the type of a SOQL query. */
    public static GenericTypeInfo createQueryResultList(TypeInfo element) {
        return create(TypeInfos.LIST, ImmutableList.of(element), true);
    }

    private static GenericTypeInfo create(TypeInfo type, List<TypeInfo> arguments, boolean queryResultList) {
        // The root is looked up through GenericTypeInfoUtil, and the new type's names, basic type,
        // namespace, modifiers and methods all derive from it.
        TypeInfo root = GenericTypeInfoUtil.getRootType(type);
        // Copying into an ImmutableList means later changes to the caller's list cannot alter the
        // type's arguments.
        List<TypeInfo> typeArguments = ImmutableList.copyOf(arguments);
        // The Apex name joins the arguments' Apex names with ", " inside angle brackets: a root
        // named Map with [String, Account] gives Map<String, Account>.
        return GenericTypeInfo.builder()
                .setRootType(root)
                .setTypeArguments(typeArguments)
                .setQueryResultList(queryResultList)
                .setApexName(root.getApexName() + "<"
                        + typeArguments.stream().map(TypeInfo::getApexName).collect(Collectors.joining(", ")) + ">")
                .setBytecodeName(TypeNameUtil.createBytecodeName(root.getBytecodeName(),
                        typeArguments.stream().map(TypeInfo::getBytecodeName).collect(Collectors.toList())))
                .setBasicType(root.getBasicType())
                .setNamespace(root.getNamespace())
                .setModifiers(root.getModifiers())
                .setMethods(reified -> reify(root, (GenericTypeInfo) reified))
                .buildResolved();
    }

    /**
     * First maps each placeholder of the root to the matching argument of reified. Then it copies
     * every root method onto reified, converting return and parameter types through that map.
     * Constructors are renamed to the instantiation's Apex name, so a constructor of List becomes
     * one named List<Account>.
     */
    private static MethodTable reify(TypeInfo root, GenericTypeInfo reified) {
        Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> arguments = ArgumentTypeInfoConverter.getResolutionMap(reified, root);
        MethodTable table = new StandardMethodTable();
        for (MethodInfo method : root.methods().all()) {
            table.addNoDuplicatesAllowed(StandardMethodInfo.builder()
                    .setDefiningType(reified)
                    .setName(method.isConstructor() ? reified.getApexName() : method.getName())
                    .setConstructor(method.isConstructor())
                    .setModifiers(method.getModifiers())
                    .setReturnType(ArgumentTypeInfoConverter.convertType(arguments, method.getReturnType()))
                    .copyParameters(ArgumentTypeInfoConverter.convertParameters(arguments, method.getParameters()))
                    .build());
        }
        // The table is resolved only after every converted method has been added, and only then
        // returned.
        table.resolve();
        return table;
    }
}
