package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.ModifierRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import java.util.Map;

/**
 * The type of a modifier keyword or of an annotation.
 */
public interface ModifierOrAnnotationTypeInfo extends TypeInfo {
    /** Where it may be written and the extra checks it makes there. */
    ModifierRuleGroup getRuleGroup();

    /** The properties an annotation takes, by name (case-insensitive); empty for keywords. */
    Map<String, AnnotationProperty> getProperties();

    /** Whether it is written to the class file as an annotation. */
    boolean isBytecodeVisible();

    /** Whether an annotation with a bare string argument is still emitted. */
    boolean shouldForceEmitAnnotationString();

    <T> T accept(ModifierOrAnnotationVisitor<T> visitor);
}
