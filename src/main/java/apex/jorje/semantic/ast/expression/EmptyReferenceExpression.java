/*
 * Supplies the qualifier used when a name has nothing before it. One shared instance answers every
 * query with an empty or neutral value: no qualifying expressions, variables, contexts or names,
 * and no SObject type or special static. It also reports no peeling, no safe navigation and zero
 * bound names. Only getType has content: it returns the defining type of the asking expression, so
 * lookups start there.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** The qualifier of an unqualified name: names resolve in the type that defines the expression. */
public final class EmptyReferenceExpression implements ReferenceContext {
    /**
     * Holds no state, so one instance serves every unqualified name; the private constructor keeps
     * it the only one.
     */
    private static final EmptyReferenceExpression INSTANCE = new EmptyReferenceExpression();

    private EmptyReferenceExpression() {
    }

    public static EmptyReferenceExpression get() {
        return INSTANCE;
    }

    @Override
    public TypeInfo getType(Expression expression) {
        // The type comes from the asking expression rather than from a qualifier, so a bare name
        // inside a class resolves against that class.
        return expression.getDefiningType();
    }

    @Override
    public Expression getDottedExpression() {
        return Expression.NOOP;
    }

    @Override
    public Expression getExpression() {
        return Expression.NOOP;
    }

    @Override
    public List<Variable> getVariables() {
        return ImmutableList.of();
    }

    @Override
    public List<VariableVisitor.Context> getContexts() {
        return ImmutableList.of();
    }

    @Override
    public List<Identifier> getNames() {
        return ImmutableList.of();
    }

    @Override
    public IdentifierContext getContext() {
        return IdentifierContext.NONE;
    }

    @Override
    public TypeInfo getFirstSObjectTypeInfo() {
        // Returns null rather than an empty value, so callers must check before use.
        return null;
    }

    @Override
    public Variable getSpecialStatic() {
        return null;
    }

    @Override
    public boolean shouldPeelSObject() {
        return false;
    }

    @Override
    public int getStaticNumberOfNamesBound() {
        return 0;
    }

    @Override
    public boolean isSafeNav() {
        return false;
    }
}
