/*
 * Holds a range between two StructuredVersion bounds and tells whether a version falls inside it
 * or only at or below its upper end. Instances come only from create, which interns them weakly,
 * so equal ranges share one object; equals and hashCode cover both bounds for that reason.
 */
package apex.jorje.semantic.compiler;

import apex.common.base.ObjectHash;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.Objects;

public class StructuredVersionRange {
    private static final Interner<StructuredVersionRange> INTERNER = Interners.newWeakInterner();
    private final StructuredVersion minVersion;
    private final StructuredVersion maxVersion;

    private StructuredVersionRange(StructuredVersion minVersion, StructuredVersion maxVersion) {
        // Both bounds are required, and a null for either throws NullPointerException, so within
        // and belowOrEqualToMax compare without null checks.
        this.minVersion = Objects.requireNonNull(minVersion);
        this.maxVersion = Objects.requireNonNull(maxVersion);
    }

    public static StructuredVersionRange create(StructuredVersion minVersion, StructuredVersion maxVersion) {
        return INTERNER.intern(new StructuredVersionRange(minVersion, maxVersion));
    }

    @Override
    public int hashCode() {
        return ObjectHash.hash(minVersion, maxVersion);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        StructuredVersionRange other = (StructuredVersionRange) obj;
        return (Objects.equals(other.minVersion, minVersion) && Objects.equals(other.maxVersion, maxVersion));
    }

    @Override
    public String toString() {
        return "(" + minVersion + ", " + maxVersion + ")";
    }

    public boolean within(StructuredVersion version) {
        // Both ends are inclusive: a version equal to minVersion or to maxVersion counts as
        // within.
        return version.compareTo(minVersion) >= 0 && version.compareTo(maxVersion) <= 0;
    }
    
    // Checks only the upper bound of the range
    public boolean belowOrEqualToMax(StructuredVersion version) {
        return version.compareTo(maxVersion) <= 0;
    }
}
