package apex.jorje.data.ast;

/**
 * Comparison and logical operators.
 */
public enum BooleanOp {
    DOUBLE_EQUAL("=="),
    TRIPLE_EQUAL("==="),
    NOT_EQUAL("!="),
    ALT_NOT_EQUAL("<>"),
    NOT_TRIPLE_EQUAL("!=="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_THAN_EQUAL("<="),
    GREATER_THAN_EQUAL(">="),
    AND("&&"),
    OR("||");

    /** The operator as written in Apex. */
    public final String symbol;

    BooleanOp(String symbol) {
        this.symbol = symbol;
    }
}
