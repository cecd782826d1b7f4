package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import java.util.List;

/**
 * "Peeling": a query used as a qualifier, as in [SELECT Name FROM Account].Name, stands for its
 * single row, so names after it resolve in the SObject type rather than in the list.
 */
public final class ReferenceExpressionUtil {
    public enum PeelType {
        NONE(false),
        SOQL(true),
        NESTED_AGGREGATE(true),
        QUERY_RESULT_WITHOUT_SOQL(true);

        private final boolean peelable;

        PeelType(boolean peelable) {
            this.peelable = peelable;
        }

        public boolean isPeelable() {
            return peelable;
        }
    }

    private ReferenceExpressionUtil() {
    }

    /**
     * A SOQL qualifier is peeled unless it is the direct receiver of a method call, which then
     * runs on the list itself ([SELECT ...].size()).
     */
    public static PeelType shouldPeelType(ReferenceType reference, List<Identifier> names, Expression dottedExpression) {
        if (!ExpressionUtil.isSoqlOrSosl(dottedExpression) || !isSObjectList(dottedExpression.getType())) {
            return PeelType.NONE;
        }
        return reference == ReferenceType.METHOD && names.isEmpty() ? PeelType.NONE : PeelType.SOQL;
    }

    /** The type the first name resolves in: the defining type, the qualifier's, or its row type. */
    public static TypeInfo getStartType(TypeInfo definingType, boolean peel, Expression dottedExpression) {
        if (dottedExpression == Expression.NOOP) {
            return definingType;
        }
        TypeInfo type = dottedExpression.getType();
        return peel ? CollectionTypeInfoUtil.getElementType(type) : type;
    }

    /** How the value of an expression ending in a field path was peeled, if it was. */
    public static PeelType fieldPathPeelType(Expression expression) {
        if (expression instanceof VariableExpression
                && ((VariableExpression) expression).getReferenceContext().shouldPeelSObject()) {
            return PeelType.SOQL;
        }
        return PeelType.NONE;
    }

    private static boolean isSObjectList(TypeInfo type) {
        return type != null
                && CollectionTypeInfoUtil.isList(type)
                && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }
}
