/*
 * Groups a declaration's modifiers and annotations and answers membership queries by type
 * equivalence. The constructor merges the plain modifiers into an insertion-ordered map keyed by
 * each type's equivalence wrapper and records repeated types as duplicates. Annotations are merged
 * only when resolve() runs, since their types are known only after they resolve. Until then,
 * assertions allow queries for modifier types only, and getDuplicates and all() require
 * resolution. Lists of modifiers and of all types are interned so equal lists share one instance.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModifierGroup implements Locatable {

    /**
     * Weak interners let equal lists share one instance while unused lists can still be collected.
     */
    private static final Interner<List<Modifier>> MODIFIERS_INTERNER = Interners.newWeakInterner();
    private static final Interner<List<ModifierOrAnnotationTypeInfo>> MODIFIER_TYPES_INTERNER = Interners.newWeakInterner();

    private final Location loc;
    private final int javaModifiers;
    private final List<Annotation> annotations;
    private final List<Modifier> modifiers;

    // keyed by type equivalence, in declaration order
    private final Map<Equivalence.Wrapper<TypeInfo>, ModifierOrAnnotation> all;
    /**
     * Built from the map's keys on the first all() call and reused afterwards.
     */
    private final Supplier<List<ModifierOrAnnotationTypeInfo>> allTypes;
    /**
     * Starts as the shared empty immutable set, which takes no additions, so resolve swaps in a
     * LinkedHashSet before the first add.
     */
    private Set<ModifierOrAnnotationTypeInfo> duplicates;
    private boolean resolved;

    ModifierGroup(ModifierGroupBuilder builder) {
        this.loc = builder.getLoc();
        this.javaModifiers = builder.getJavaModifiers();
        this.annotations = builder.getAnnotations();
        this.modifiers = MODIFIERS_INTERNER.intern(builder.getModifiers());
        this.all = new LinkedHashMap<>();
        this.duplicates = ImmutableSet.of();
        this.allTypes = Suppliers.memoize(new AllSupplier(all));
        // Plain modifiers are merged at once, and a group with no annotations counts as resolved
        // straight away.
        resolve(modifiers);
        resolved = annotations.isEmpty();
    }

    public static ModifierGroupBuilder builder() {
        return new ModifierGroupBuilder();
    }

    private void resolve(List<? extends ModifierOrAnnotation> modifierOrAnnotations) {
        for (ModifierOrAnnotation modifierOrAnnotation : modifierOrAnnotations) {
            assert modifierOrAnnotation.getType() != null;
            // preserve order and uniqueness
            if (all.containsKey(modifierOrAnnotation.getType().getEquivalenceWrapper())) {
                if (duplicates.isEmpty()) {
                    duplicates = new LinkedHashSet<>();
                }
                duplicates.add(modifierOrAnnotation.getType());
            } else {
                all.put(modifierOrAnnotation.getType().getEquivalenceWrapper(), modifierOrAnnotation);
            }
        }
    }

    public int getJavaModifiers() {
        return javaModifiers;
    }

    public boolean has(ModifierOrAnnotationTypeInfo modifier) {
        // Before annotations are merged, only plain modifier types may be queried, because
        // annotation entries are not yet in the map.
        assert assertIsResolvedForInput(modifier) : "modifier is not resolved";
        return all.containsKey(modifier.getEquivalenceWrapper());
    }

    public boolean all(ModifierOrAnnotationTypeInfo modifier1, ModifierOrAnnotationTypeInfo modifier2) {
        return has(modifier1) && has(modifier2);
    }

    public boolean some(ModifierOrAnnotationTypeInfo modifier1, ModifierOrAnnotationTypeInfo modifier2) {
        return has(modifier1) || has(modifier2);
    }

    public boolean not(ModifierOrAnnotationTypeInfo modifier) {
        return !has(modifier);
    }

    public boolean none(ModifierOrAnnotationTypeInfo modifier1, ModifierOrAnnotationTypeInfo modifier2) {
        return not(modifier1) && not(modifier2);
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public boolean isTest() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST);
    }

    public boolean isTestOrTestSetup() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST) || has(AnnotationTypeInfos.TEST_SETUP);
    }

    public ModifierGroup resolve() {
        // Annotations are merged at most once, and the group is returned for chaining.
        if (!resolved) {
            resolve(annotations);
        }
        resolved = true;
        return this;
    }

    public ModifierGroupBuilder copy() {
        // Only the location, modifiers and annotations are passed on; duplicates and resolution
        // are recomputed by the new group.
        return new ModifierGroupBuilder()
                .setLoc(loc)
                .addModifiers(modifiers)
                .addAnnotations(annotations);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("loc", loc)
                .add("javaModifiers", javaModifiers)
                .add("allModifiers", all)
                .toString();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public Set<ModifierOrAnnotationTypeInfo> getDuplicates() {
        // Duplicate annotations are recorded only during resolve(), so the set is incomplete
        // before it.
        assert resolved : "modifiers have not been resolved";
        return duplicates;
    }

    public List<ModifierOrAnnotationTypeInfo> all() {
        assert resolved : "modifiers have not been resolved";
        return allTypes.get();
    }

    public ModifierOrAnnotation get(ModifierOrAnnotationTypeInfo modifier) {
        assert assertIsResolvedForInput(modifier) : "modifier is not resolved";
        return all.get(modifier.getEquivalenceWrapper());
    }

    private boolean assertIsResolvedForInput(ModifierOrAnnotationTypeInfo modifier) {
        // Once resolved, any type may be queried. Before that, modifier types pass and standard
        // annotation types fail the assertion.
        if (resolved) {
            return true;
        }
        return modifier.accept(
                new ModifierOrAnnotationVisitor<Boolean>() {
                    @Override
                    public Boolean visit(StandardAnnotationTypeInfo type) {
                        return false;
                    }

                    @Override
                    public Boolean visit(ModifierTypeInfo type) {
                        return true;
                    }
                });
    }

    /**
     * One node per distinct type, in declaration order, with the first occurrence kept.
     */
    Collection<ModifierOrAnnotation> allNodes() {
        return all.values();
    }

    private static class AllSupplier implements Supplier<List<ModifierOrAnnotationTypeInfo>> {
        private final Map<Equivalence.Wrapper<TypeInfo>, ModifierOrAnnotation> all;

        private AllSupplier(Map<Equivalence.Wrapper<TypeInfo>, ModifierOrAnnotation> all) {
            this.all = all;
        }

        @Override
        public List<ModifierOrAnnotationTypeInfo> get() {
            // Unwraps the keys in insertion order and interns the result, so equal groups return
            // the same list instance.
            return MODIFIER_TYPES_INTERNER.intern(TypeInfoEquivalence.unwrapAll(all.keySet()));
        }
    }
}
