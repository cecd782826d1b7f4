/*
 * Accepts a variable reference when either of two legacy checks in
 * ReferenceExpressionLegacyVisibility accepts it. This class only combines their answers with a
 * logical or.
 */
package apex.jorje.semantic.symbol.visibility.legacy;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.visibility.Visibility;

/**
 * Legacy exceptions to the variable visibility rules, asked when the current rules reject a variable.
 */
public final class LegacyVisibility {
    private LegacyVisibility() {
    }

    public static boolean isVariableVisible(AccessEvaluator accessEvaluator, AstNode referencingNode, Variable variable,
                                            Visibility.ReferencedFromTestMethod referencedFromTestMethod,
                                            Visibility.CheckType checkType, ReferenceType referenceType) {
        // isReferenceExpressionVisiblePre182 gets the type that defines the referencing node,
        // while isSObjectReferenceExpressionVisible gets the node itself. The || short-circuits,
        // so the second check runs only when the first returns false.
        return ReferenceExpressionLegacyVisibility.isReferenceExpressionVisiblePre182(accessEvaluator,
                referencingNode.getDefiningType(), variable, referencedFromTestMethod, checkType, referenceType)
            || ReferenceExpressionLegacyVisibility.isSObjectReferenceExpressionVisible(referencingNode, referenceType);
    }
}
