/*
 * Reports an error when a type implements a generic interface whose root type it already inherits
 * with other type arguments, e.g. a class implementing Iterable<Integer> whose superclass already
 * implements Iterable<String>. It runs only for code at V180 or later with at least one immediate
 * interface. Inherited interfaces come from the single parent of an interface, or from the
 * version-filtered interfaces of a class's superclass.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.util.Collection;

final class DuplicateGenericInterfaceCalculator {
    private DuplicateGenericInterfaceCalculator() {
    }

    public static void calculate(TypeInfo type, Multimap<TypeInfo, CompilationException> errors) {
        TypeInfo superType = type.parents().superType();
        Collection<TypeInfo> interfaces = type.parents().immediateInterfaces();

        if (!type.getCodeUnitDetails().getVersion().isGreaterThanOrEqual(Version.V180) || interfaces.isEmpty() ) {
            return;
        }

        Collection<TypeInfo> superInterfaceTypes;
        if (type.getUnitType() == UnitType.INTERFACE) {
            // For an interface, that one parent's ancestors are compared against the parent
            // itself; getOnlyElement requires exactly one entry.
            superInterfaceTypes = Iterables.getOnlyElement(interfaces).parents().allInterfaces();

        } else if (superType != null) {
            superInterfaceTypes = ParentTableFactory.getVersionedInterfaces(type, superType);

        } else {
            superInterfaceTypes = ImmutableSet.of();
        }

        for (TypeInfo superInterfaceType : superInterfaceTypes) {
            TypeInfo superRootType = GenericTypeInfoUtil.getRootType(superInterfaceType);
            for (TypeInfo myInterface : interfaces) {
                TypeInfo rootType = GenericTypeInfoUtil.getRootType(myInterface);
                // Same root type but non-equivalent full types means conflicting type arguments;
                // each such pair adds its own error under type.
                if (TypeInfoEquivalence.isEquivalent(superRootType, rootType)
                        && !TypeInfoEquivalence.isEquivalent(superInterfaceType, myInterface)) {
                    errors.put(
                            type,
                            new SemanticException(
                                    type.getCodeUnitDetails().getLoc(),
                                    I18nSupport.getLabel("generic.interface.already.implemented", rootType)));
                }
            }
        }
    }

}
