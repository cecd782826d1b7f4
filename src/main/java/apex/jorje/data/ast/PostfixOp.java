package apex.jorje.data.ast;

/**
 * Postfix operators.
 */
public enum PostfixOp {
    INC("++"),
    DEC("--");

    /** The operator as written in Apex. */
    public final String symbol;

    PostfixOp(String symbol) {
        this.symbol = symbol;
    }
}
