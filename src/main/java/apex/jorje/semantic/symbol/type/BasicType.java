/*
 * Classifies a type by its runtime category, storing one flag, scalarOrVoid, per constant; the
 * numeric and dynamic checks are worked out from the constant itself instead of being stored.
 */
package apex.jorje.semantic.symbol.type;

/**
 * The runtime category of a type.
 */
public enum BasicType {
    VOID(true),
    NULL(false),
    OBJECT(false),
    STRING(true),
    ID(true),
    BOOLEAN(true),
    INTEGER(true),
    LONG(true),
    DOUBLE(true),
    DECIMAL(true),
    DATE(true),
    DATE_TIME(true),
    TIME(true),
    BLOB(true),
    LIST(false),
    SET(false),
    MAP(false),
    SOBJECT(false),
    APEX_OBJECT(false),
    FLOW_INTERVIEW(false),
    MODIFIER(false),
    ANNOTATION(false),
    UNRESOLVED(false);

    /**
     * True for VOID and for STRING through BLOB; false for NULL, OBJECT, the collections, SObjects
     * and the compiler-only categories such as MODIFIER and UNRESOLVED.
     */
    private final boolean scalarOrVoid;

    BasicType(boolean scalarOrVoid) {
        this.scalarOrVoid = scalarOrVoid;
    }

    public boolean isScalarOrVoid() {
        return scalarOrVoid;
    }

    public boolean isNumeric() {
        return this == INTEGER || this == LONG || this == DOUBLE || this == DECIMAL;
    }

    /**
     * Types whose values' real type is only known at run time.
     */
    public boolean isDynamic() {
        return this == OBJECT;
    }
}
