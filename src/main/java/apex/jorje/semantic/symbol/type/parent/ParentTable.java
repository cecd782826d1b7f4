package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Equivalence;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The superclass and interfaces of a type, filled in two phases (super types, then interfaces).
 */
public interface ParentTable {
    TypeInfo superType();

    List<TypeInfo> immediateInterfaces();

    Collection<TypeInfo> allInterfaces();

    Set<Equivalence.Wrapper<TypeInfo>> allEquivalentInterfaces();

    void resolveSuperTypes(TypeInfo superType);

    void resolveInterfaces(List<TypeInfo> immediateInterfaces);

    boolean areSuperTypesResolved();

    boolean areInterfacesResolved();

    boolean isResolved();
}
