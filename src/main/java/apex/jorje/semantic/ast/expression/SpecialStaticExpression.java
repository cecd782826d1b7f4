/*
 * Binds a dotted name that matched no variable or type to a synthetic static: a quick action, a
 * label or an SObject field. For method references the last name is the method, so only the names
 * before it are matched, and fewer than two names gives null. Quick action forms are tried first,
 * then label binding, then SObject fields with or without a leading schema name. Matching is on
 * lower-cased names, and null means nothing bound.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Objects;

class SpecialStaticExpression {
    public static Variable get(
            ValidationScope validationScope,
            ReferenceExpression referenceExpression,
            TypeInfo referencingType,
            ReferenceType reference,
            List<Identifier> names,
            Identifier lastName) {

        boolean isMethodCall = reference == ReferenceType.METHOD;
        // A method call needs at least one name before the method name.
        if (names.isEmpty() || (isMethodCall && names.size() < 2)) {
            return null;
        }

        // For method calls the last name is the target and size excludes it; names a.b.m give
        // target m and size 2.
        return get(
                validationScope,
                referenceExpression,
                referencingType,
                names,
                isMethodCall ? Iterables.getLast(names) : lastName,
                isMethodCall ? names.size() - 1 : names.size());
    }

    private static Variable get(
            ValidationScope validationScope,
            ReferenceExpression referenceExpression,
            TypeInfo referencingType,
            List<Identifier> names,
            Identifier lastName,
            int size) {
        String lastNameLower = lastName.getValue().toLowerCase();
        String firstLower = names.get(0).getValue().toLowerCase();

        // Names beyond size become null, which Objects.equals below compares without failing.
        String secondLower = size > 1 ? names.get(1).getValue().toLowerCase() : null;
        String thirdLower = size > 2 ? names.get(2).getValue().toLowerCase() : null;
        SymbolResolver symbols = validationScope.getSymbols();

        // The entity is the second name only when size is exactly 2; otherwise an empty entity is
        // passed.
        if (Objects.equals("quickaction", firstLower)) {
            String entity = size == 2 ? secondLower : "";
            return bindToQuickAction(symbols, referencingType, entity, lastName, lastNameLower);
        }

        // Same form behind a leading system name; the entity is the third name only when size is
        // 3.
        if (size > 1 && Objects.equals("system", firstLower) && Objects.equals("quickaction", secondLower)) {
            String entity = size == 3 ? thirdLower : "";
            return bindToQuickAction(symbols, referencingType, entity, lastName, lastNameLower);
        }

        Variable label =
                StaticLabelBind.bindToLabel(
                        validationScope,
                        referenceExpression,
                        referencingType,
                        names,
                        lastName,
                        size,
                        firstLower,
                        secondLower);
        if (label != null) {
            return label;
        }

        // This uses names.size(), not size, so a method call's trailing name counts. The second
        // name is the entity and lastName the field.
        if (names.size() > 2 && Objects.equals("schema", firstLower)) {
            return bindToSObjectField(symbols, referencingType, secondLower, lastNameLower);
        }

        // Otherwise the first name is the entity and lastName the field.
        if (names.size() > 1) {
            return bindToSObjectField(symbols, referencingType, firstLower, lastNameLower);
        }

        return null;
    }

    private static Variable bindToSObjectField(
            SymbolResolver symbols, TypeInfo referencingType, String entity, String lastNameLower) {
        TypeInfo sObjectType = symbols.getSymbolProvider().getSObjectType(referencingType, entity);
        // An unknown entity yields no SObject type and so no binding.
        if (sObjectType != null) {
            return sObjectType
                    .fields()
                    .get(
                            symbols,
                            referencingType,
                            lastNameLower,
                            FieldTable.LookupMode.STATIC_VARIABLE);
        }
        return null;
    }

    private static Variable bindToQuickAction(
            SymbolResolver symbols,
            TypeInfo referencingType,
            String entity,
            Identifier quickActionName,
            String quickActionNameLower) {
        // The provider returns the quick action's full name or null.
        final String fullName =
                symbols
                        .getSymbolProvider()
                        .getQuickAction(referencingType, entity, quickActionNameLower);
        if (fullName != null) {
            // The binding is a global static String defined on the quick action system type and
            // named after the action; loading it pushes the full name as a constant.
            return DynamicFieldInfo.builder()
                    .setDefiningType(InternalTypeInfos.SYSTEM_QUICK_ACTION)
                    .setType(TypeInfos.STRING)
                    .setModifiers(ModifierGroups.GLOBAL_STATIC)
                    .setName(quickActionName.getValue())
                    .setLoadEmitter(
                            (emitter, info, context) -> emitter.push(context.loc, fullName))
                    .build();
        }
        return null;
    }
}
