package apex.jorje.semantic.symbol.member.method;

/**
 * Who made a method: the user's source, or the compiler.
 */
public enum Generated {
    USER(true, true),
    IMPLICIT(false, true),
    ANONYMOUS(false, false),
    BRIDGE(false, false);

    private final boolean userDefined;
    private final boolean proxied;

    Generated(boolean userDefined, boolean proxied) {
        this.userDefined = userDefined;
        this.proxied = proxied;
    }

    public boolean isUserDefined() {
        return userDefined;
    }

    /** Whether calls to such a method may go through a generated proxy. */
    public boolean isProxied() {
        return proxied;
    }
}
