package apex.jorje.data.ast;

/**
 * Prefix operators.
 */
public enum PrefixOp {
    POSITIVE("+"),
    NEGATIVE("-"),
    NOT("!"),
    BITWISE_NOT("~"),
    INC("++"),
    DEC("--");

    /** The operator as written in Apex. */
    public final String symbol;

    PrefixOp(String symbol) {
        this.symbol = symbol;
    }

    /** True for "++" and "--", which also write their operand. */
    public boolean isIncOrDec() {
        return this == INC || this == DEC;
    }
}
