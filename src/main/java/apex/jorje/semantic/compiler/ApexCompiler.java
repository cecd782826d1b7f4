/*
 * Compiles a batch of sources against the already compiled units of a workspace in fixed phases:
 * visible units are registered, each source is parsed and built, all declared types are
 * registered, parents are resolved for every source before members are resolved for any, and then
 * each source is traversed and validated. userTypes and sObjectTypes are filled by register and
 * handed to one SymbolResolver shared by all sources. The errors, nodes and declaredTypes lists
 * are indexed by source position. A RuntimeException in parsing or in a guarded phase becomes an
 * internal error of that source only. Last, errors spread to the units that reference broken
 * types.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.data.Identifiers;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.PostTypeResolveVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Compiles sources together: parse, build the semantic tree, resolve types, parents and members,
 * run the post-resolve checks, validate. Every syntax and semantic error goes to the unit's
 * Errors; a source that fails badly still gives a unit.
 */
public final class ApexCompiler {
    private final List<SourceFile> sources;
    private final boolean asSObjects;
    /**
     * Keys are Apex names lower-cased with Locale.ROOT; a later put of the same name replaces the
     * earlier type, so a source's type overrides a visible unit's.
     */
    private final Map<String, TypeInfo> userTypes = new HashMap<>();
    private final Map<String, TypeInfo> sObjectTypes = new HashMap<>();
    private final SymbolResolver symbols = new SymbolResolver(userTypes, sObjectTypes);
    /** The types declared by each compiled source (top type first, then inner types). */
    private final List<List<TypeInfo>> declaredTypes = new ArrayList<>();

    private ApexCompiler(List<SourceFile> sources, boolean asSObjects) {
        this.sources = sources;
        this.asSObjects = asSObjects;
    }

    /**
     * Compiles the sources together; names also resolve against the types of visibleUnits (the
     * other units of the workspace, already compiled). asSObjects: the sources are SObject faux
     * classes, whose top types become SObject types. One CodeUnit per source, same order.
     */
    public static List<CodeUnit> compile(List<SourceFile> sources, Collection<CodeUnit> visibleUnits, boolean asSObjects) {
        return new ApexCompiler(sources, asSObjects).compile(visibleUnits);
    }

    private List<CodeUnit> compile(Collection<CodeUnit> visibleUnits) {
        // Known names of the sources in this batch; a visible unit with one of these names is
        // skipped entirely.
        Set<String> compiledNames = new LinkedHashSet<>();
        sources.forEach(source -> compiledNames.add(source.getKnownName()));
        // A visible unit of a file being compiled is its older version and takes no part.
        List<CodeUnit> others = new ArrayList<>();
        for (CodeUnit unit : visibleUnits) {
            if (compiledNames.contains(unit.getSourceFile().getKnownName())) {
                continue;
            }
            others.add(unit);
            // A visible unit without a top type still goes into others but registers nothing.
            if (unit.getType() == null) {
                continue;
            }
            // An SObject unit registers only its top type; any other unit registers its top type
            // and each inner type.
            if (unit.getType().getBasicType() == BasicType.SOBJECT) {
                register(unit.getType(), true);
            } else {
                List<TypeInfo> types = new ArrayList<>();
                collectTypes(unit.getNode(), types);
                types.forEach(type -> register(type, false));
            }
        }

        // errors and nodes grow in step with sources, so index i names the same source in each of
        // them and in declaredTypes.
        List<Errors> errors = new ArrayList<>();
        List<Compilation> nodes = new ArrayList<>();
        for (SourceFile source : sources) {
            Errors unitErrors = new Errors();
            errors.add(unitErrors);
            nodes.add(build(source, unitErrors));
        }

        // Every type of every source is known by name before any name is resolved.
        for (Compilation node : nodes) {
            List<TypeInfo> types = new ArrayList<>();
            collectTypes(node, types);
            declaredTypes.add(types);
            if (asSObjects) {
                // In SObject mode only the first collected type, the top type, is converted and
                // registered as an SObject; inner types are not registered at all.
                types.stream().limit(1).forEach(type -> register(toSObject(type), true));
            } else {
                types.forEach(type -> register(type, false));
            }
        }

        // Parent-resolution errors are kept per type here and marked on units only after members
        // are resolved and before validation.
        ListMultimap<TypeInfo, CompilationException> typeErrors = ArrayListMultimap.create();
        // This loop finishes for every source before member resolution starts, so a type's parents
        // are already resolved whichever source declares its super type.
        for (int i = 0; i < nodes.size(); i++) {
            List<TypeInfo> types = declaredTypes.get(i);
            guard(errors.get(i), () -> types.forEach(type -> ParentTableFactory.resolve(typeErrors, symbols, type)));
        }
        for (int i = 0; i < nodes.size(); i++) {
            Compilation node = nodes.get(i);
            List<TypeInfo> types = declaredTypes.get(i);
            Errors unitErrors = errors.get(i);
            guard(unitErrors, () -> {
                // Members are resolved first so a method the source declares is already in the
                // table when addImplicit adds the implicit ones.
                node.resolveMembers(symbols, unitErrors);
                types.forEach(ApexCompiler::addImplicitMethods);
            });
        }

        List<CodeUnit> units = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            Compilation node = nodes.get(i);
            Errors unitErrors = errors.get(i);
            for (TypeInfo type : declaredTypes.get(i)) {
                // Each parent error of a type declared by this source is marked against the whole
                // compilation node.
                unitErrors.markInvalid(node, typeErrors.get(type));
            }
            // The static-context flag belongs to the shared resolver, so it is reset before each
            // source to keep one source's state out of the next.
            symbols.staticContext().set(false);
            guard(unitErrors, () -> {
                node.traverse(new PostTypeResolveVisitor(), new SymbolScope(symbols, unitErrors));
                node.validate(symbols, new ValidationScope(symbols, unitErrors));
            });
            TypeInfo type = node.getDefiningType();
            if (asSObjects && type != null) {
                // In SObject mode the unit's type becomes the SObject registered under the faux
                // class's lower-cased name in the earlier phase.
                type = sObjectTypes.get(type.getApexName().toLowerCase(Locale.ROOT));
            }
            units.add(new CodeUnit(sources.get(i), node, type, unitErrors, symbols,
                symbols.getReferences(declaredTypes.get(i))));
        }
        propagateErrors(units, others);
        return units;
    }

    /** Parses the source and builds its tree; syntax errors go to errors. */
    private Compilation build(SourceFile source, Errors errors) {
        try {
            ParserOutput output = ParserEngine.get(ParserEngine.Type.NAMED).parse(source);
            output.getSyntaxErrors().forEach(errors::markInvalid);
            output.getInternalErrors().forEach(e -> internalError(errors, e));
            // The tree is built even when syntax errors were found, so the later phases still get
            // a node for this source.
            return AstNodes.get().create(errors, source, null, output.getUnit());
        } catch (RuntimeException e) {
            internalError(errors, e);
            // On failure the source gets Compilation.INVALID, and the later phases still run on it
            // with their own faults caught.
            return Compilation.INVALID;
        }
    }

    /** A fault of the compiler on one unit becomes an error of that unit, not a failed compile. */
    private static void guard(Errors errors, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; an Error such as StackOverflowError ends the whole
            // compile.
            internalError(errors, e);
        }
    }

    private static void internalError(Errors errors, RuntimeException e) {
        // The error has no location and its text carries only e.getMessage(), which may be null.
        errors.markInvalid(new SemanticException(Locations.NONE, I18nSupport.getLabel("internal.error", e.getMessage())));
    }

    private void register(TypeInfo type, boolean isSObject) {
        // A null type is ignored; lower-casing with Locale.ROOT keeps keys independent of the
        // default locale, e.g. MyClass is stored as myclass.
        if (type != null) {
            (isSObject ? sObjectTypes : userTypes).put(type.getApexName().toLowerCase(Locale.ROOT), type);
        }
    }

    /**
     * Units with errors make the units that use them invalid. Besides the new units, only the
     * broken visible units they use take part, so no stored unit is changed.
     */
    private static void propagateErrors(List<CodeUnit> units, Collection<CodeUnit> visibleUnits) {
        // Insertion order puts new units first in source order, and putIfAbsent keeps the first
        // unit for a type, so a visible unit never replaces a new one.
        Map<TypeInfo, CodeUnit> byType = new LinkedHashMap<>();
        units.forEach(unit -> {
            if (unit.getType() != null) {
                byType.putIfAbsent(unit.getType(), unit);
            }
        });
        for (CodeUnit unit : visibleUnits) {
            if (!unit.getErrors().isEmpty() && unit.getType() != null) {
                byType.putIfAbsent(unit.getType(), unit);
            }
        }
        ErrorPropagator.get().propagateErrors(byType.values(), false);
    }

    /**
     * The members Apex gives implicitly: classes that extend Exception get its four constructors,
     * enums get values(), valueOf(String), name() and ordinal().
     */
    private static void addImplicitMethods(TypeInfo type) {
        // The constructors take the code unit's name, as an Apex constructor is named after its
        // class.
        String name = type.getCodeUnitDetails().getName();
        // A class whose parents are unresolved is not checked as an exception and gets no implicit
        // constructors.
        if (type.getUnitType() == UnitType.CLASS && type.parents().isResolved() && ExceptionTypeInfoUtil.isException(type)) {
            // Four constructors, taking (), (String), (Exception) and (String, Exception), each
            // non-static with a void return type.
            addImplicit(type, name, TypeInfos.VOID, false, true);
            addImplicit(type, name, TypeInfos.VOID, false, true, TypeInfos.STRING);
            addImplicit(type, name, TypeInfos.VOID, false, true, TypeInfos.EXCEPTION);
            addImplicit(type, name, TypeInfos.VOID, false, true, TypeInfos.STRING, TypeInfos.EXCEPTION);
        } else if (type.getUnitType() == UnitType.ENUM) {
            // values() returns a List of the enum type itself, e.g. List<Color> for enum Color;
            // values and valueOf are static, name and ordinal are instance methods.
            addImplicit(type, "values", GenericTypeInfoFactory.create(TypeInfos.LIST, List.of(type)), true, false);
            addImplicit(type, "valueOf", type, true, false, TypeInfos.STRING);
            addImplicit(type, "name", TypeInfos.STRING, false, false);
            addImplicit(type, "ordinal", TypeInfos.INTEGER, false, false);
        }
    }

    /** A method the class declares itself keeps its place. */
    private static void addImplicit(TypeInfo type, String name, TypeInfo returnType, boolean isStatic,
            boolean isConstructor, TypeInfo... parameterTypes) {
        List<Parameter> parameters = new ArrayList<>();
        for (TypeInfo parameterType : parameterTypes) {
            // Parameters are named p0, p1 and so on, because the list's size before each add is
            // the next index.
            parameters.add(Parameter.builder()
                .setDefiningType(type)
                .setType(parameterType)
                .setName("p" + parameters.size())
                .setModifiers(ModifierGroup.builder().build())
                .build());
        }
        ModifierGroup modifiers = isStatic
            ? ModifierGroup.builder().addModifiers(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.STATIC).build()
            : ModifierGroup.builder().addModifiers(ModifierTypeInfos.PUBLIC).build();
        // The name takes the code unit's location, since the generated method has no source text
        // of its own.
        type.methods().addNoDuplicatesAllowed(StandardMethodInfo.builder()
            .setDefiningType(type)
            .setName(Identifiers.newIdentifier(type.getCodeUnitDetails().getLoc(), name))
            .setModifiers(modifiers)
            .copyParameters(parameters)
            .setReturnType(returnType)
            .setConstructor(isConstructor)
            .setGenerated(Generated.IMPLICIT)
            .build());
    }

    private static void collectTypes(Compilation node, List<TypeInfo> types) {
        // Depth-first, each type before its inner types, e.g. Outer, Inner1, Inner1's own inner
        // types, Inner2; a node without a defining type adds nothing itself, but its inner types
        // are still visited.
        if (node.getDefiningType() != null) {
            types.add(node.getDefiningType());
        }
        node.getInnerTypes().forEach(inner -> collectTypes(inner, types));
    }

    /**
     * The SObject type of a faux class: same name, the SObject methods, and the class's fields
     * as record fields (read once the class members are resolved).
     */
    private static TypeInfo toSObject(TypeInfo fauxClass) {
        // Methods are the generic SObject's methods, and the bytecode name is the faux class's
        // Apex name.
        return SObjectTypeInfo.builder()
            .setApexBytecodeName(fauxClass.getApexName())
            .setNamespace(fauxClass.getNamespace())
            .setMethods(type -> TypeInfos.SOBJECT.methods())
            .setFields(type -> {
                FieldTable fields = new StandardFieldTable();
                for (FieldInfo field : fauxClass.fields().all()) {
                    // Each record field keeps the faux field's name, location, type and modifiers,
                    // takes the new SObject type as its defining type, and gets its category from
                    // category().
                    fields.add(SObjectFieldInfo.builder()
                        .setName(Identifiers.newIdentifier(field.getLoc(), field.getName()))
                        .setType(field.getType())
                        .setDefiningType(type)
                        .setModifiers(field.getModifiers())
                        .setCategory(category(field.getType()))
                        .build());
                }
                return fields;
            })
            .buildResolved();
    }

    private static SObjectFieldInfo.Category category(TypeInfo type) {
        // A field of SObject type is a foreign key; a List whose first type argument is an SObject
        // is an aggregate, e.g. List<Contact> gives AGGREGATE and List<String> gives REGULAR; a
        // List without type arguments is regular.
        if (type.getBasicType() == BasicType.SOBJECT) {
            return SObjectFieldInfo.Category.FOREIGN_KEY;
        }
        return type.getBasicType() == BasicType.LIST && !type.getTypeArguments().isEmpty()
            && type.getTypeArguments().get(0).getBasicType() == BasicType.SOBJECT
            ? SObjectFieldInfo.Category.AGGREGATE
            : SObjectFieldInfo.Category.REGULAR;
    }
}
