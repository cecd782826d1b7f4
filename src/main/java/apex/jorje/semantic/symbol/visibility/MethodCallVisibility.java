/*
 * Turns the method visibility rule into compile errors. It asks Visibility.isMethodVisible, then
 * returns an empty list when the call is allowed, or one message with the method's signature when
 * it is not.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class MethodCallVisibility {
    private MethodCallVisibility() {
    }

    /** The errors of calling the method from code of referencingType; empty when it may. */
    public static List<String> calculate(TypeInfo referencingType, AccessEvaluator accessEvaluator,
            Visibility.ReferencedFromTestMethod referencedFromTestMethod, MethodInfo method) {
        return Visibility.isMethodVisible(accessEvaluator, referencingType,
                method, referencedFromTestMethod)
                ? ImmutableList.of()
                : ImmutableList.of(I18nSupport.getLabel("method.not.visible", method.getSignature()));
    }
}
