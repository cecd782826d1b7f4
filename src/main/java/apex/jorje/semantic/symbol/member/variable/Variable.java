package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A member that holds a value: local, parameter, field or property.
 */
public interface Variable extends Member {
    TypeInfo getType();

    <T, C> T accept(VariableVisitor<T, C> visitor, C context);
}
