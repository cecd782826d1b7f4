package apex.jorje.semantic.bcl.validators;

/**
 * Who may call a built-in method that is not open to all code.
 */
public enum JavaSfdcOnlyAnnotation {
    /** Only the platform's own code. */
    INTERNAL_ONLY,
    /** Only test code. */
    TEST_ONLY
}
