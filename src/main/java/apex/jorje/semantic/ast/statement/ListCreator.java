package apex.jorje.semantic.ast.statement;

/** Where the list that a for-each statement walks comes from. */
public enum ListCreator {
    /** A plain list or set value. */
    LIST,
    /** A query written in the loop header: rows are fetched in chunks. */
    SOQL,
    /** A child relationship field of an SObject, e.g. account.Contacts. */
    AGGREGATE_FIELD
}
