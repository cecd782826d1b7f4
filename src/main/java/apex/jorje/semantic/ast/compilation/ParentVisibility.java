/*
 * Checks that every parent a source type names can be seen from that type. It gathers the
 * immediate interfaces plus the super type, when there is one, and tests each for visibility.
 * Generic type arguments are checked, and the reference is not treated as coming from a test
 * method. Each parent that fails marks the node invalid with a message naming that parent.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The super type and the interfaces that a type names must be visible from it.
 */
public final class ParentVisibility {
    private ParentVisibility() {
    }

    public static void validate(SymbolScope scope, Compilation node) {
        TypeInfo type = node.getDefiningType();
        // Before parents are resolved the check returns silently, so it reports only when run
        // after parent resolution.
        if (!type.parents().isResolved()) {
            return;
        }
        // A new list, so adding the super type leaves the type's own interface list untouched.
        List<TypeInfo> parents = new ArrayList<>(type.parents().immediateInterfaces());
        if (type.parents().superType() != null) {
            parents.add(type.parents().superType());
        }
        for (TypeInfo parent : parents) {
            if (!Visibility.isTypeVisible(scope.getSymbols().getAccessEvaluator(), type, parent,
                    Visibility.ReferencedFromTestMethod.NO, Visibility.CheckGenericTypeArguments.YES)) {
                // One error per hidden parent, so two invisible interfaces give two errors.
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.not.visible", parent));
            }
        }
    }
}
