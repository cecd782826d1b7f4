/*
 * Decides when two TypeInfo objects stand for the same type, and serves as the Guava Equivalence
 * behind each TypeInfo's equivalence wrapper, so wrapped types can be used as keys in maps and
 * sets. The strict check first sorts both types into TypeInfoType categories. It then applies a
 * per-pair rule: it compares bytecode names, apex names or SObject creation names, or compares
 * generic root types plus their type arguments. A versioned overload relaxes this for older
 * versions. List helpers compare and hash type lists element by element through the same rules.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.Version;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;
import com.google.common.collect.MoreSets;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class TypeInfoEquivalence extends Equivalence<TypeInfo> {

    /**
     * Two lists match only when they have the same length and every position is equivalent in
     * order, so two empty lists are equivalent and reordered lists are not.
     */
    public static boolean isEquivalent(List<TypeInfo> x, List<TypeInfo> y) {
        if (x.size() != y.size()) {
            return false;
        }
        int size = x.size();
        for (int i = 0; i < size; i++) {
            if (!isEquivalent(x.get(i), y.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each step computes hash + 31 * hash + element, which multiplies the running value by 32. For
     * example, an empty list gives 1, [h] gives 32 + h, and [h1, h2] gives 1024 + 32*h1 + h2.
     * Overflow wraps silently.
     */
    public static int doHash(List<TypeInfo> types) {
        int hash = 1;
        final int size = types.size();
        for (int i = 0; i < size; i++) {
            hash += 31 * hash + types.get(i).getEquivalenceWrapper().hashCode();
        }

        return hash;
    }

    private static boolean equivalentSObjectBytecodeNames(SObjectTypeInfo a, SObjectTypeInfo b) {
        return Objects.equals(a.getSubEntityBytecodeNameForCreation(), b.getSubEntityBytecodeNameForCreation());
    }

    private static boolean equivalentBytecodeName(TypeInfo x, TypeInfo y) {
        // If either side is an inner type of a trigger, both sides fall back to an apex-name
        // comparison, even when the other side is not such a type.
        if (TypeInfoUtil.isInnerTypeOfTrigger(x) || TypeInfoUtil.isInnerTypeOfTrigger(y)) {
            // inner types of triggers are compared by apex name only
            return Objects.equals(x.getApexName(), y.getApexName());
        }

        return Objects.equals(x.getBytecodeName(), y.getBytecodeName());
    }

    private static boolean equivalentApexName(TypeInfo x, TypeInfo y) {
        return Objects.equals(x.getApexName(), y.getApexName());
    }

    // A wrapper type with a backing java class is equivalent to a java type whose class is assignable to it;
    // otherwise the bytecode names are compared.
    private static Boolean isStandardTypeEquivalentToJavaType(
        TypeInfo standardType,
        JavaTypeInfo javaType) {

        if (standardType instanceof WrapperTypeInfo) {
            final Class otherClass = ((WrapperTypeInfo) standardType).getJavaType();

            if (otherClass != null) {
                final Class thisClass = javaType.getJavaType();
                // The java type's class must be the wrapper's backing class or a subclass of it,
                // so a wrapper backed by Object accepts every java type.
                return otherClass.isAssignableFrom(thisClass);
            }

        }
        // Reached for non-wrapper standard types and for wrappers without a backing class.
        return equivalentBytecodeName(standardType, javaType);
    }

    @SfdcCalled
    public static Set<Equivalence.Wrapper<TypeInfo>> wrapAll(Set<TypeInfo> types) {
        // Types that are equivalent collapse into a single wrapper in the returned immutable set,
        // so it can be smaller than the input.
        return types.stream()
                .map(TypeInfo::getEquivalenceWrapper)
                .collect(MoreSets.toImmutableSet());
    }

    /**
     * The cast to T is unchecked: a wrong T surfaces as a ClassCastException only when the caller
     * reads an element. The result keeps the collection's iteration order.
     */
    @SuppressWarnings("unchecked")
    public static <T extends TypeInfo> List<T> unwrapAll(Collection<Equivalence.Wrapper<TypeInfo>> wrappers) {
        if (wrappers.isEmpty()) {
            return ImmutableList.of();
        }

        return wrappers.stream()
                .map(x -> (T) x.get())
                .collect(MoreLists.toImmutableList(wrappers.size()));
    }

    /**
     * An enhanced version of isEquivalent(x, y) supporting different behaviors for
     * various versions, including "support corrections".
     *
     * @param version the version to compare "feature support" on
     * @param x the first type
     * @param y the second type
     * @return true, if the two types are equivalent on the provided version
     */
    public static boolean isEquivalent(Version version, TypeInfo x, TypeInfo y) {
        // The strict rules are tried first, so the version only widens what counts as equivalent
        // and never narrows it.
        if (isEquivalent(x, y)) {
            return true;
        }
        // This branch requires equal type-argument counts, and zero counts also qualify. Arguments
        // are compared recursively under the same version, and one mismatch ends the check. When
        // this branch is taken, the flow interview rule below is never consulted.
        if (version.isLessThan(Version.V160) && x.getTypeArguments().size() == y.getTypeArguments().size()) {
            int size = x.getTypeArguments().size();
            for (int i = 0; i < size; i++) {
                boolean isTypeArgumentEquivalent = isEquivalent(version, x.getTypeArguments().get(i), y.getTypeArguments().get(i));
                if (!isTypeArgumentEquivalent) {
                    return false;
                }
            }

            // inner classes: consider only name for equivalence beyond generic params
            if (TypeInfoUtil.isInnerType(x) && TypeInfoUtil.isInnerType(y)) {
                // short-circuit equivalence check because no need to check apex/bytecodenames (again, type arguments are same)
                return x.getCodeUnitDetails().getName().equalsIgnoreCase(y.getCodeUnitDetails().getName());
            }
            // For non-inner types the root types are compared strictly, because the arguments were
            // already found to match.
            TypeInfo rootX = GenericTypeInfoUtil.getRootType(x);
            TypeInfo rootY = GenericTypeInfoUtil.getRootType(y);
            return isEquivalent(rootX, rootY);
        } else if (version.isLessThan(Version.V210)
            && x.getBasicType() == BasicType.FLOW_INTERVIEW
            && y.getBasicType() == BasicType.FLOW_INTERVIEW) {
            return true; // both are flow interview types
        } else {
            return false;
        }
    }

    public static boolean isEquivalent(TypeInfo x, TypeInfo y) {
        // Identity short-circuits the common case, including two references to the same shared
        // constant.
        if (x == y) {
            return true;
        }

        // Short-circuit if TypeInfo(s) are of different resolvable states
        if (x.isResolved() != y.isResolved()) {
            return false;
        }

        // Only category pairs named in a case can match, and every other pair returns false.
        // Argument order matters for some pairs: INTERNAL against STANDARD compares root types and
        // type arguments, while STANDARD against INTERNAL compares bytecode names only.
        TypeInfoType xType = TypeInfoType.fromTypeInfo(x);
        TypeInfoType yType = TypeInfoType.fromTypeInfo(y);

        switch (xType) {
            case STANDARD:
                switch (yType) {
                    case STANDARD:
                    case INTERNAL:
                        return equivalentBytecodeName(x, y);

                    case JAVA:
                        return isStandardTypeEquivalentToJavaType(x, (JavaTypeInfo) y);

                    default:
                        return false;
                }

            case INTERNAL:
                switch (yType) {
                    case STANDARD:
                    case GENERIC:
                        // Both the root types' bytecode names and every type argument must match.
                        // For example, a List of String and a List of Integer share a root but
                        // fail on the arguments.
                        return equivalentBytecodeName(GenericTypeInfoUtil.getRootType(x), GenericTypeInfoUtil.getRootType(y)) &&
                            isEquivalent(x.getTypeArguments(), y.getTypeArguments());

                    case JAVA:
                    case SOBJECT:
                    case INTERNAL:
                        return equivalentBytecodeName(x, y);

                    default:
                        return false;
                }

            case JAVA:

                switch (yType) {
                    case STANDARD:
                        return isStandardTypeEquivalentToJavaType(y, (JavaTypeInfo) x);

                    case JAVA:
                    case SOBJECT:
                    case INTERNAL:
                    case SCALAR:
                        return equivalentBytecodeName(x, y);

                    default:
                        return false;
                }

            case SCALAR:
                switch (yType) {
                    case SCALAR:
                    case JAVA:
                        return equivalentBytecodeName(x, y);

                    default:
                        return false;
                }

            case MODIFIER:
                switch (yType) {
                    case MODIFIER:
                        // Modifier types have no bytecode identity, so their apex names decide.
                        return equivalentApexName(x, y);

                    default:
                        return false;
                }

            case GENERIC:
                switch (yType) {
                    case GENERIC:
                    case INTERNAL:
                        return equivalentBytecodeName(GenericTypeInfoUtil.getRootType(x), GenericTypeInfoUtil.getRootType(y)) &&
                            isEquivalent(x.getTypeArguments(), y.getTypeArguments());
                    default:
                        return false;
                }

            case SOBJECT:
                switch (yType) {
                    case SOBJECT:
                        // SObjects match when their creation sub-entity bytecode names are equal,
                        // which may both be null.
                        return equivalentSObjectBytecodeNames(SObjectTypeInfoUtil.getSObjectTypeInfoFromType(x),
                            SObjectTypeInfoUtil.getSObjectTypeInfoFromType(y));

                    case INTERNAL:
                        return equivalentBytecodeName(x, y);

                    default:
                        return false;
                }
            case ARGUMENT:
                switch (yType) {
                    case ARGUMENT:
                        // Type parameters such as T are matched by apex name alone.
                        return equivalentApexName(x, y);

                    default:
                        return false;
                }
            case VF:
                switch (yType) {
                    case VF:
                        return equivalentBytecodeName(x, y);

                    default:
                        return false;
                }
            case FLOW:
                switch (yType) {
                    case FLOW:
                        return equivalentBytecodeName(x, y);
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * Guava's Equivalence handles identical and null arguments before calling this. The remaining
     * cases go to the strict rules with the arguments swapped.
     */
    @Override
    protected boolean doEquivalent(TypeInfo x, TypeInfo y) {
        return isEquivalent(y, x);
    }

    /**
     * Only the bytecode name is hashed, so types that differ only in type arguments share a hash
     * value and are told apart by doEquivalent.
     */
    @Override
    protected int doHash(TypeInfo type) {
        return type.getBytecodeName().hashCode();
    }

    @Override
    public String toString() {
        return "eq";
    }
}
