/*
 * Joins through String.valueOf with comma and space, so a null entry prints as null and an empty
 * list gives an empty string.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.stream.Collectors;

public final class SignatureUtil {
    private SignatureUtil() {
    }

    /** "Integer, String" for the given types. */
    public static String parameterTypesToString(List<TypeInfo> parameterTypes) {
        return parameterTypes.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }
}
