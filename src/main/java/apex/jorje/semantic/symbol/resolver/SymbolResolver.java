package apex.jorje.semantic.symbol.resolver;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Resolves names during one compile: types (the compiled units' own types with their inner types,
 * the other units of the workspace, SObject types, then the built-in types), locals in scope,
 * variables and methods.
 */
public class SymbolResolver {
    private static final Set<String> SYSTEM_NAMESPACES = Set.of("system", "schema", "database");

    /** User types by lower-case Apex name ("outer.inner" for inner types). */
    private final Map<String, TypeInfo> userTypes;
    /** SObject types by lower-case name. */
    private final Map<String, TypeInfo> sObjectTypes;
    private final AccessEvaluator accessEvaluator = new AccessEvaluator();
    private final AtomicBoolean staticContext = new AtomicBoolean();
    private final Locals locals = new Locals();
    private final SymbolProvider symbolProvider = new SymbolProvider();
    private final CompilerService compilerService = new CompilerService();
    /** For each top type, the user and SObject types its code looked up. */
    private final SetMultimap<TypeInfo, TypeInfo> references = HashMultimap.create();

    public SymbolResolver(Map<String, TypeInfo> userTypes, Map<String, TypeInfo> sObjectTypes) {
        this.userTypes = userTypes;
        this.sObjectTypes = sObjectTypes;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    /** True while code in a static context (static method, static initializer) is resolved. */
    public AtomicBoolean staticContext() {
        return staticContext;
    }

    public Locals variables() {
        return locals;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public CompilerService getCompilerService() {
        return compilerService;
    }

    public TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(TypeRef.ClassTypeRef x) {
                TypeInfo type = lookupTypeInfoIdentifiers(referencingType, x.names);
                if (x.typeArguments.isEmpty() || !type.isResolved()) {
                    return type;
                }
                List<TypeInfo> arguments = new ArrayList<>();
                for (TypeRef argument : x.typeArguments) {
                    TypeInfo argumentType = lookupTypeInfo(referencingType, argument);
                    if (!argumentType.isResolved()) {
                        return argumentType;
                    }
                    arguments.add(argumentType);
                }
                if (type.getTypeArguments().size() != arguments.size()) {
                    return UnresolvedTypeInfoFactory.create(x.toString(),
                        I18nSupport.getLabel("invalid.parameterized.type.count", type, type.getTypeArguments().size()));
                }
                return GenericTypeInfoFactory.create(type, arguments);
            }

            @Override
            public TypeInfo _case(TypeRef.ArrayTypeRef x) {
                // T[] is List<T>
                TypeInfo element = lookupTypeInfo(referencingType, x.heldType);
                return element.isResolved() ? GenericTypeInfoFactory.create(TypeInfos.LIST, List.of(element)) : element;
            }

            @Override
            public TypeInfo _case(TypeRef.JavaTypeRef x) {
                return UnresolvedTypeInfoFactory.create(x.toString(), I18nSupport.getLabel("invalid.unresolved.type", x.toString()));
            }
        });
    }

    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names) {
        String name = names.stream().map(Identifier::getValue).collect(Collectors.joining(".")).toLowerCase(Locale.ROOT);
        TypeInfo type = lookupTypeName(referencingType, name);
        if (type == null && names.size() > 1 && SYSTEM_NAMESPACES.contains(names.get(0).getValue().toLowerCase(Locale.ROOT))) {
            type = lookupTypeName(referencingType, name.substring(name.indexOf('.') + 1));
        }
        if (type == null) {
            String printed = names.stream().map(Identifier::getValue).collect(Collectors.joining("."));
            return UnresolvedTypeInfoFactory.create(printed, I18nSupport.getLabel("invalid.unresolved.type", printed));
        }
        return type;
    }

    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType referenceType) {
        return lookupTypeInfoIdentifiers(referencingType, names);
    }

    /**
     * An inner type of the referencing type or of a type enclosing it, then a user type, a built-in
     * type, an SObject type; null when none.
     */
    private TypeInfo lookupTypeName(TypeInfo referencingType, String name) {
        for (TypeInfo t = referencingType; t != null; t = t.getEnclosingType()) {
            TypeInfo inner = userTypes.get(t.getApexName().toLowerCase(Locale.ROOT) + "." + name);
            if (inner != null) {
                references.put(top(referencingType), top(inner));
                return inner;
            }
        }
        TypeInfo type = userTypes.get(name);
        if (type == null) {
            type = TypeInfos.get(name);
            if (type == null) {
                type = sObjectTypes.get(name);
                if (type != null && referencingType != null) {
                    references.put(top(referencingType), type);
                }
            }
        } else if (referencingType != null) {
            references.put(top(referencingType), top(type));
        }
        return type;
    }

    private static TypeInfo top(TypeInfo type) {
        while (type.getEnclosingType() != null) {
            type = type.getEnclosingType();
        }
        return type;
    }

    /** The types from other units that code of the given types looked up. */
    public Set<TypeInfo> getReferences(Collection<TypeInfo> types) {
        Set<TypeInfo> found = new LinkedHashSet<>();
        types.forEach(type -> found.addAll(references.get(type)));
        found.removeAll(types);
        return found;
    }

    /** Binds a dotted chain of names to locals and fields, left to right; see VariableResolver. */
    public List<Variable> lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo startType, List<Identifier> names) {
        return new VariableResolver(this, referencingType).lookup(referenceType, context, startType, names);
    }

    public Variable lookupVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            IdentifierContext context, TypeInfo type, Identifier name) {
        return new VariableResolver(this, referencingType).lookup(referenceType, context, type, name);
    }

    /** Binds a leading type name and the static fields after it. */
    public VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType, ReferenceType referenceType,
            List<Identifier> names) {
        return new VariableResolver(this, referencingType).lookupStatic(referenceType, names);
    }

    /**
     * The method of type (its super types, interfaces, then Object; for an unqualified call also
     * the static methods of enclosing types) whose parameters fit the argument types best. Empty
     * when there is none. The constructor is named "<init>".
     */
    public Result<MethodInfo> lookupMethodInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo type,
            String name, List<TypeInfo> argumentTypes) {
        if ("<init>".equals(name)) {
            return type.methods().getApproximate(referencingType, name, argumentTypes, MethodLookupMode.ALL);
        }
        MethodLookupMode mode = context == IdentifierContext.STATIC ? MethodLookupMode.STATICS
            : context == IdentifierContext.OBJECT ? MethodLookupMode.INSTANCE : MethodLookupMode.ALL;
        Set<TypeInfo> searched = new LinkedHashSet<>();
        collectSearchTypes(type, searched);
        searched.add(TypeInfos.OBJECT);
        if (context == IdentifierContext.NONE) {
            for (TypeInfo t = type.getEnclosingType(); t != null; t = t.getEnclosingType()) {
                collectSearchTypes(t, searched);
            }
        }
        for (TypeInfo t : searched) {
            MethodLookupMode typeMode = mode == MethodLookupMode.ALL && t != type && isEnclosing(t, type)
                ? MethodLookupMode.STATICS : mode;
            Result<MethodInfo> result = t.methods().getApproximate(referencingType, name, argumentTypes, typeMode);
            if (result.hasError() || result.isPresent()) {
                return result;
            }
        }
        return Result.empty();
    }

    private static boolean isEnclosing(TypeInfo candidate, TypeInfo type) {
        for (TypeInfo t = type.getEnclosingType(); t != null; t = t.getEnclosingType()) {
            if (t == candidate) {
                return true;
            }
        }
        return false;
    }

    /** The type, its super types and all their interfaces, nearest first. */
    private static void collectSearchTypes(TypeInfo type, Set<TypeInfo> searched) {
        for (TypeInfo t = type; t != null && searched.add(t); t = t.parents().superType()) {
            searched.addAll(t.parents().allInterfaces());
        }
    }

    /**
     * The locals in scope: one LocalVariableScope per method and block being walked, innermost
     * last.
     */
    public static class Locals {
        private final Deque<LocalVariableScope> scopes = new ArrayDeque<>();

        public void push(LocalVariableScope scope) {
            scopes.push(scope);
        }

        public void pop() {
            scopes.pop();
        }

        /** Declares the local in the innermost scope; an error if a local in scope has its name. */
        public Result<Void> add(LocalInfo local) {
            for (LocalVariableScope scope : scopes) {
                LocalInfo existing = scope.get(local.getName());
                if (existing != null && existing != local) {
                    return Result.error(I18nSupport.getLabel("duplicate.variable", local.getName()));
                }
            }
            if (!scopes.isEmpty()) {
                scopes.peek().add(local);
            }
            return Result.empty();
        }

        /**
         * The innermost local of that name declared before loc. A local declared after loc counts
         * only when allowLazyDeclaration is set, and is then marked used before defined.
         */
        public LocalInfo lookup(String name, Location loc, boolean allowLazyDeclaration) {
            for (LocalVariableScope scope : scopes) {
                LocalInfo local = scope.get(name);
                if (local == null) {
                    continue;
                }
                if (local.getLoc() == Locations.NONE || loc == Locations.NONE || Locations.lessThanOrEqual(local.getLoc(), loc)) {
                    return local;
                }
                if (allowLazyDeclaration) {
                    local.setUsedBeforeDefined();
                    return local;
                }
            }
            return null;
        }
    }

    /** Org metadata that names can bind to besides types. */
    public class SymbolProvider {
        /** The SObject type of that name, or null. */
        public TypeInfo getSObjectType(TypeInfo referencingType, String entity) {
            return sObjectTypes.get(entity.toLowerCase(Locale.ROOT));
        }

        /**
         * The full name of a quick action. Quick actions are org metadata that the workspace does
         * not hold, so none is known.
         */
        public String getQuickAction(TypeInfo referencingType, String entity, String name) {
            return null;
        }
    }

    /** The checks that depend on the compiler's settings. */
    public class CompilerService {
        public TypeInfoVisitor<Boolean> getRemoteActionParameterVisitor() {
            return RemoteActionContextRule.createParameterVisitor(accessEvaluator);
        }

        public TypeInfoVisitor<Boolean> getRemoteActionReturnVisitor() {
            return RemoteActionContextRule.createReturnVisitor(accessEvaluator);
        }
    }
}
