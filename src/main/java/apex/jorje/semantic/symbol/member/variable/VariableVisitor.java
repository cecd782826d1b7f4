package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * One visit per kind of variable, with a context C.
 */
public interface VariableVisitor<T, C> {
    T visit(LocalInfo info, C context);

    T visit(StandardFieldInfo info, C context);

    T visit(StandardPropertyInfo info, C context);

    T visit(TriggerFieldInfo info, C context);

    T visit(TriggerPropertyInfo info, C context);

    T visit(SObjectFieldInfo info, C context);

    T visit(DynamicFieldInfo info, C context);

    /**
     * Where and how one name of a reference chain is used, filled in by the expressions.
     */
    class Context {
        public final Location loc;
        public IdentifierContext previous = IdentifierContext.NONE;
        public ReferenceType referenceType;
        public TypeInfo firstSObjectTypeInfo;
        public Expression definingExpression;
        public boolean isLast;
        public boolean emitLast;
        public boolean isInitialStore;
        public boolean shouldPeelSObject;
        public boolean shouldPeelWithSafeNavigation;

        public Context(Location loc) {
            this.loc = loc;
        }
    }
}
