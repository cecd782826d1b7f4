package apex.jorje.semantic.symbol.type;

import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The errors to report where an unresolved type is used.
 */
public final class UnresolvedErrorCalculator {
    private UnresolvedErrorCalculator() {
    }

    public static List<String> getErrors(TypeInfo type) {
        if (type instanceof UnresolvedTypeInfoFactory.Unresolved) {
            return ImmutableList.of(((UnresolvedTypeInfoFactory.Unresolved) type).error);
        }
        // a resolved generic type whose argument is not
        for (TypeInfo argument : type.getTypeArguments()) {
            if (!argument.isResolved()) {
                return getErrors(argument);
            }
        }
        return ImmutableList.of(I18nSupport.getLabel("invalid.unresolved.type", type));
    }
}
