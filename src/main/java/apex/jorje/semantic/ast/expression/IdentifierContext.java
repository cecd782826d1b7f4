package apex.jorje.semantic.ast.expression;

/** How the name before a reference was bound: nothing before it, an object value, or a type. */
public enum IdentifierContext {
    NONE,
    OBJECT,
    STATIC
}
