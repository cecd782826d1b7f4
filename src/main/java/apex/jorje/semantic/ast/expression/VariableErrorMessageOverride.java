package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

/** The message for a name that binds to nothing: a missing SObject field is told as such. */
final class VariableErrorMessageOverride {
    private VariableErrorMessageOverride() {
    }

    static String get(SymbolResolver symbols, TypeInfo definingType, TypeInfo type, String name) {
        if (type != null && type.getBasicType() == BasicType.SOBJECT && !TypeInfoEquivalence.isEquivalent(type, definingType)) {
            return I18nSupport.getLabel("invalid.field.for.sobject", name, type);
        }
        return I18nSupport.getLabel("variable.does.not.exist", name);
    }
}
