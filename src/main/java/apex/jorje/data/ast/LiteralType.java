package apex.jorje.data.ast;

/**
 * The kind of a literal; the value of a LiteralExpr is String, Integer, Long, Double, BigDecimal, Boolean, null or a java.time value.
 */
public enum LiteralType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    DECIMAL,
    TRUE,
    FALSE,
    NULL,
    DATE,
    TIME,
    DATE_TIME
}
