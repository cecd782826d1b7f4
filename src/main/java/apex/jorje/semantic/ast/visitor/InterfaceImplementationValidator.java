/*
 * For every instance method of every interface a user class inherits, finds a non-static method
 * with the same signature on the class or its superclass chain. A missing method is an error
 * unless the class is abstract. A found method with a non-equivalent return type is an error at
 * its location. Otherwise the interface method is recorded on the implementation. Errors go to the
 * scope's collector.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

/**
 * A concrete class implements every method of its interfaces, with the same return type. The
 * implementing method records the interface methods it implements.
 */
public final class InterfaceImplementationValidator {
    private static final InterfaceImplementationValidator INSTANCE = new InterfaceImplementationValidator();

    private InterfaceImplementationValidator() {
    }

    public static InterfaceImplementationValidator get() {
        return INSTANCE;
    }

    public void validateInterfaceImplementations(UserClass node, SymbolScope scope) {
        TypeInfo type = node.getDefiningType();
        // Only the missing-method error depends on this flag; return type mismatches are reported
        // for abstract classes too.
        boolean isAbstract = type.getModifiers().has(ModifierTypeInfos.ABSTRACT);
        for (TypeInfo anInterface : type.parents().allInterfaces()) {
            for (MethodInfo method : anInterface.methods().getInstance()) {
                MethodInfo implementation = findImplementation(type, method);
                if (implementation == null) {
                    if (!isAbstract) {
                        scope.getErrors().markInvalid(node, I18nSupport.getLabel(
                                "class.must.implement.the.interface.method", type, method.getSignature()));
                    }
                } else if (!TypeInfoEquivalence.isEquivalent(implementation.getReturnType(), method.getReturnType())) {
                    scope.getErrors().markInvalid(node, implementation.getLoc(), I18nSupport.getLabel(
                            "method.return.type.does.not.match.interface", implementation.getSignature(), anInterface));
                } else {
                    // The set is rebuilt from the existing entries plus this method, so one
                    // implementation serving several interfaces collects all of them.
                    implementation.setMethodInterfaces(ImmutableSet.<MethodInfo>builder()
                            .addAll(implementation.getMethodInterfaces()).add(method).build());
                }
            }
        }
    }

    /**
     * The instance method of the type or its super types with the interface method's signature.
     */
    private static MethodInfo findImplementation(TypeInfo type, MethodInfo method) {
        // Climbs until superType() gives null. The nearest declaration wins, and a static method
        // with the signature is skipped while the search goes on upward.
        for (TypeInfo t = type; t != null; t = t.parents().superType()) {
            MethodInfo found = t.methods().get(method.getSignature());
            if (found != null && !found.getModifiers().has(ModifierTypeInfos.STATIC)) {
                return found;
            }
        }
        return null;
    }
}
