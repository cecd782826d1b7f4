package apex.jorje.semantic.ast.expression;

/** What a reference is used for: read, written, the receiver of a method call, or a class name. */
public enum ReferenceType {
    LOAD,
    STORE,
    METHOD,
    CLASS,
    NONE
}
