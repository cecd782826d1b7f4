package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.exception.DependentTypeException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

/**
 * Propagates errors to dependent source units. For example, let's say class A has a
 * compile error. It then takes all code units that refer to code unit A
 * (based on {@link CodeUnit#getReferencesForErrorPropagation()}) and, if they have no
 * errors yet, marks them invalid with a dependent type error built from A's first error.
 * We then check if those dependent units are referred to as well, and if so, do the exact same thing.
 *
 * In essence it bubbles up any pre-existing errors to any source units that depends on it,
 * giving an idea of the true scope of where error exists in the source code.
 */
public class ErrorPropagator {
    /**
     * One shared stateless instance; callers obtain it through get().
     */
    private static final ErrorPropagator INSTANCE = new ErrorPropagator();

    private ErrorPropagator() {}

    @SfdcCalled
    public static ErrorPropagator get() {
        return INSTANCE;
    }

    private static boolean isValid(CodeUnit unit) {
        return unit.getErrors().isEmpty();
    }

    /**
     * Marks every error-free unit that depends, directly or through other units, on a unit with
     * errors. Units are changed in place, and only through markInvalid on their error lists.
     */
    @SfdcCalled
    public void propagateErrors(Collection<CodeUnit> units, boolean useCompactErrorMessages) {
        // If everything is valid, skip propagation
        if (units.stream().allMatch(ErrorPropagator::isValid)) {
            return;
        }

        // ImmutableMap.Builder rejects duplicate keys at build(), so two units with the same type
        // make this call throw.
        ImmutableMap.Builder<TypeInfo, CodeUnit> builder = new ImmutableMap.Builder<>();
        Multimap<TypeInfo, TypeInfo> referringMap = ArrayListMultimap.create();

        // Construct an intermediate map from each referenced type to the types referring to it,
        // to easily process error propagation later
        for (CodeUnit unit : units) {
            TypeInfo type = unit.getType();
            for (TypeInfo referenceType : unit.getReferencesForErrorPropagation()) {
                // The map is inverted: key is the referenced type, values are the units that refer
                // to it. A referenced type that is not among units becomes a key that no unit
                // looks up.
                referringMap.put(referenceType, type);
            }
            builder.put(type, unit);
        }

        Map<TypeInfo, CodeUnit> sourcesMap = builder.build();

        // Every unit is a starting point, so errors spread from each broken unit, not only from
        // roots.
        for (CodeUnit unit : units) {
            propagateErrors(referringMap, sourcesMap, unit, useCompactErrorMessages);
        }
    }

    /**
     * Recursion ends because a unit is only visited after it gains its first error, and units with
     * errors are skipped. A reference cycle therefore stops after one pass round the loop.
     */
    private void propagateErrors(
        Multimap<TypeInfo, TypeInfo> referringMap,
        Map<TypeInfo, CodeUnit> sourcesMap,
        CodeUnit unit,
        boolean useCompactErrorMessages
    ) {
        if (unit.getErrors().isEmpty()) {
            return;
        }

        // Only the first error is carried on. A unit marked by propagation passes on its dependent
        // error, naming itself, to the units that refer to it.
        CompilationException firstError = unit.getErrors().getFirst();
        DependentTypeException dependentError = DependentTypeException.createDependentTypeException(
                firstError, unit.getType().getApexName(), useCompactErrorMessages);

        for (TypeInfo referringType : referringMap.get(unit.getType())) {
            // Never null here: every value in referringMap is the type of a unit that was put in
            // sourcesMap.
            CodeUnit referringUnit = sourcesMap.get(referringType);

            // Units that already have errors are left as they are
            if (!referringUnit.getErrors().isEmpty()) {
                continue;
            }

            referringUnit.getErrors().markInvalid(dependentError);

            // propagate recursively
            propagateErrors(referringMap, sourcesMap, referringUnit, useCompactErrorMessages);
        }
    }
}
