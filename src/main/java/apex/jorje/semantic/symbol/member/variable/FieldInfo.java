package apex.jorje.semantic.symbol.member.variable;

/**
 * A field or property of a type.
 */
public interface FieldInfo extends Variable {
    /** The constant value of a static final field with a literal initializer, else null. */
    Object getValue();

    /** The name the field is stored under when emitting. */
    String getBytecodeName();
}
