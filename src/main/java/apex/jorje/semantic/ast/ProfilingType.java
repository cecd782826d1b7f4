package apex.jorje.semantic.ast;

/**
 * How calls of a method show up in the profile: not at all, or as a method entry.
 */
public enum ProfilingType {
    NONE,
    METHOD
}
