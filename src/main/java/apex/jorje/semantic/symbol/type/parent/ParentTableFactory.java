/*
 * Builds and fills parent tables and works out which inherited interfaces a referencing type may
 * see. create() fills a StandardParentTable with the supertype before the interfaces, the order
 * its assertions require, and resolve() drives ParentTableCalculator in the same order.
 * getVersionedInterfaces() supplies the superclass interfaces used by the duplicate generic
 * interface check.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.Locations;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreMaps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ParentTableFactory {
    private ParentTableFactory() {
    }

    public static ParentTable create(TypeInfo superType) {
        return create(superType, ImmutableList.of());
    }

    public static ParentTable create(TypeInfo superType, List<TypeInfo> interfaces) {
        ParentTable table = new StandardParentTable();
        table.resolveSuperTypes(superType);
        table.resolveInterfaces(interfaces);
        return table;
    }

    public static void resolve(
            Multimap<TypeInfo, CompilationException> errors,
            SymbolResolver symbols,
            TypeInfo type) {
        ParentTableCalculator calculator = new ParentTableCalculator(errors, symbols);
        calculator.resolveSuperTypes(type);
        calculator.resolveInterfaces(type);
    }

    /**
     * Starts from all interfaces of type and drops System Iterable from a Set type when the
     * referencing code is older than V244. Then, if type records per-interface package versions
     * and the referencing type pins a version of type's package, it keeps only interfaces whose
     * recorded version is absent or not newer than that pin. For example, an interface recorded at
     * 2.0 is hidden from a referencer pinned to 1.5. Collections2.filter returns live views, so
     * both predicates run on iteration.
     */
    public static Collection<TypeInfo> getVersionedInterfaces(TypeInfo referencingType, TypeInfo type) {
        Map<String, StructuredVersion> interfaceVersions = MoreMaps.toEmptyMap(
                type.getCodeUnitDetails().getInterfacePackageVersions()
                        .get(Locations.toPair(type.getCodeUnitDetails().getLoc())));
        StructuredVersion theirVersion = referencingType.getCodeUnitDetails()
                .getReferencedPackageVersions()
                .get(type.getCodeUnitDetails().getAllPackageId());
        Collection<TypeInfo> allParentInterfaces = Collections2.filter(
                type.parents().allInterfaces(),
                interfaceType ->
                        !referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V244)
                                || !CollectionTypeInfoUtil.isSet(type)
                                || !TypeInfoEquivalence.isEquivalent(
                                        interfaceType, InternalTypeInfos.SYSTEM_ITERABLE));

        return interfaceVersions.isEmpty() || theirVersion == null
                ? allParentInterfaces
                : Collections2.filter(
                        allParentInterfaces,
                        interfaceType -> {
                            StructuredVersion ourVersion =
                                    interfaceVersions.get(interfaceType.getApexName().toLowerCase());
                            return ourVersion == null || theirVersion.compareTo(ourVersion) >= 0;
                        });
    }
}
