package apex.jorje.data.ast;

/**
 * Arithmetic and bitwise binary operators.
 */
public enum BinaryOp {
    ADDITION("+"),
    SUBTRACTION("-"),
    MULTIPLICATION("*"),
    DIVISION("/"),
    LEFT_SHIFT("<<"),
    RIGHT_SHIFT(">>"),
    UNSIGNED_RIGHT_SHIFT(">>>"),
    AND("&"),
    OR("|"),
    XOR("^");

    /** The operator as written in Apex. */
    public final String symbol;

    BinaryOp(String symbol) {
        this.symbol = symbol;
    }
}
