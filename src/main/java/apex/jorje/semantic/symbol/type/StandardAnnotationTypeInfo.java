/*
 * Describes an annotation type with its rule group and named properties, built only by create
 * through the private Builder. create fills the properties first, then the common fields, and
 * marks the type UnitType.ANNOTATION, or UnitType.UNRESOLVED when it is not resolved. Whether the
 * annotation reaches bytecode follows isResolved, and a property named value forces the annotation
 * string to be emitted.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.ModifierRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.TreeMap;

/**
 * An annotation such as @IsTest, with its properties.
 */
public class StandardAnnotationTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final ModifierRuleGroup ruleGroup;
    private final Map<String, AnnotationProperty> properties;

    private StandardAnnotationTypeInfo(Builder builder) {
        super(builder);
        this.ruleGroup = builder.ruleGroup;
        this.properties = builder.properties;
    }

    /** resolved: false only for the placeholder of an unknown annotation. */
    static StandardAnnotationTypeInfo create(String name, boolean resolved, ModifierRuleGroup ruleGroup,
            AnnotationProperty... properties) {
        Builder builder = new Builder();
        builder.ruleGroup = ruleGroup;
        // The TreeMap keeps one property per name ignoring case, with the last one given winning,
        // in case-insensitive order; ImmutableMap.copyOf keeps that order but then looks names up
        // by exact string.
        Map<String, AnnotationProperty> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (AnnotationProperty property : properties) {
            byName.put(property.getName(), property);
        }
        builder.properties = ImmutableMap.copyOf(byName);
        // Every annotation gets an empty modifier group and BasicType.ANNOTATION, whatever
        // resolved says.
        return builder.setApexBytecodeName(name)
                .setResolved(resolved)
                .setBasicType(BasicType.ANNOTATION)
                .setUnitType(resolved ? UnitType.ANNOTATION : UnitType.UNRESOLVED)
                .setModifiers(ModifierGroup.builder().build())
                .buildResolved();
    }

    @Override
    public ModifierRuleGroup getRuleGroup() {
        return ruleGroup;
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        return properties;
    }

    @Override
    public boolean isBytecodeVisible() {
        // An annotation created with resolved false, such as the unknown-annotation placeholder,
        // is not bytecode-visible.
        return isResolved();
    }

    @Override
    public boolean shouldForceEmitAnnotationString() {
        // This is an exact-case key lookup, so a property named Value would not match.
        return properties.containsKey("value");
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, StandardAnnotationTypeInfo> {
        private ModifierRuleGroup ruleGroup;
        private Map<String, AnnotationProperty> properties;

        @Override
        public StandardAnnotationTypeInfo build() {
            return new StandardAnnotationTypeInfo(this);
        }
    }
}
