/*
 * Holds two static checks for whether a reference expression that stores to a variable is visible.
 * The first applies only to caller reads from a code unit older than V182, and it defers to
 * Visibility.isMemberVariableVisible for the variable's own defining type. The second accepts a
 * store whose referencing node is a ReferenceExpression ending in a concrete SObject variable.
 */
package apex.jorje.semantic.symbol.visibility.legacy;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

import com.google.common.collect.Iterables;

/**
 * legacy visibility rules pre 182
 */
class ReferenceExpressionLegacyVisibility {

    static boolean isReferenceExpressionVisiblePre182(AccessEvaluator accessEvaluator, TypeInfo referencingType,
                                                      Variable variable, Visibility.ReferencedFromTestMethod referencedFromTestMethod,
                                                      Visibility.CheckType checkType, ReferenceType referenceType) {

        // The conditions short-circuit left to right, so the version lookup and the member check
        // run only for a STORE checked as CALLER_READ. For example, such a store from a V180 unit
        // goes on to the member check, while from a V182 unit it returns false. The member check
        // is made against the variable's defining type, not against referencingType.
        return referenceType == ReferenceType.STORE && 
               checkType == Visibility.CheckType.CALLER_READ &&
               referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V182) &&
               Visibility.isMemberVariableVisible(accessEvaluator, variable.getDefiningType(), variable, referencedFromTestMethod,
                                       checkType);
    }

    static boolean isSObjectReferenceExpressionVisible(AstNode referencingNode, ReferenceType referenceType) {
        return referenceType == ReferenceType.STORE && isReferenceExpressionLastVariableSObject(referencingNode);
    }

    private static boolean isReferenceExpressionLastVariableSObject(AstNode referencingNode) {
        // The instanceof test guards the cast. Guava's Iterables.getLast throws on an empty
        // variable list, so a ReferenceExpression is expected to carry at least one variable.
        return referencingNode instanceof ReferenceExpression &&
               SObjectTypeInfoUtil.isConcreteSObject(Iterables.getLast(((ReferenceExpression) referencingNode).getVariables()).getType());
    }

}
