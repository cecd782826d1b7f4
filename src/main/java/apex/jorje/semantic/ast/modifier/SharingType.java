package apex.jorje.semantic.ast.modifier;

/**
 * The sharing rules code runs with: its class's "with sharing", "without sharing", or those of
 * its caller.
 */
public enum SharingType {
    WITH,
    WITHOUT,
    INHERIT
}
