/*
 * Answers two questions about exception types. A type is an exception when Distance says it can be
 * assigned to the system Exception type. An exception can be caught unless its bytecode name is on
 * a fixed deny-list. The pre-V156 Exception type is a special case: it can only be caught when the
 * source reference's last name segment is "Exception".
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VersionedTypeInfos;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Set;

public class ExceptionTypeInfoUtil {

    private ExceptionTypeInfoUtil() {}

    public static boolean isException(TypeInfo type) {
        // The type serves as its own referencing context for the assignability check.
        return isException(type, type);
    }

    public static boolean isException(TypeInfo referencingType, TypeInfo type) {
        return Distance.get().canAssign(referencingType, type, TypeInfos.EXCEPTION);
    }

    public static boolean isException(Emitter emitter) {
        return isException(emitter.getType());
    }

    public static boolean canExceptionBeCaught(TypeInfo type) {
        return canExceptionBeCaught(type.getBytecodeName());
    }

    public static boolean canExceptionBeCaught(TypeInfo type, TypeRef typeRef) {
        // The pre-V156 type is found by identity. For it, a reference such as System.Exception is
        // catchable because its last segment is "Exception" ignoring case; any other type only
        // needs to stay off the deny-list.
        return canExceptionBeCaught(type.getBytecodeName()) && (type != VersionedTypeInfos.EXCEPTION_PRE_V156 || isSystemExceptionRef(typeRef));
    }

    /**
     * Determine if the final "name" element of the TypeRef is "Exception"
     *
     * @param typeRef a type reference
     * @return true if the TypeRef's last name is "Exception" (case-insensitive)
     */
    private static boolean isSystemExceptionRef(TypeRef typeRef) {
        // Iterables.getLast throws NoSuchElementException if the reference has no names.
        return "exception".equalsIgnoreCase(Iterables.getLast(typeRef.getNames()).getValue());
    }

    @SfdcCalled
    public static boolean canExceptionBeCaught(String bytecodeName) {
        // Matching is exact and case-sensitive against slash-separated bytecode names, so a dotted
        // class name never matches.
        return !EXCEPTIONS_THAT_CANNOT_BE_CAUGHT.contains(bytecodeName);
    }

    // Bytecode names of exception types that cannot be caught
    private static final Set<String> EXCEPTIONS_THAT_CANNOT_BE_CAUGHT = ImmutableSet.of(
        "com/salesforce/api/exception/FinalException",
        "com/salesforce/api/exception/ProcedureException",
        "com/salesforce/api/exception/AssertException",
        "com/salesforce/api/exception/UnexpectedException",
        "com/salesforce/api/exception/LimitException",
        "com/salesforce/api/exception/LicenseException"
    );
}
