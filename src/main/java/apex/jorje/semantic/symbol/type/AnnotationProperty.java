package apex.jorje.semantic.symbol.type;

import apex.jorje.services.Version;

/**
 * One property of an annotation, e.g. the label of @InvocableMethod.
 */
public class AnnotationProperty {
    /** A default value, which may differ by API version. */
    public interface DefaultValue {
        Object get(Version version);
    }

    private final String name;
    private final TypeInfo type;
    private final boolean required;
    private final DefaultValue defaultValue;

    private AnnotationProperty(String name, TypeInfo type, boolean required, DefaultValue defaultValue) {
        this.name = name;
        this.type = type;
        this.required = required;
        this.defaultValue = defaultValue;
    }

    public static AnnotationProperty optional(String name, TypeInfo type) {
        return new AnnotationProperty(name, type, false, null);
    }

    public static AnnotationProperty required(String name, TypeInfo type) {
        return new AnnotationProperty(name, type, true, null);
    }

    public static AnnotationProperty withDefault(String name, TypeInfo type, Object value) {
        return new AnnotationProperty(name, type, false, version -> value);
    }

    public String getName() {
        return name;
    }

    public TypeInfo getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    public DefaultValue getDefaultValue() {
        return defaultValue;
    }

    /** Properties are written to the class file unless they only steer the compiler. */
    public boolean shouldEmit() {
        return type != null;
    }
}
