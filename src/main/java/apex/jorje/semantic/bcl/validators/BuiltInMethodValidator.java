package apex.jorje.semantic.bcl.validators;

import apex.common.base.Result;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * An extra check of a call to a built-in method, beyond its argument types.
 */
@FunctionalInterface
public interface BuiltInMethodValidator {
    /** The error of calling method with these argument types, or empty. */
    Result<Void> validate(MethodInfo method, List<TypeInfo> argumentTypes);
}
