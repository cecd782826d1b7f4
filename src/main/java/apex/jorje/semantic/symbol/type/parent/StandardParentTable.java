/*
 * Records a type's superclass and interfaces in two phases that must run in order:
 * resolveSuperTypes once, then resolveInterfaces once, with getters asserting their phase is done.
 * resolveInterfaces merges interface sets already held by the supertype and each immediate
 * interface, so tables must be resolved parents first.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class StandardParentTable implements ParentTable {
    /**
     * One table built by emptyTable() at class initialization: both phases marked done, no
     * supertype and no interfaces.
     */
    public static final Initializer<ParentTable, TypeInfo> EMPTY =
            Initializers.ofInstance(emptyTable());

    private TypeInfo superType;
    private List<TypeInfo> immediateInterfaces;
    /**
     * Wrapped in Equivalence.Wrapper so duplicates are removed by the wrapper's equivalence rather
     * than by TypeInfo.equals.
     */
    private Set<Equivalence.Wrapper<TypeInfo>> allInterfaces;
    private boolean areSuperTypesResolved = false;
    private boolean areInterfacesResolved = false;

    /**
     * Fields start empty and both flags false, so getters fail their assertions until the resolve
     * methods run.
     */
    public StandardParentTable() {
        this.immediateInterfaces = ImmutableList.of();
        this.allInterfaces = ImmutableSet.of();
    }

    private static ParentTable emptyTable() {
        StandardParentTable parentTable = new StandardParentTable();
        parentTable.superType = null;
        parentTable.areSuperTypesResolved = true;
        parentTable.areInterfacesResolved = true;
        return parentTable;
    }

    @Override
    public TypeInfo superType() {
        assert areSuperTypesResolved : "can't get super type as super types not resolved";
        return superType;
    }

    @Override
    public List<TypeInfo> immediateInterfaces() {
        assert areInterfacesResolved : "can't get immediate interfaces as interfaces not resolved";
        return immediateInterfaces;
    }

    @Override
    public Collection<TypeInfo> allInterfaces() {
        assert areInterfacesResolved : "can't get all interfaces as interfaces not resolved";
        // Returns a view that unwraps entries on access, not a new collection.
        return Collections2.transform(allInterfaces, Equivalence.Wrapper::get);
    }

    @Override
    public Set<Equivalence.Wrapper<TypeInfo>> allEquivalentInterfaces() {
        assert areInterfacesResolved : "can't get all interfaces as interfaces not resolved";
        return allInterfaces;
    }

    @Override
    public void resolveSuperTypes(TypeInfo superType) {
        assert !areSuperTypesResolved : "super type already resolved";
        // The supertype's table must already be resolved because resolveInterfaces reads its full
        // interface set.
        assert superType == null || superType.parents().areSuperTypesResolved()
                : "superType's super types not resolved";

        this.superType = superType;
        areSuperTypesResolved = true;
    }

    @Override
    public void resolveInterfaces(List<TypeInfo> immediateInterfaces) {
        assert areSuperTypesResolved : "super type not resolved yet";
        assert !areInterfacesResolved : "interfaces are already resolved";

        // Kept as passed in; nothing here copies the list.
        this.immediateInterfaces = immediateInterfaces;

        ImmutableSet.Builder<Equivalence.Wrapper<TypeInfo>> builder = ImmutableSet.builder();
        if (superType != null) {
            builder.addAll(superType.parents().allEquivalentInterfaces());
        }
        for (TypeInfo interfaceType : immediateInterfaces) {
            assert interfaceType.parents().areInterfacesResolved()
                    : "interfaceType's interfaces not resolved";
            Set<Equivalence.Wrapper<TypeInfo>> inheritedInterfaces =
                    interfaceType.parents().allEquivalentInterfaces();
            builder.addAll(inheritedInterfaces);
            builder.add(interfaceType.getEquivalenceWrapper());
        }

        allInterfaces = builder.build();
        areInterfacesResolved = true;
    }

    @Override
    public boolean areSuperTypesResolved() {
        return areSuperTypesResolved;
    }

    @Override
    public boolean areInterfacesResolved() {
        return areInterfacesResolved;
    }

    @Override
    public boolean isResolved() {
        return areSuperTypesResolved && areInterfacesResolved;
    }

    @Override
    public String toString() {
        // The full interface set is left out of the string.
        return MoreObjects.toStringHelper(this)
                .add("superType", superType)
                .add("immediateInterfaces", immediateInterfaces)
                .toString();
    }
}
