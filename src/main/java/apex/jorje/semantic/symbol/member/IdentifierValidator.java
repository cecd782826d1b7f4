package apex.jorje.semantic.symbol.member;

import apex.common.base.Result;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;

/**
 * Checks declared names: a letter first, then letters, digits and single underscores, not ending
 * in an underscore, and not a reserved word.
 */
public class IdentifierValidator {
    public enum Type {
        VARIABLE,
        METHOD,
        TYPE
    }

    private static final IdentifierValidator INSTANCE = new IdentifierValidator();

    private static final Set<String> RESERVED = ImmutableSet.of(
        "abstract", "boolean", "break", "catch", "class", "continue", "do", "else", "enum", "extends",
        "false", "final", "finally", "for", "global", "if", "implements", "instanceof", "interface",
        "new", "null", "override", "private", "protected", "public", "return", "static", "super",
        "switch", "this", "throw", "transient", "true", "try", "virtual", "void", "webservice", "while");

    public static IdentifierValidator get() {
        return INSTANCE;
    }

    /**
     * @param allowDoubleUnderscore names made by the compiler may hold "__"
     * @param allowReserved         names made by the compiler may be reserved words
     */
    public Result<Void> validate(TypeInfo definingType, String name, Type type, boolean allowDoubleUnderscore,
            boolean allowReserved) {
        boolean valid = !name.isEmpty()
            && Character.isLetter(name.charAt(0))
            && name.chars().allMatch(c -> c < 128 && (Character.isLetterOrDigit(c) || c == '_'))
            && !name.endsWith("_")
            && (allowDoubleUnderscore || !name.contains("__"));
        if (!valid) {
            return Result.error(I18nSupport.getLabel("invalid.character.identifier", name));
        }
        if (!allowReserved && RESERVED.contains(name.toLowerCase(Locale.ROOT))) {
            return Result.error(I18nSupport.getLabel("illegal.reserved.identifier", name));
        }
        return Result.empty();
    }
}
