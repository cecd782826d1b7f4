package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/** The qualifier of a variable or method reference, as bound by validation. */
public interface ReferenceContext {
    /** The type the last name is looked up in. */
    TypeInfo getType(Expression expression);

    Expression getDottedExpression();

    Expression getExpression();

    List<Variable> getVariables();

    List<VariableVisitor.Context> getContexts();

    List<Identifier> getNames();

    IdentifierContext getContext();

    TypeInfo getFirstSObjectTypeInfo();

    Variable getSpecialStatic();

    boolean shouldPeelSObject();

    int getStaticNumberOfNamesBound();

    boolean isSafeNav();
}
