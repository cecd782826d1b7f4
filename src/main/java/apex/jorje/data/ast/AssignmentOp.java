/*
 * Enumerates the Apex assignment operators, pairing each with the text it is written as.
 */
package apex.jorje.data.ast;

/**
 * Assignment operators.
 */
public enum AssignmentOp {
    /**
     * EQUALS is the plain assignment; every other constant is a compound form whose symbol ends in
     * '='.
     */
    EQUALS("="),
    ADDITION_EQUALS("+="),
    SUBTRACTION_EQUALS("-="),
    MULTIPLICATION_EQUALS("*="),
    DIVISION_EQUALS("/="),
    AND_EQUALS("&="),
    OR_EQUALS("|="),
    XOR_EQUALS("^="),
    LEFT_SHIFT_EQUALS("<<="),
    RIGHT_SHIFT_EQUALS(">>="),
    UNSIGNED_RIGHT_SHIFT_EQUALS(">>>=");

    /** The operator as written in Apex. */
    public final String symbol;

    AssignmentOp(String symbol) {
        this.symbol = symbol;
    }
}
