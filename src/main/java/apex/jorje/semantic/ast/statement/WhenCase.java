package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** One value of a when clause in a switch statement. */
public interface WhenCase extends AstNode {
    TypeInfo getType();

    /** The value compared against the switch value, in string form; null for null. */
    Object getValue();
}
