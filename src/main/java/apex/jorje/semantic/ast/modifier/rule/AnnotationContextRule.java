package apex.jorje.semantic.ast.modifier.rule;

/**
 * An extra check of one modifier or annotation, per kind of declaration it is written on.
 * Parameters and locals have no such checks.
 */
public interface AnnotationContextRule {
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
