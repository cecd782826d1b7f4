/*
 * Keeps methods in a LinkedHashMap keyed by Signature, so lookup and replacement match names
 * ignoring case and parameter types by equivalence, while iteration follows insertion order.
 * getApproximate scans every entry, keeps the method with the lowest summed Distance over its
 * arguments, and because it replaces a candidate only on a strictly smaller sum, the
 * earlier-inserted method wins ties. The resolved flag is only set by resolve and is not read by
 * any other method here.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.common.base.Result;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StandardMethodTable implements MethodTable {
    /** The table of a type without methods. */
    public static final Initializer<MethodTable, TypeInfo> EMPTY = Initializers.ofInstance(new StandardMethodTable());

    private final Map<Signature, MethodInfo> methods = new LinkedHashMap<>();
    private boolean resolved;

    @Override
    public MethodInfo get(Signature signature) {
        return methods.get(signature);
    }

    @Override
    public void remove(Signature signature) {
        methods.remove(signature);
    }

    @Override
    public Collection<MethodInfo> all() {
        return new ArrayList<>(methods.values());
    }

    @Override
    public Collection<MethodInfo> getInstance() {
        return methods.values().stream()
            .filter(m -> !m.isConstructor() && !m.isStaticInitialization() && !m.getModifiers().has(ModifierTypeInfos.STATIC))
            .collect(Collectors.toList());
    }

    @Override
    public boolean hasConstructors() {
        return methods.values().stream().anyMatch(MethodInfo::isConstructor);
    }

    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        // putIfAbsent leaves the first method in place, so on a duplicate the table is unchanged
        // and only the returned error reports the clash.
        MethodInfo existing = methods.putIfAbsent(method.getSignature(), method);
        return existing == null
            ? Result.empty()
            : Result.error(I18nSupport.getLabel("method.already.exists", method.getSignature()));
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        // Removing first moves the new method to the end of the insertion order; put alone would
        // keep the old position and, since Signature equality ignores owner and return type, the
        // old key object too.
        methods.remove(method.getSignature());
        methods.put(method.getSignature(), method);
        return Result.empty();
    }

    @Override
    public Result<MethodInfo> getApproximate(TypeInfo referencingType, String name, List<TypeInfo> argumentTypes, MethodLookupMode mode) {
        MethodInfo best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (MethodInfo method : methods.values()) {
            if (!method.getSignature().getName().equalsIgnoreCase(name)
                || method.getParameterTypes().size() != argumentTypes.size()
                || !matches(method, mode)) {
                continue;
            }
            int distance = 0;
            // The loop stops as soon as distance becomes -1, since one negative Distance rules the
            // whole method out.
            for (int i = 0; i < argumentTypes.size() && distance >= 0; i++) {
                int d = Distance.get().distance(referencingType, argumentTypes.get(i), method.getParameterTypes().get(i));
                // Example: per-argument distances 0 and 2 sum to 2; distances 1 then -1 give -1
                // and the method is skipped.
                distance = d < 0 ? -1 : distance + d;
            }
            // A method without parameters scores 0 and is reachable only with an empty argument
            // list.
            if (distance >= 0 && distance < bestDistance) {
                best = method;
                bestDistance = distance;
            }
        }
        return best == null ? Result.empty() : Result.success(best);
    }

    private static boolean matches(MethodInfo method, MethodLookupMode mode) {
        // Only the STATIC modifier decides, so constructors and static initializers pass the
        // INSTANCE filter unless they carry STATIC.
        boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
        switch (mode) {
            case STATICS:
                return isStatic;
            case INSTANCE:
                return !isStatic;
            default:
                return true;
        }
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public void resolve() {
        resolved = true;
    }
}
