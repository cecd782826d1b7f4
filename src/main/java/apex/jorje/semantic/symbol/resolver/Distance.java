/*
 * Scores how well a value of one type fits a target type by trying cases in a fixed order:
 * equivalent types, void or unresolved types, null, Object as the target, a scalar widening table,
 * a specific SObject type to the generic one, generic types argument by argument, and last the
 * class hierarchy. canAssign is true exactly when the score is not negative. The only state is the
 * static widening table, and callers use the shared instance from get().
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * How far a value of one type is from another type it is assigned to: 0 for the same type, more
 * for each widening or step up the hierarchy, -1 when it cannot be assigned. Overloads are chosen
 * by the smallest total distance.
 */
public class Distance {
    private static final Distance INSTANCE = new Distance();
    /**
     * The cost of any type to Object, far above the widening costs of 1 to 3, so a narrower
     * overload beats an Object parameter.
     */
    private static final int TO_OBJECT = 100;

    /** Implicit conversions between built-in scalar types, with their cost. */
    private static final Map<BasicType, Map<BasicType, Integer>> WIDENING = new EnumMap<>(BasicType.class);

    static {
        // Costs grow with the size of the conversion: an Integer argument fits Long at 1, Decimal
        // at 2 and Double at 3, so f(Long) beats f(Double). Decimal and Double convert both ways
        // at 1, and Id to String costs less than String to Id.
        widen(BasicType.INTEGER, BasicType.LONG, 1);
        widen(BasicType.INTEGER, BasicType.DECIMAL, 2);
        widen(BasicType.INTEGER, BasicType.DOUBLE, 3);
        widen(BasicType.LONG, BasicType.DECIMAL, 1);
        widen(BasicType.LONG, BasicType.DOUBLE, 2);
        widen(BasicType.DECIMAL, BasicType.DOUBLE, 1);
        widen(BasicType.DOUBLE, BasicType.DECIMAL, 1);
        widen(BasicType.ID, BasicType.STRING, 1);
        widen(BasicType.STRING, BasicType.ID, 2);
        widen(BasicType.DATE, BasicType.DATE_TIME, 1);
    }

    /**
     * Creates the inner map the first time a source type is widened; a second call for the same
     * pair overwrites its cost.
     */
    private static void widen(BasicType from, BasicType to, int cost) {
        WIDENING.computeIfAbsent(from, k -> new EnumMap<>(BasicType.class)).put(to, cost);
    }

    public static Distance get() {
        return INSTANCE;
    }

    public boolean canAssign(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
        return distance(referencingType, from, to) >= 0;
    }

    public int distance(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
        // Tested first, so equivalent types score 0 even when both are void or unresolved.
        if (TypeInfoEquivalence.isEquivalent(from, to)) {
            return 0;
        }
        BasicType fromBasic = from.getBasicType();
        BasicType toBasic = to.getBasicType();
        if (fromBasic == BasicType.VOID || toBasic == BasicType.VOID
            || fromBasic == BasicType.UNRESOLVED || toBasic == BasicType.UNRESOLVED) {
            return -1;
        }
        // Null fits any resolved, non-void type at 1, including Object, because this case comes
        // before the Object case.
        if (fromBasic == BasicType.NULL) {
            return 1;
        }
        if (toBasic == BasicType.OBJECT) {
            return TO_OBJECT;
        }
        Integer widening = WIDENING.getOrDefault(fromBasic, Map.of()).get(toBasic);
        if (widening != null) {
            return widening;
        }
        // A specific SObject type such as Account fits the generic SObject type at 1.
        if (fromBasic == BasicType.SOBJECT && TypeInfoEquivalence.isEquivalent(to, TypeInfos.SOBJECT)) {
            return 1;
        }
        // Only when both sides carry type arguments; a generic on just one side falls through to
        // the hierarchy walk.
        if (!from.getTypeArguments().isEmpty() && !to.getTypeArguments().isEmpty()) {
            return genericDistance(referencingType, from, to);
        }
        return hierarchyDistance(from, to);
    }

    /** Same generic type, each argument assignable (List<Account> to List<SObject>). */
    private int genericDistance(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
        // For example, List<Account> to List<SObject> has the same root and one argument, and
        // Account to SObject scores 1, so the total is 1. Map<String, Integer> to Map<String,
        // Long> scores 0 + 1 = 1. Any unassignable argument makes the whole result -1.
        if (!TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(from), GenericTypeInfoUtil.getRootType(to))
            || from.getTypeArguments().size() != to.getTypeArguments().size()) {
            return -1;
        }
        int total = 0;
        for (int i = 0; i < from.getTypeArguments().size(); i++) {
            int d = distance(referencingType, from.getTypeArguments().get(i), to.getTypeArguments().get(i));
            if (d < 0) {
                return -1;
            }
            total += d;
        }
        return total;
    }

    /** Steps up the super types, an implemented interface one step beyond its implementer. */
    private int hierarchyDistance(TypeInfo from, TypeInfo to) {
        // Depth counts the steps up the superType chain: for C extends B extends A, C to A is 2.
        // At each level the interfaces listed by allInterfaces cost one more than that level, and
        // the walk returns -1 once superType is null.
        int depth = 0;
        for (TypeInfo t = from; t != null; t = t.parents().superType(), depth++) {
            if (TypeInfoEquivalence.isEquivalent(t, to)) {
                return depth;
            }
            for (TypeInfo i : t.parents().allInterfaces()) {
                if (TypeInfoEquivalence.isEquivalent(i, to)) {
                    return depth + 1;
                }
            }
        }
        return -1;
    }
}
