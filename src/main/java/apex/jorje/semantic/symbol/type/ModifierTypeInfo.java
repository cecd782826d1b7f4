/*
 * Represents one modifier keyword as a resolved type whose basic type is MODIFIER, with an empty
 * modifier group of its own and a ModifierRuleGroup listing the declaration kinds it may appear
 * on. Every annotation-only question gets a constant answer: no properties, never visible in
 * bytecode, and no forced string emission. It dispatches to both kinds of visitor, the
 * modifier-or-annotation visitor and the general type visitor.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.ModifierRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A modifier keyword such as public or static.
 */
public class ModifierTypeInfo extends AbstractTypeInfo implements ModifierOrAnnotationTypeInfo {
    private final ModifierRuleGroup ruleGroup;

    private ModifierTypeInfo(Builder builder) {
        super(builder);
        this.ruleGroup = builder.ruleGroup;
    }

    /** A keyword allowed on the given kinds of declaration. */
    static ModifierTypeInfo create(String name, AnnotationContext.Kind first, AnnotationContext.Kind... rest) {
        Builder builder = new Builder();
        // The rule group takes the bare keyword as its name, with no @ prefix. It is set on the
        // builder before buildResolved so that the constructor can copy it.
        builder.ruleGroup = ModifierRuleGroup.allowedOn(name, first, rest);
        return builder.setApexBytecodeName(name)
                .setBasicType(BasicType.MODIFIER)
                .setModifiers(ModifierGroup.builder().build())
                .buildResolved();
    }

    @Override
    public ModifierRuleGroup getRuleGroup() {
        return ruleGroup;
    }

    @Override
    public Map<String, AnnotationProperty> getProperties() {
        // Returns an empty immutable map, so no keyword ever reports any properties and callers
        // cannot add to it.
        return ImmutableMap.of();
    }

    @Override
    public boolean isBytecodeVisible() {
        return false;
    }

    @Override
    public boolean shouldForceEmitAnnotationString() {
        return false;
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, ModifierTypeInfo> {
        private ModifierRuleGroup ruleGroup;

        @Override
        public ModifierTypeInfo build() {
            return new ModifierTypeInfo(this);
        }
    }
}
