package apex.jorje.semantic.bcl;

/**
 * The DML operation a built-in method performs.
 */
public enum DmlOperation {
    INSERT,
    UPDATE,
    UPSERT,
    DELETE,
    UNDELETE,
    MERGE
}
