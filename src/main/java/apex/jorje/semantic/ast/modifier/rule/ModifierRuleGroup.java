package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The rules of one modifier or annotation: the kinds of declaration it may be written on, and the
 * extra checks it makes there (e.g. RemoteActionContextRule).
 */
public final class ModifierRuleGroup {
    private final String name;
    private final Set<AnnotationContext.Kind> allowed;
    private final List<AnnotationContextRule> rules;

    private ModifierRuleGroup(String name, Set<AnnotationContext.Kind> allowed, List<AnnotationContextRule> rules) {
        this.name = name;
        this.allowed = allowed;
        this.rules = rules;
    }

    /**
     * The group of the modifier or annotation called name, allowed on the given kinds only.
     */
    public static ModifierRuleGroup allowedOn(String name, AnnotationContext.Kind first, AnnotationContext.Kind... rest) {
        return new ModifierRuleGroup(name, Sets.immutableEnumSet(EnumSet.of(first, rest)), ImmutableList.of());
    }

    public ModifierRuleGroup withRules(AnnotationContextRule... rules) {
        return new ModifierRuleGroup(name, allowed, ImmutableList.<AnnotationContextRule>builder()
                .addAll(this.rules).add(rules).build());
    }

    public void validate(AnnotationContext context) {
        if (!allowed.contains(context.getKind())) {
            context.addNodeError(I18nSupport.getLabel("modifier.not.allowed", name, context.getKind().name().toLowerCase()));
            return;
        }
        for (AnnotationContextRule rule : rules) {
            context.accept(rule);
        }
    }
}
