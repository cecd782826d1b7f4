package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.List;
import java.util.Objects;

/**
 * Binds "Label.Name" and "System.Label.Name" to the custom label of that name, a String. Labels are
 * org metadata that the workspace does not hold, so every name is taken as a label.
 */
final class StaticLabelBind {
    private StaticLabelBind() {
    }

    /**
     * Names before lastName: size of them, the first two given in lower case. Null when this is
     * not a label reference; a label reference with more names after the label marks the
     * reference invalid.
     */
    static Variable bindToLabel(
            ValidationScope validationScope,
            ReferenceExpression referenceExpression,
            TypeInfo referencingType,
            List<Identifier> names,
            Identifier lastName,
            int size,
            String firstLower,
            String secondLower) {
        int labelIndex = Objects.equals("label", firstLower) ? 0
                : Objects.equals("system", firstLower) && Objects.equals("label", secondLower) ? 1 : -1;
        if (labelIndex < 0) {
            return null;
        }
        if (size != labelIndex + 1) {
            validationScope.getErrors().markInvalid(referenceExpression,
                    I18nSupport.getLabel("invalid.label.reference", names.get(labelIndex + 1).getValue()));
            return null;
        }
        String labelName = lastName.getValue();
        return DynamicFieldInfo.builder()
                .setDefiningType(TypeInfos.SYSTEM)
                .setType(TypeInfos.STRING)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(labelName)
                .setLoadEmitter((emitter, info, context) -> emitter.push(context.loc, labelName))
                .build();
    }
}
