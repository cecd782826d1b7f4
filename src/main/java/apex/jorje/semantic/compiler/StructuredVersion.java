/*
 * A two-part version ordered by major then minor, both compared as integers, so 1.10 comes after
 * 1.9 because 10 > 9.
 */
package apex.jorje.semantic.compiler;

import java.util.Objects;

/**
 * A package version such as 1.2, compared major first.
 */
public class StructuredVersion implements Comparable<StructuredVersion> {
    private final int major;
    private final int minor;

    public StructuredVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public int compareTo(StructuredVersion other) {
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality goes through compareTo, so it matches the ordering and agrees with hashCode
        // over the same two fields.
        return obj instanceof StructuredVersion && compareTo((StructuredVersion) obj) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor);
    }

    @Override
    public String toString() {
        // Printed as major.minor with no padding, e.g. 2.0 or 1.10.
        return major + "." + minor;
    }
}
