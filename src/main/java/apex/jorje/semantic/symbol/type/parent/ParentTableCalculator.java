/*
 * Resolves the superclass and interfaces written on source types (extends/implements), checking
 * them. A parent type from the same compile is resolved first, so tables are always filled parents
 * first; a cycle is reported on the type that closes it and leaves that parent out.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider.SourceCodeUnitDetails;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds per-compile state: errors collected per type, and two identity sets that mark types whose
 * resolution has started. A type's superclass is always resolved before its interfaces, because
 * resolveInterfaces calls resolveSuperTypes first.
 */
final class ParentTableCalculator {
    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;
    /**
     * Keyed by identity; a type is added when its resolution starts and is never removed.
     */
    private final Set<TypeInfo> superTypesInProgress = Sets.newIdentityHashSet();
    private final Set<TypeInfo> interfacesInProgress = Sets.newIdentityHashSet();

    ParentTableCalculator(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
    }

    void resolveSuperTypes(TypeInfo type) {
        // Returns early when the table is already filled, or when the type is already in progress;
        // the second case is a cycle, and the inner call returns while the type is still
        // unresolved.
        if (type.parents().areSuperTypesResolved() || !superTypesInProgress.add(type)) {
            return;
        }
        CompilationUnit unit = getUnit(type);
        // An SObject type defaults to the base SObject as its superclass; other types get none
        // unless a class declares one.
        TypeInfo superType = type.getBasicType() == BasicType.SOBJECT ? TypeInfos.SOBJECT : null;
        if (unit instanceof CompilationUnit.ClassDeclUnit
                && ((CompilationUnit.ClassDeclUnit) unit).body.superClass.isPresent()) {
            superType = checkSuperType(type, ((CompilationUnit.ClassDeclUnit) unit).body.superClass.get());
        }
        // Filled even when checkSuperType returned null, so a type with a bad superclass ends up
        // resolved with no superclass.
        type.parents().resolveSuperTypes(superType);
    }

    private TypeInfo checkSuperType(TypeInfo type, TypeRef ref) {
        TypeInfo superType = symbols.lookupTypeInfo(type, ref);
        String error;
        // The checks run in order and the first failure wins: unresolved, not a class, neither
        // virtual nor abstract, then a cycle.
        if (!superType.isResolved()) {
            error = UnresolvedErrorCalculator.getErrors(superType).get(0);
        } else if (superType.getUnitType() != UnitType.CLASS) {
            error = I18nSupport.getLabel("invalid.super.type", superType);
        } else if (superType.getModifiers().none(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.ABSTRACT)) {
            error = I18nSupport.getLabel("non.virtual.super.type", superType);
        } else {
            // Take A extends B, B extends A. Resolving A comes here for B. B's own check calls
            // resolveSuperTypes(A), which returns early, so B finds A unresolved, gets the cycle
            // error and no superclass. Back in A, B is resolved and isAncestor(A, B) ends at B's
            // null superclass, so A keeps B.
            resolveSuperTypes(superType);
            if (superType.parents().areSuperTypesResolved() && !isAncestor(type, superType)) {
                return superType;
            }
            error = I18nSupport.getLabel("cyclic.type.hierarchy", type);
        }
        errors.put(type, new SemanticException(ref.getLoc(), error));
        return null;
    }

    void resolveInterfaces(TypeInfo type) {
        if (type.parents().areInterfacesResolved() || !interfacesInProgress.add(type)) {
            return;
        }
        // The superclass and its interfaces are filled first, so the inherited chain is complete
        // before this type's table is.
        resolveSuperTypes(type);
        TypeInfo superType = type.parents().superType();
        if (superType != null) {
            resolveInterfaces(superType);
        }
        // The interfaces accepted so far; each later reference is compared against them.
        List<TypeInfo> interfaces = new ArrayList<>();
        for (TypeRef ref : getInterfaceRefs(type)) {
            String error = null;
            TypeInfo interfaceType = symbols.lookupTypeInfo(type, ref);
            if (!interfaceType.isResolved()) {
                error = UnresolvedErrorCalculator.getErrors(interfaceType).get(0);
            } else if (interfaceType.getUnitType() != UnitType.INTERFACE) {
                error = I18nSupport.getLabel("invalid.interface", interfaceType);
            } else if (type.getUnitType() == UnitType.INTERFACE && !interfaces.isEmpty()) {
                error = I18nSupport.getLabel("interface.extends.multiple", type);
            } else if (interfaces.stream().anyMatch(i -> TypeInfoEquivalence.isEquivalent(i, interfaceType))) {
                error = I18nSupport.getLabel("duplicate.interface", interfaceType);
            } else {
                resolveInterfaces(interfaceType);
                // Rejected when the interface is still mid-resolution, meaning it leads back here,
                // or when it already has this type among its ancestors.
                if (!interfaceType.parents().areInterfacesResolved() || isAncestor(type, interfaceType)) {
                    error = I18nSupport.getLabel("cyclic.type.hierarchy", type);
                }
            }
            if (error == null) {
                interfaces.add(interfaceType);
            } else {
                // A failed reference is left out, and the remaining references are still checked.
                errors.put(type, new SemanticException(ref.getLoc(), error));
            }
        }
        type.parents().resolveInterfaces(ImmutableList.copyOf(interfaces));
        DuplicateGenericInterfaceCalculator.calculate(type, errors);
    }

    /** Whether type is parent itself or one of its (already resolved) ancestors. */
    private static boolean isAncestor(TypeInfo type, TypeInfo parent) {
        // Walks parent and its superclasses, stopping at the first whose superclass is not yet
        // resolved; each one is checked by identity and, once resolved, through its full interface
        // set.
        for (TypeInfo t = parent; t != null; t = t.parents().areSuperTypesResolved() ? t.parents().superType() : null) {
            if (t == type || (t.parents().areInterfacesResolved() && t.parents().allInterfaces().contains(type))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the details are not SourceCodeUnitDetails, such as built-in types and sources that
     * did not parse.
     */
    private static CompilationUnit getUnit(TypeInfo type) {
        return type.getCodeUnitDetails() instanceof SourceCodeUnitDetails
                ? ((SourceCodeUnitDetails) type.getCodeUnitDetails()).getUnit()
                : null;
    }

    /**
     * A class lists the interfaces it implements and an interface lists those it extends; any
     * other unit has none.
     */
    private static List<TypeRef> getInterfaceRefs(TypeInfo type) {
        CompilationUnit unit = getUnit(type);
        if (unit instanceof CompilationUnit.ClassDeclUnit) {
            return ((CompilationUnit.ClassDeclUnit) unit).body.interfaces;
        }
        if (unit instanceof CompilationUnit.InterfaceDeclUnit) {
            return ((CompilationUnit.InterfaceDeclUnit) unit).body.superInterfaces;
        }
        return ImmutableList.of();
    }
}
