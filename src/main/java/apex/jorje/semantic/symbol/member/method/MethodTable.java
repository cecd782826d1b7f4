package apex.jorje.semantic.symbol.member.method;

import apex.common.base.Result;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;
import java.util.List;

/**
 * The methods of a type (or its flattened virtual methods), by signature.
 */
public interface MethodTable {
    MethodInfo get(Signature signature);

    void remove(Signature signature);

    Collection<MethodInfo> all();

    /** The instance methods: neither static nor constructors. */
    Collection<MethodInfo> getInstance();

    boolean hasConstructors();

    /** An error when a method of the same signature is already there. */
    Result<Void> addNoDuplicatesAllowed(MethodInfo method);

    /** Replaces a method of the same signature. */
    Result<Void> addDuplicatesAllowed(MethodInfo method);

    /**
     * The method named so (ignoring case) whose parameters the argument types fit best, by
     * Distance; empty when none fits.
     */
    Result<MethodInfo> getApproximate(TypeInfo referencingType, String name, List<TypeInfo> argumentTypes, MethodLookupMode mode);

    boolean isResolved();

    void resolve();
}
