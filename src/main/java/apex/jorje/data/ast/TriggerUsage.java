package apex.jorje.data.ast;

/**
 * The events a trigger runs on.
 */
public enum TriggerUsage {
    BEFORE_INSERT,
    BEFORE_UPDATE,
    BEFORE_DELETE,
    BEFORE_UNDELETE,
    AFTER_INSERT,
    AFTER_UPDATE,
    AFTER_DELETE,
    AFTER_UNDELETE
}
