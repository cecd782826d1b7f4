/*
 * Decides whether code in a referencing type may use a type or a member. A type check can first
 * recurse into generic arguments, then walks outward, so a nested type is visible only if every
 * enclosing type is visible too. A member check judges the member against its defining type. Both
 * end in isVisible, which tries, in order: global, the same namespace, public or same top-level
 * type, a protected subclass, then @TestVisible.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import java.util.Objects;

/**
 * Who may see a type or member. Global is seen everywhere; public (and top-level types) within
 * the namespace; protected also from subclasses; private only inside the same top-level type, or
 * from test code when marked @TestVisible. Built-in types and their members are always visible.
 */
public final class Visibility {
    public enum ReferencedFromTestMethod {
        YES,
        NO;

        public static ReferencedFromTestMethod fromBoolean(boolean value) {
            return value ? YES : NO;
        }
    }

    public enum CheckGenericTypeArguments {
        YES,
        NO
    }

    public enum ReferencedFromATestVisibleVariable {
        YES,
        NO
    }

    /** What the caller does with a member. */
    public enum CheckType {
        CALLER_READ
    }

    private Visibility() {
    }

    public static boolean isTypeVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, TypeInfo type,
            ReferencedFromTestMethod referencedFromTestMethod, CheckGenericTypeArguments checkGenericTypeArguments) {
        // A null or unresolved type, or a missing referencing type, passes with no further checks.
        if (type == null || referencingType == null || !type.isResolved()) {
            return true;
        }
        if (checkGenericTypeArguments == CheckGenericTypeArguments.YES) {
            // Each argument is checked with the same flag, so List<Map<String, Foo>> reaches Foo;
            // one invisible argument fails the whole type.
            for (TypeInfo argument : type.getTypeArguments()) {
                if (!isTypeVisible(accessEvaluator, referencingType, argument, referencedFromTestMethod,
                        checkGenericTypeArguments)) {
                    return false;
                }
            }
        }
        // A built-in type passes only after its arguments are checked, so List<SomePrivateInner>
        // can still fail on its argument.
        if (!type.getCodeUnitDetails().isApexSourceBased()) {
            return true;
        }
        TypeInfo enclosing = type.getEnclosingType();
        // A top-level type owns itself and is public by default. A nested type's modifiers are
        // judged against its enclosing type, and then the enclosing type must be visible as well,
        // without rechecking arguments.
        return isVisible(referencingType, type, enclosing == null ? type : enclosing, type.getModifiers(),
                enclosing == null, referencedFromTestMethod)
                && (enclosing == null || isTypeVisible(accessEvaluator, referencingType, enclosing,
                        referencedFromTestMethod, CheckGenericTypeArguments.NO));
    }

    /**
     * A type reached through a variable: a type behind a @TestVisible variable is visible to test
     * code.
     */
    public static boolean isTypeVisibleInImplicitReferenceForReferenceExpressions(AccessEvaluator accessEvaluator,
            TypeInfo referencingType, TypeInfo type, ReferencedFromTestMethod referencedFromTestMethod,
            CheckGenericTypeArguments checkGenericTypeArguments,
            ReferencedFromATestVisibleVariable referencedFromATestVisibleVariable) {
        // The bypass needs both flags to be YES; if either is NO, the result falls back to
        // isTypeVisible.
        return (referencedFromTestMethod == ReferencedFromTestMethod.YES
                && referencedFromATestVisibleVariable == ReferencedFromATestVisibleVariable.YES)
                || isTypeVisible(accessEvaluator, referencingType, type, referencedFromTestMethod,
                        checkGenericTypeArguments);
    }

    public static boolean isMethodVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, MethodInfo method,
            ReferencedFromTestMethod referencedFromTestMethod) {
        // Methods and variables share the same member rule.
        return isMemberVisible(referencingType, method, referencedFromTestMethod);
    }

    public static boolean isMemberVariableVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType,
            Variable variable, ReferencedFromTestMethod referencedFromTestMethod, CheckType checkType) {
        return isMemberVisible(referencingType, variable, referencedFromTestMethod);
    }

    private static boolean isMemberVisible(TypeInfo referencingType, Member member,
            ReferencedFromTestMethod referencedFromTestMethod) {
        TypeInfo definingType = member.getDefiningType();
        // Allowed without checks when there is no referencing type, no defining type, or when the
        // defining type is built-in.
        if (referencingType == null || definingType == null || !definingType.getCodeUnitDetails().isApexSourceBased()) {
            return true;
        }
        // A member is never public by default: with no modifiers, it is visible only from the same
        // namespace and the same top-level type.
        return isVisible(referencingType, definingType, definingType, member.getModifiers(), false,
                referencedFromTestMethod);
    }

    /**
     * Whether code of referencingType sees something declared in owner with these modifiers;
     * publicByDefault for top-level types.
     */
    private static boolean isVisible(TypeInfo referencingType, TypeInfo declared, TypeInfo owner, ModifierGroup modifiers,
            boolean publicByDefault, ReferencedFromTestMethod referencedFromTestMethod) {
        // Global is checked before the namespace comparison, so it is the only way across
        // namespaces.
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return true;
        }
        // Compares against the declared type's namespace, not the owner's; two null namespaces
        // count as equal.
        if (!Objects.equals(referencingType.getNamespace(), declared.getNamespace())) {
            return false;
        }
        if (publicByDefault || modifiers.has(ModifierTypeInfos.PUBLIC) || modifiers.has(ModifierTypeInfos.WEB_SERVICE)
                || top(referencingType) == top(owner)) {
            return true;
        }
        // Protected needs a subclass relation to the owner; for example, Sub extends Base sees
        // Base's protected members, and so does an inner class of Sub.
        if (modifiers.has(ModifierTypeInfos.PROTECTED) && isSubtype(referencingType, owner)) {
            return true;
        }
        // As a last resort, @TestVisible opens access, but only to code referenced from a test
        // method.
        return referencedFromTestMethod == ReferencedFromTestMethod.YES
                && hasAnnotation(modifiers, AnnotationTypeInfos.TEST_VISIBLE);
    }

    /** Looks at resolved annotations only, so it may be asked before the group is resolved. */
    static boolean hasAnnotation(ModifierGroup modifiers, StandardAnnotationTypeInfo annotationType) {
        for (Annotation annotation : modifiers.getAnnotations()) {
            // An annotation with a null type is skipped; a match is by equivalence, not identity.
            if (annotation.getType() != null && TypeInfoEquivalence.isEquivalent(annotation.getType(), annotationType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Climbs to the outermost enclosing type; a top-level type returns itself.
     */
    private static TypeInfo top(TypeInfo type) {
        while (type.getEnclosingType() != null) {
            type = type.getEnclosingType();
        }
        return type;
    }

    private static boolean isSubtype(TypeInfo type, TypeInfo ancestor) {
        // Walks the type and its resolved superclasses, stopping where a superclass is not yet
        // resolved. At each step, the enclosing type's hierarchy is searched too, which lets inner
        // classes of a subclass count as subtypes.
        for (TypeInfo t = type; t != null; t = t.parents().areSuperTypesResolved() ? t.parents().superType() : null) {
            if (t == ancestor || (t.getEnclosingType() != null && isSubtype(t.getEnclosingType(), ancestor))) {
                return true;
            }
        }
        return false;
    }
}
