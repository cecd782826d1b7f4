/*
 * Provides ModifierGroups in two ways: three constant groups for generated members, built once at
 * class load without a location, and create, which turns the parser's modifier list for a
 * declaration into semantic keywords and annotations. create sends annotations to AstNodes and
 * maps every other entry to its keyword type through the TO_TYPE match block. It then feeds both
 * lists to a ModifierGroupBuilder. The class has no other state and cannot be instantiated.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared modifier groups of generated members, and the group of a parsed declaration.
 */
public final class ModifierGroups {
    /**
     * Used as the modifiers of the exception local that CatchBlockStatement declares.
     */
    public static final ModifierGroup STATEMENT_EXECUTED = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.STATEMENT_EXECUTED)
            .build();
    /**
     * Gives the access flags ACC_PUBLIC | ACC_FINAL through getJavaModifiers.
     */
    public static final ModifierGroup GLOBAL_FINAL = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.FINAL)
            .build();
    /**
     * Gives the access flags ACC_PUBLIC | ACC_STATIC through getJavaModifiers.
     */
    public static final ModifierGroup GLOBAL_STATIC = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC)
            .build();

    private ModifierGroups() {
    }

    /**
     * The group of the keywords and annotations written on a declaration, in source order.
     */
    public static ModifierGroup create(List<apex.jorje.data.ast.Modifier> dataModifiers) {
        List<Modifier> modifiers = new ArrayList<>();
        List<Annotation> annotations = new ArrayList<>();
        // Annotations and keywords each keep their relative source order in their own list, but
        // the two lists are no longer interleaved.
        for (apex.jorje.data.ast.Modifier modifier : AstNodes.filterNotNull(dataModifiers)) {
            // Annotations must be routed away here because TO_TYPE throws IllegalArgumentException
            // on an annotation, so create never reaches that case.
            if (modifier instanceof apex.jorje.data.ast.Modifier.Annotation) {
                annotations.add(AstNodes.get().create((apex.jorje.data.ast.Modifier.Annotation) modifier));
            } else {
                // Each keyword keeps its own source location, unlike the keywords made by the
                // builder's varargs overload.
                modifiers.add(new Modifier(modifier.getLoc(), modifier.match(TO_TYPE)));
            }
        }
        // A null or empty list gives Locations.NONE, so Locations.from is only called on a
        // non-empty list.
        return ModifierGroup.builder()
                .setLoc(dataModifiers == null || dataModifiers.isEmpty() ? Locations.NONE : Locations.from(dataModifiers))
                .addModifiers(modifiers)
                .addAnnotations(annotations)
                .build();
    }

    /**
     * Static fields are initialized in declaration order, so this field is set after the three
     * constants. None of those constants calls create, so none of them sees it as null.
     */
    private static final apex.jorje.data.ast.Modifier.MatchBlock<ModifierTypeInfo> TO_TYPE =
            new apex.jorje.data.ast.Modifier.MatchBlock<ModifierTypeInfo>() {
        //@formatter:off
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.Annotation x) { throw new IllegalArgumentException("annotation"); }
        // Each keyword class maps to exactly one ModifierTypeInfo; for example, a PublicModifier
        // becomes ModifierTypeInfos.PUBLIC.
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.PublicModifier x) { return ModifierTypeInfos.PUBLIC; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.PrivateModifier x) { return ModifierTypeInfos.PRIVATE; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.ProtectedModifier x) { return ModifierTypeInfos.PROTECTED; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.AbstractModifier x) { return ModifierTypeInfos.ABSTRACT; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.FinalModifier x) { return ModifierTypeInfos.FINAL; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.GlobalModifier x) { return ModifierTypeInfos.GLOBAL; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.InheritedSharingModifier x) { return ModifierTypeInfos.INHERITED_SHARING; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.OverrideModifier x) { return ModifierTypeInfos.OVERRIDE; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.StaticModifier x) { return ModifierTypeInfos.STATIC; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.TestMethodModifier x) { return ModifierTypeInfos.TEST_METHOD; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.TransientModifier x) { return ModifierTypeInfos.TRANSIENT; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.VirtualModifier x) { return ModifierTypeInfos.VIRTUAL; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.WebServiceModifier x) { return ModifierTypeInfos.WEB_SERVICE; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.WithSharingModifier x) { return ModifierTypeInfos.WITH_SHARING; }
        @Override public ModifierTypeInfo _case(apex.jorje.data.ast.Modifier.WithoutSharingModifier x) { return ModifierTypeInfos.WITHOUT_SHARING; }
        //@formatter:on
    };
}
