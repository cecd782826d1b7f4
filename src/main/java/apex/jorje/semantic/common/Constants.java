package apex.jorje.semantic.common;

/**
 * Names the compiler gives a meaning of its own.
 */
public final class Constants {
    public static final String THIS = "this";
    public static final String SUPER = "super";

    private Constants() {
    }

    public static boolean isThis(String name) {
        return THIS.equalsIgnoreCase(name);
    }
}
