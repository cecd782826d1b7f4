package apex.jorje.semantic.ast.compilation;

import apex.common.base.Result;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.VirtualMethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibilityUtil;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

/**
 * Static utility with no instances; all state lives in the TypeInfo method tables it fills.
 */
public class VirtualMethodsCreator {
    private VirtualMethodsCreator() {
    }

    /**
     * Handles the creation of the final, flattened table of virtual methods for a type.
     * <p>
     * This step resolves the virtual methods from the super type (creating them first if needed)
     * and 'flattens' them into the current type's virtual method table, then adds the current
     * type's own methods on top, reporting override errors along the way.
     * <p>
     * When the super type is not visible, the virtual methods of Object are used instead. This
     * effectively implements a flattened class hierarchy of virtual methods.
     */
    public static void create(Multimap<TypeInfo, CompilationException> errorsMap,
                              SymbolResolver symbols,
                              TypeInfo type) {
        // This table is filled in place and marked resolved only at the end, so a second call for
        // the same type returns at the check below.
        MethodTable virtualMethods = type.virtualMethods();

        if (virtualMethods.isResolved()) {
            return;
        }

        // The super type is used only when parents are resolved, non-null and visible from this
        // type; otherwise Object's virtual methods form the base.
        boolean hasVisibleSuperType
                = type.parents().isResolved() && type.parents().superType() != null
                && Visibility.isTypeVisible(symbols.getAccessEvaluator(), type, type.parents().superType(),
                Visibility.ReferencedFromTestMethod.NO, Visibility.CheckGenericTypeArguments.YES);

        TypeInfo superType;

        if (hasVisibleSuperType) {
            // Get the parents virtual methods.
            superType = type.parents().superType();
            // The parent is resolved first, so its table already holds its own ancestors' methods
            // and one pass over it flattens the whole chain.
            if (!superType.virtualMethods().isResolved()) {
                // If the virtualMethods have not been created for the parent type, create now.
                create(errorsMap, symbols, superType);
            }
        } else {
            superType = TypeInfos.OBJECT;
        }

        // Add remaining inheritable methods from super type
        for (MethodInfo method : superType.virtualMethods().getInstance()) {
            // Inherited entries go in without duplicates. A clash is recorded against this type at
            // the inherited method's location, and the loop goes on.
            Result<Void> result = virtualMethods.addNoDuplicatesAllowed(VirtualMethodInfo.create(method));
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }

        // We need to remove any clone methods
        if (type.parents().isResolved() && type.parents().superType() != null) {
            // This runs whenever a super type exists, even when it failed the visibility check
            // above and Object was flattened instead.
            virtualMethods.remove(
                    SignatureFactory.create("clone", type.parents().superType()));
        }

        // Override checks against the parent only apply to apex source based types.
        boolean isApexSourceBased = type.getCodeUnitDetails().isApexSourceBased();

        // Now check for new declarations.
        for (MethodInfo method : type.methods().getInstance()) {

            // These removals must come before the parent lookup. Once an inherited equals,
            // hashCode or toString is dropped, the new declaration finds no parent and is added as
            // a fresh entry.
            removeObjectEqualsIfNecessary(virtualMethods, method);
            removeObjectHashCodeIfNecessary(virtualMethods, method);
            removeExceptionToStringIfNecessary(virtualMethods, method);

            MethodInfo parent = virtualMethods.get(method.getSignature());

            // Non-source types never count as overriding. Any method of theirs marked override is
            // therefore reported by the else branch below.
            boolean isVisible
                    = isApexSourceBased
                    && parent != null
                    && Visibility.isMethodVisible(symbols.getAccessEvaluator(), method.getDefiningType(), parent,
                    Visibility.ReferencedFromTestMethod.NO);

            // Parents with SPECIAL invocation skip every override check but still lend their
            // canonical name below.
            if (isVisible && !isSpecial(parent)) {

                boolean isNotMocked = !type.getCodeUnitDetails().isMocked();

                // Methods can only be overridden if they've been set virtual
                // or abstract. Mocked types skip this check.
                if (isNotMocked && parent.getModifiers().none(ModifierTypeInfos.VIRTUAL,
                        ModifierTypeInfos.ABSTRACT)) {
                    errorsMap.put(type, new SemanticException(
                            method.getLoc(),
                            I18nSupport.getLabel("non.virtual.methods.cannot.override",
                                    method.getSignature())));
                    // Each failed check records one error and skips the add. The parent entry
                    // stays in the table, and a method never gets more than one override error.
                    continue;
                }

                // Numerous checks on overriding flags.
                boolean overrideIsRequired
                        = overrideIsRequired(parent) && type.getUnitType() != UnitType.INTERFACE;

                // Interface members and mocked types are exempt from the override-keyword,
                // visibility and API-version checks.
                if (isNotMocked && overrideIsRequired) {
                    if (method.getModifiers().not(ModifierTypeInfos.OVERRIDE)) {
                        errorsMap.put(type,
                                new SemanticException(
                                        method.getLoc(),
                                        I18nSupport.getLabel("methods.must.override",
                                                method.getSignature())));
                        continue;
                    }

                    // Checked only after the override keyword is confirmed, so a missing keyword
                    // hides a visibility error.
                    if (VisibilityUtil.isLowerForOverride(
                            parent.getModifiers(), method.getModifiers())) {
                        errorsMap.put(type, new SemanticException(
                                method.getLoc(),
                                I18nSupport.getLabel(
                                        "cannot.reduce.method.visibility.override",
                                        method.getSignature())));
                        continue;
                    }

                    // check that the overridden method is visible in the API version
                    Result<Void> isVisibleApiVersion =
                            VisibleApiVersionUtil.checkApiVisible(
                                    symbols.getAccessEvaluator(),
                                    type,
                                    parent.getName(),
                                    parent.getModifiers(),
                                    Member.Type.METHOD);

                    if (isVisibleApiVersion.hasError()) {
                        errorsMap.put(
                                type,
                                new SemanticException(
                                        method.getLoc(), isVisibleApiVersion.getError()));
                        continue;
                    }
                }
            } else if (method
                    .getModifiers()
                    .has(ModifierTypeInfos.OVERRIDE)) {
                // Reached when override is declared but there is no visible, non-special parent,
                // or the type is not source based.
                errorsMap.put(type, new SemanticException(
                        method.getLoc(),
                        I18nSupport.getLabel("method.does.not.override", method.getSignature())));
                continue;
            }

            // The method is put on the virtual methods table even when the parent is not
            // visible or is special, so the child still lines up with the parent.
            if (parent != null) {
                // Reuse the parent's canonical name for the overriding method.
                method.setCanonicalName(parent.getCanonicalName());
            }

            // Own methods allow duplicates, since sharing a signature with an inherited entry is
            // the normal override case here.
            Result<Void> result = virtualMethods.addDuplicatesAllowed(method);
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }

        // Only concrete classes must implement inherited abstract methods; interfaces and abstract
        // classes skip this.
        if (type.getModifiers().not(ModifierTypeInfos.ABSTRACT)
                && type.getUnitType() == UnitType.CLASS) {

            // Make sure that this class implements all methods of all its parents that are abstract.
            // Do not recurse, the parents will check the same if necessary. We should not duplicate
            // errors here.
            for (MethodInfo method : virtualMethods.getInstance()) {
                // Any abstract entry from another type still in the table after this type's own
                // methods were added produces one error each.
                if (method.getDefiningType() != type
                        && method.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
                    errorsMap.put(type, new SemanticException(
                            method.getLoc(),
                            I18nSupport.getLabel("class.must.implement.abstract.method", type, method)));
                }
            }
        }

        // Marks the table complete; later calls, including recursive ones from subclasses, return
        // early.
        virtualMethods.resolve();
    }

    private static boolean isSpecial(MethodInfo parent) {
        return parent.getInvocationType() == InvocationType.SPECIAL;
    }

    /**
     * Special Handing of the .equals(Object) method on the root class type.
     * The inherited equals should be removed if:
     * A) it is defined on Object or APEX_OBJECT
     * B) it is defined on System.Exception and the new equals has a different return type or parameter type.
     */
    private static void removeObjectEqualsIfNecessary(MethodTable methodTable, MethodInfo method) {
        // Names match case-insensitively and only one-parameter equals qualifies. An equals from
        // Object is always dropped. One from an exception is kept only when the new method is
        // exactly Boolean equals(Object), so it is still matched as the parent.
        if (method != null
                && method.getName().equalsIgnoreCase("equals")
                && method.getParameterTypes().size() == 1) {
            MethodInfo equalsMethod = methodTable.get(ObjectMethods.EQUALS_METHOD.get().getSignature());
            if (equalsMethod != null) {
                if (isObjectOrApexObject(equalsMethod.getDefiningType())) {
                    methodTable.remove(equalsMethod.getSignature());
                } else if (isExceptionOrApexException(equalsMethod.getDefiningType())) {
                    if (!method.getReturnType().equals(TypeInfos.BOOLEAN)
                            || !method.getParameterTypes().get(0).equals(TypeInfos.OBJECT)) {
                        methodTable.remove(equalsMethod.getSignature());
                    }
                }
            }
        }
    }

    /**
     * If the return type is *not* integer, remove the inherited hashCode of Object, APEX_OBJECT
     * or an exception from the list.
     *
     * @param methodTable virtualMethods currently for a type
     * @param method      methodRef that is being added
     */
    private static void removeObjectHashCodeIfNecessary(MethodTable methodTable, MethodInfo method) {
        // A hashCode returning Integer with no parameters keeps the inherited entry, so it is
        // matched as its parent.
        if (method != null
                && method.getName().equalsIgnoreCase("hashCode")
                && !method.getReturnType().equals(TypeInfos.INTEGER)
                && method.getParameterTypes().isEmpty()) {
            MethodInfo hashCodeMethod =
                    methodTable.get(ObjectMethods.HASH_CODE_METHOD.get().getSignature());
            if (hashCodeMethod != null
                    && (isObjectOrApexObject(hashCodeMethod.getDefiningType())
                    || isExceptionOrApexException(hashCodeMethod.getDefiningType()))) {
                methodTable.remove(hashCodeMethod.getSignature());
            }
        }
    }

    /**
     * If the return type is *not* String, remove the inherited toString of System.Exception or
     * APEX_EXCEPTION from the list.
     *
     * @param methodTable virtualMethods currently for a type
     * @param method      methodRef that is being added
     */
    private static void removeExceptionToStringIfNecessary(MethodTable methodTable, MethodInfo method) {
        // Only an exception's toString is dropped; one inherited from Object is never removed
        // here.
        if (method != null
                && method.getName().equalsIgnoreCase("toString")
                && !method.getReturnType().equals(TypeInfos.STRING)
                && method.getParameterTypes().isEmpty()) {
            MethodInfo toStringMethod =
                    methodTable.get(ObjectMethods.TO_STRING_METHOD.get().getSignature());
            if (toStringMethod != null
                    && isExceptionOrApexException(toStringMethod.getDefiningType())) {
                methodTable.remove(toStringMethod.getSignature());
            }
        }
    }

    private static boolean isObjectOrApexObject(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_OBJECT)
                || TypeInfoEquivalence.isEquivalent(type, TypeInfos.OBJECT);
    }

    private static boolean isExceptionOrApexException(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_EXCEPTION)
                || TypeInfoEquivalence.isEquivalent(type, TypeInfos.EXCEPTION);
    }

    /**
     * Returns whether an overriding method must be marked as override for the given parent method.
     *
     * <p>Disregard the overriding requirement for equals and hashCode from Object or APEX_OBJECT,
     * and for toString, equals and hashCode from an exception.
     */
    private static boolean overrideIsRequired(MethodInfo original) {
        // Examples: equals on Object gives false. toString on Object gives true, so override is
        // required. toString on an exception is caught by the next check and gives false. foo on
        // an exception gives true.
        boolean overrideRequired =
                !isObjectOrApexObject(original.getDefiningType())
                        || (!"equals".equalsIgnoreCase(original.getName())
                        && !"hashCode".equalsIgnoreCase(original.getName()));

        // okay to mark toString(), equals()
        // or hashCode() as overrides in
        // Exception
        boolean isExceptionOverride =
                isExceptionOrApexException(original.getDefiningType())
                        && ("toString".equalsIgnoreCase(original.getName())
                        || "equals".equalsIgnoreCase(original.getName())
                        || "hashCode".equalsIgnoreCase(original.getName()));
        return overrideRequired && !isExceptionOverride;
    }
}
