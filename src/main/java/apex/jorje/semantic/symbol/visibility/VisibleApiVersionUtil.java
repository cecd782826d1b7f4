/*
 * Rejects a reference to a member whose modifiers carry the Deprecated annotation when the
 * referencing type and the annotation's defining type have different namespaces. It walks the
 * member's annotations in order and returns an error result carrying the "member.deprecated" label
 * with the member name on the first match. If nothing matches, it returns an empty result.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.common.base.Result;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import java.util.Objects;

/**
 * A member marked @Deprecated may no longer be referenced from code of another namespace.
 */
public final class VisibleApiVersionUtil {
    private VisibleApiVersionUtil() {
    }

    public static Result<Void> checkApiVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, String name,
            ModifierGroup modifiers, Member.Type memberType) {
        for (Annotation annotation : modifiers.getAnnotations()) {
            TypeInfo owner = annotation.getDefiningType();
            // A null annotation type, referencing type or defining type skips that annotation.
            // Objects.equals counts two null namespaces as equal, so such a pair passes.
            if (annotation.getType() != null
                    && TypeInfoEquivalence.isEquivalent(annotation.getType(), AnnotationTypeInfos.DEPRECATED)
                    && referencingType != null && owner != null
                    && !Objects.equals(referencingType.getNamespace(), owner.getNamespace())) {
                // Returning here ends the loop, so later annotations are not examined.
                return Result.error(I18nSupport.getLabel("member.deprecated", name));
            }
        }
        return Result.empty();
    }
}
