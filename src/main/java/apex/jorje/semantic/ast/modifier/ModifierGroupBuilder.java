/*
 * Collects one declaration's modifier keywords and annotations in two mutable lists through
 * chained setters, then passes itself to the ModifierGroup constructor in build, which reads the
 * builder back through the package-private getters. The varargs addModifiers stamps each new
 * Modifier with the location current at that moment. setLoc must therefore come first, or those
 * keywords keep Locations.NONE. Keywords and annotations keep the order in which they are added,
 * and duplicates are kept too. getJavaModifiers folds the keywords into JVM access flags.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the modifiers and annotations of one declaration for a ModifierGroup.
 */
public class ModifierGroupBuilder {
    /**
     * Stays Locations.NONE when setLoc is never called, as for the shared constant groups in
     * ModifierGroups.
     */
    private Location loc = Locations.NONE;
    private final List<Modifier> modifiers = new ArrayList<>();
    private final List<Annotation> annotations = new ArrayList<>();

    public ModifierGroupBuilder setLoc(Location loc) {
        this.loc = loc;
        return this;
    }

    public ModifierGroupBuilder addModifiers(List<Modifier> modifiers) {
        this.modifiers.addAll(modifiers);
        return this;
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo... types) {
        for (ModifierTypeInfo type : types) {
            // Uses loc as it stands at this call, so keywords added before setLoc keep the earlier
            // location.
            modifiers.add(new Modifier(loc, type));
        }
        return this;
    }

    public ModifierGroupBuilder addAnnotations(List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        return this;
    }

    public ModifierGroup build() {
        return new ModifierGroup(this);
    }

    Location getLoc() {
        return loc;
    }

    List<Modifier> getModifiers() {
        // Returns an immutable copy, so adding to the builder after build does not change a group
        // already built.
        return ImmutableList.copyOf(modifiers);
    }

    List<Annotation> getAnnotations() {
        return ImmutableList.copyOf(annotations);
    }

    /**
     * The JVM access flags of the keywords; global and public both make a public member.
     */
    int getJavaModifiers() {
        // Each keyword matches at most one branch of the else-if chain. For global and static the
        // result is ACC_PUBLIC | ACC_STATIC, that is 0x0001 | 0x0008 = 0x0009. Keywords with no
        // branch, such as override, virtual or the sharing keywords, add no flag.
        int flags = 0;
        for (Modifier modifier : modifiers) {
            ModifierOrAnnotationTypeInfo type = modifier.getType();
            if (is(type, ModifierTypeInfos.PUBLIC) || is(type, ModifierTypeInfos.GLOBAL)) {
                flags |= Opcodes.ACC_PUBLIC;
            } else if (is(type, ModifierTypeInfos.PRIVATE)) {
                flags |= Opcodes.ACC_PRIVATE;
            } else if (is(type, ModifierTypeInfos.PROTECTED)) {
                flags |= Opcodes.ACC_PROTECTED;
            } else if (is(type, ModifierTypeInfos.STATIC)) {
                flags |= Opcodes.ACC_STATIC;
            } else if (is(type, ModifierTypeInfos.FINAL)) {
                flags |= Opcodes.ACC_FINAL;
            } else if (is(type, ModifierTypeInfos.ABSTRACT)) {
                flags |= Opcodes.ACC_ABSTRACT;
            } else if (is(type, ModifierTypeInfos.TRANSIENT)) {
                flags |= Opcodes.ACC_TRANSIENT;
            } else if (is(type, ModifierTypeInfos.BRIDGE)) {
                flags |= Opcodes.ACC_BRIDGE;
            }
        }
        return flags;
    }

    /**
     * Compares with TypeInfoEquivalence rather than by reference.
     */
    private static boolean is(ModifierOrAnnotationTypeInfo type, ModifierTypeInfo modifier) {
        return TypeInfoEquivalence.isEquivalent(type, modifier);
    }
}
