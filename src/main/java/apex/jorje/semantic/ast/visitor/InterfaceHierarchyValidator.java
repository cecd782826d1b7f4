/*
 * Checks a user interface against the interfaces it extends, reporting an error at each declared
 * method whose return type is not equivalent to that of a same-signature method in an ancestor
 * interface. The single shared instance holds no state.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

/**
 * A method that an interface redeclares from the interfaces it extends keeps their return type.
 * (Extending a non-interface or itself is caught when the parents are resolved.)
 */
public final class InterfaceHierarchyValidator {
    private static final InterfaceHierarchyValidator INSTANCE = new InterfaceHierarchyValidator();

    private InterfaceHierarchyValidator() {
    }

    public static InterfaceHierarchyValidator get() {
        return INSTANCE;
    }

    public void validate(UserInterface node, Errors errors) {
        TypeInfo type = node.getDefiningType();
        // With unresolved parents there is nothing reliable to compare against, so the check is
        // skipped rather than run on a partial hierarchy.
        if (!type.parents().isResolved()) {
            return;
        }
        for (MethodInfo method : type.methods().all()) {
            // Each method is compared with each ancestor interface separately, so a method that
            // mismatches two parents gives two errors.
            for (TypeInfo parent : type.parents().allInterfaces()) {
                MethodInfo inherited = parent.methods().get(method.getSignature());
                if (inherited != null && !TypeInfoEquivalence.isEquivalent(inherited.getReturnType(), method.getReturnType())) {
                    errors.markInvalid(node, method.getLoc(), I18nSupport.getLabel(
                            "method.return.type.does.not.match.interface", method.getSignature(), parent));
                }
            }
        }
    }
}
