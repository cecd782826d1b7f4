/*
 * Resolves identifiers and dotted name chains to local variables or fields, as seen from code
 * inside `referencingType`. `getMode` turns the identifier context, the resolver's static-context
 * flag and whether a name is the final term into a `LookupMode`. The private `lookup` uses that
 * mode to choose among three searches: locals first and then fields, fields of the given type
 * only, or `walkParents`. `walkParents` searches the type's parents and the static fields of their
 * enclosing types, keeping low-precedence matches only as a fallback. `lookupStatic` treats
 * leading names as a type and resolves the remaining names as a field chain, and it may record an
 * SObject early-bound type instead.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable.LookupMode;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.interceptors.LegacyEarlyBindInterceptor;
import apex.jorje.semantic.symbol.resolver.interceptors.LegacyEarlyBindInterceptors;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.Version;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class VariableResolver {

    /**
     * Supplies local variables, the current static-context flag and type lookup by identifiers.
     */
    private final SymbolResolver symbols;
    /**
     * The type whose code holds the reference; it is passed to every field-table `get`, supplies
     * the version in `allowLazyDeclaration`, and is compared against the searched type in
     * `getMode`.
     */
    private final TypeInfo referencingType;
    /**
     * Consulted only by `lookupStatic` to decide whether a prefix type should be early-bound.
     */
    private final LegacyEarlyBindInterceptor sobjectInterceptor;

    public VariableResolver(SymbolResolver symbols, TypeInfo referencingType) {
        this(symbols, referencingType, LegacyEarlyBindInterceptors.SObjectEarlyBindInterceptor.get());
    }

    @VisibleForTesting
    VariableResolver(
            SymbolResolver symbols,
            TypeInfo referencingType,
            LegacyEarlyBindInterceptor sobjectInterceptor) {
        this.symbols = symbols;
        this.referencingType = referencingType;
        this.sobjectInterceptor = sobjectInterceptor;
    }

    /**
     * When the context is NONE but the searched type is not the referencing type, the context
     * becomes STATIC or OBJECT from the static-context flag, which rules out locals; isLast picks
     * the VARIABLE mode over the REFERENCE mode. Example: NONE context, same type, static context
     * true, isLast true gives STATIC_VARIABLE_LOCALS_OKAY.
     */
    private LookupMode getMode(IdentifierContext startContext, TypeInfo type, boolean isLast) {
        IdentifierContext context;
        if (startContext == IdentifierContext.NONE && type != referencingType) {
            context = symbols.staticContext().get() ? IdentifierContext.STATIC : IdentifierContext.OBJECT;
        } else {
            context = startContext;
        }
        switch (context) {
            case STATIC:
                return isLast ? LookupMode.STATIC_VARIABLE : LookupMode.STATIC_REFERENCE;
            case OBJECT:
                return isLast ? LookupMode.INSTANCE_VARIABLE : LookupMode.INSTANCE_REFERENCE;
            case NONE:
            default:
                return symbols.staticContext().get()
                        ? isLast
                        ? LookupMode.STATIC_VARIABLE_LOCALS_OKAY
                        : LookupMode.STATIC_REFERENCE_LOCALS_OKAY
                        : isLast
                        ? LookupMode.INSTANCE_VARIABLE_LOCALS_OKAY
                        : LookupMode.INSTANCE_REFERENCE_LOCALS_OKAY;
        }
    }

    /**
     * A single name is always resolved as a final term.
     */
    public Variable lookup(
            ReferenceType referenceType, IdentifierContext context, TypeInfo type, Identifier name) {
        LookupMode currentMode = getMode(context, type, true);
        return lookup(referenceType, context, currentMode, type, name);
    }

    /**
     * Each name is resolved against the type of the variable found before it, and resolution stops
     * at the first miss. The result can therefore be shorter than `names`, or empty when the first
     * name fails.
     */
    public List<Variable> lookup(
            ReferenceType referenceType,
            IdentifierContext context,
            TypeInfo type,
            List<Identifier> names) {
        List<Variable> variables = new ArrayList<>();

        int lastIndex = names.size() - 1;
        IdentifierContext currentContext = context;
        TypeInfo currentType = type;
        for (int i = 0; i < names.size(); i++) {
            Identifier name = names.get(i);
            // Only the final name of a METHOD reference counts as last, so in a field chain every
            // name uses a REFERENCE mode.
            boolean isLast = i == lastIndex && referenceType == ReferenceType.METHOD;
            // The starting type is passed here, but after the first name the context is OBJECT, so
            // the type comparison in `getMode` no longer has any effect.
            LookupMode currentMode = getMode(currentContext, type, isLast);

            Variable variable = lookup(referenceType, currentContext, currentMode, currentType, name);
            if (variable == null) {
                break;
            }

            // Names after the first are looked up as instance members of the previous variable's
            // type.
            currentContext = IdentifierContext.OBJECT;
            currentType = variable.getType();
            variables.add(variable);
        }

        return MoreLists.toImmutableList(variables);
    }

    private Variable lookup(
            ReferenceType referenceType,
            IdentifierContext context,
            LookupMode mode,
            TypeInfo type,
            Identifier name) {
        // A local variable shadows any field. On a miss the parent walk is restricted to instance
        // fields unless this is the final term.
        if (mode.areLocalsAllowed()) {
            LocalInfo localInfo =
                    symbols
                            .variables()
                            .lookup(name.getValue(), name.getLoc(), allowLazyDeclaration(referenceType));
            return localInfo != null
                    ? localInfo
                    : walkParents(context, mode, type, name, !mode.isLast(), referenceType);
        } else if (mode.areStaticsFirst()) {
            return type.fields().get(symbols, referencingType, name.getValue(), mode);
        } else {
            return walkParents(context, mode, type, name, true, referenceType);
        }
    }

    /**
     * True only for METHOD references, and only when `Version.V174.isGreaterThanOrEqual` holds for
     * the referencing type's code-unit version.
     */
    private boolean allowLazyDeclaration(ReferenceType referenceType) {
        return referenceType == ReferenceType.METHOD
                && Version.V174.isGreaterThanOrEqual(referencingType.getCodeUnitDetails().getVersion());
    }

    /**
     * A non-static field is returned at once when instanceOnly is set. A static field is returned
     * while statics are allowed, unless it has low precedence, in which case it becomes the
     * fallback and replaces any earlier one. In other cases a final-term match is kept only if no
     * fallback exists yet. The fallback is returned, or null, only after every parent has been
     * tried.
     */
    private FieldInfo walkParents(
            IdentifierContext context,
            LookupMode lookupMode,
            TypeInfo type,
            Identifier name,
            boolean instanceOnly,
            ReferenceType referenceType) {
        boolean staticsOkay = lookupMode.areLocalsAllowed() || !instanceOnly;

        FieldInfo firstBind = null;
        for (TypeInfo current : getParents(context, type)) {
            FieldInfo fieldInfo = current.fields().get(symbols, referencingType, name.getValue(), lookupMode);
            if (fieldInfo != null) {
                if (instanceOnly && !fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    return fieldInfo;
                } else if (staticsOkay) {
                    if (!isLowPrecedenceField(context, type, current, fieldInfo, referenceType, name)) {
                        return fieldInfo;
                    } else {
                        firstBind = fieldInfo;
                    }
                } else if (lookupMode.isLast() && firstBind == null) {
                    firstBind = fieldInfo;
                }
            }

            // Before moving to the next parent, a static field of the current type's enclosing
            // type can win; for METHOD references a low-precedence one is only kept as the
            // fallback.
            FieldInfo staticEnclosingField =
                    getStaticFieldFromEnclosingType(lookupMode, name, staticsOkay, current);
            if (staticEnclosingField != null) {
                if (referenceType == ReferenceType.METHOD
                        && isLowPrecedenceField(context, type, current, staticEnclosingField, referenceType, name)) {
                    firstBind = staticEnclosingField;
                } else {
                    return staticEnclosingField;
                }
            }

            // For METHOD references the flag carries over unchanged. Otherwise it becomes
            // !instanceOnly, so a non-final local-allowed walk accepts statics on the first parent
            // only.
            staticsOkay = shouldContinueCheckingForStatics(instanceOnly, staticsOkay, referenceType);
        }

        return firstBind;
    }

    private boolean shouldContinueCheckingForStatics(
            boolean instanceOnly, boolean staticsOkay, ReferenceType referenceType) {
        return referenceType == ReferenceType.METHOD ? staticsOkay : !instanceOnly;
    }

    /**
     * Only inner types are checked, using the static variant of the mode. A match is accepted if
     * it is static or the enclosing type is a trigger.
     */
    private FieldInfo getStaticFieldFromEnclosingType(
            LookupMode lookupMode, Identifier name, boolean staticsOkay, TypeInfo current) {
        if (staticsOkay && TypeInfoUtil.isInnerType(current)) {
            TypeInfo enclosingType = current.getEnclosingType();
            FieldInfo enclosingField =
                    enclosingType
                            .fields()
                            .get(symbols, referencingType, name.getValue(), LookupMode.switchToStatic(lookupMode));
            if (enclosingField != null
                    && (enclosingField.getModifiers().has(ModifierTypeInfos.STATIC)
                    || enclosingType.getUnitType() == UnitType.TRIGGER)) {
                return enclosingField;
            }
        }
        return null;
    }

    /**
     * A static context searches only the start type itself; otherwise `ExtendedTypeIterable`
     * supplies the types to search, starting from startType.
     */
    private Iterable<TypeInfo> getParents(IdentifierContext context, TypeInfo startType) {
        if (context == IdentifierContext.STATIC
                || (context == IdentifierContext.NONE && symbols.staticContext().get())) {
            return ImmutableList.of(startType);
        } else {
            return new ExtendedTypeIterable(startType);
        }
    }

    /**
     * A static field declared on the start type and reached from instance code ranks low when the
     * reference is a METHOD, or when the field's location is not at or before the name's. Example:
     * instance code naming a static field that is declared later in the same type.
     */
    private boolean isLowPrecedenceField(
            IdentifierContext context,
            TypeInfo startType,
            TypeInfo parent,
            FieldInfo fieldInfo,
            ReferenceType referenceType,
            Identifier name) {
        return startType == parent
                && fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)
                && (context == IdentifierContext.OBJECT
                || (context == IdentifierContext.NONE && !symbols.staticContext().get()))
                && (referenceType == ReferenceType.METHOD
                || !Locations.lessThanOrEqual(fieldInfo.getLoc(), name.getLoc()));
    }

    /**
     * Prefix lengths 1 to 4 are tried, always leaving at least one tail name. For a.b.c: first
     * type a with tail b.c, then type a.b with tail c. A list of fewer than two names yields
     * EMPTY.
     */
    public StaticResult lookupStatic(ReferenceType referenceType, List<Identifier> names) {
        StaticResult earlyBind = null;
        int size = names.size();
        for (int i = 1; i <= 4 && i < size; i++) {
            TypeInfo type = symbols.lookupTypeInfoIdentifiers(referencingType, names.subList(0, i));

            List<Identifier> tail = names.subList(i, names.size());
            // Only the first prefix the interceptor accepts is recorded. Later prefixes still try
            // variable lookup, and any variable found there takes precedence over the early bind.
            if (earlyBind == null && applyEarlyBindInterceptors(referenceType, tail, type)) {
                earlyBind = new StaticResult(i, ImmutableList.of(), Optional.of(type));
            } else {
                List<Variable> variables = lookup(referenceType, IdentifierContext.STATIC, type, tail);

                if (!variables.isEmpty()) {
                    return new StaticResult(i, variables, Optional.empty());
                }
            }
        }

        // With no early bind and no variables the shared EMPTY result is returned, with position
        // -1.
        return MoreObjects.firstNonNull(earlyBind, StaticResult.EMPTY);
    }

    private boolean applyEarlyBindInterceptors(
            ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type) {
        // Unresolved types never early-bind.
        return type.isResolved()
                && sobjectInterceptor.applies(callerReferenceType, remainingTerms, type);
    }

    /**
     * Position is the number of leading names taken as the type. Variables hold the resolved tail,
     * and the early-bound type is present only when the interceptor applied.
     */
    public static class StaticResult {

        private static final StaticResult EMPTY =
                new StaticResult(-1, Collections.emptyList(), Optional.empty());

        private final int position;
        private final List<Variable> variables;
        private final Optional<TypeInfo> legacyEarlyBoundType;

        private StaticResult(
                int position, List<Variable> variables, Optional<TypeInfo> legacyEarlyBoundType) {
            this.position = position;
            this.variables = variables;
            this.legacyEarlyBoundType = legacyEarlyBoundType;
        }

        public int getPosition() {
            return position;
        }

        public List<Variable> getVariables() {
            return variables;
        }

        public Optional<TypeInfo> getLegacyEarlyBoundType() {
            return legacyEarlyBoundType;
        }
    }
}
