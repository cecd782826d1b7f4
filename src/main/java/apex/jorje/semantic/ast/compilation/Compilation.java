/*
 * Holds the member nodes of one source type in separate lists. addMembers and addField fill those
 * lists, and resolveMembers then registers fields, properties and methods into the defining type's
 * symbol tables. traverse, validate and emit walk the same lists in a fixed order, recursing into
 * inner types after the type's own members. The INVALID singleton carries a null type and null
 * modifiers. It overrides every operation that would touch them.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * The node of a type declared in source (class, interface, enum, trigger, anonymous block), with
 * its members in the order: fields, properties, methods, initializer blocks, inner types.
 * The compile resolves the members with resolveMembers once all types of the unit and the
 * workspace are known and their parents resolved.
 */
public abstract class Compilation implements AstNode {
    /** Stands for a unit that declares nothing usable. */
    public static final Compilation INVALID = new InvalidCompilation();

    /**
     * Null only for INVALID, whose super call passes null; modifiers is then null too.
     */
    private final TypeInfo definingType;
    private final Identifier name;
    private final ModifierNode modifiers;
    private final List<Field> fields = new ArrayList<>();
    /** The field declarations, which validate the fields' initializers. */
    private final List<FieldDeclarationStatements> fieldDeclarations = new ArrayList<>();
    private final List<Property> properties = new ArrayList<>();
    private final List<Method> methods = new ArrayList<>();
    private final List<Method> initializers = new ArrayList<>();
    private final List<Compilation> innerTypes = new ArrayList<>();
    /**
     * Built with this node during construction; it is walked after the methods and emitted after
     * them, but it is not validated.
     */
    private final BridgeMethodCreator bridgeMethodCreator = new BridgeMethodCreator(this);

    protected Compilation(TypeInfo definingType, Identifier name) {
        this.definingType = definingType;
        this.name = name;
        // Guards the INVALID singleton, which reaches here with a null type.
        this.modifiers = definingType == null ? null : new ModifierNode(this, definingType.getModifiers());
    }

    /**
     * Builds the member nodes of a class, interface, trigger or anonymous body. The loose
     * statements of a trigger or anonymous block become the body of one implicit method named
     * bodyName.
     */
    protected void addMembers(final Errors errors, final SourceFile source, List<BlockMember> members, String bodyName) {
        // Shared across all members, so loose statements scattered among declarations join one
        // body in source order.
        final List<Stmnt> bodyStatements = new ArrayList<>();
        // Null members are skipped, so a partly parsed member list still builds.
        for (BlockMember member : AstNodes.filterNotNull(members)) {
            member.match(new BlockMember.MatchBlock<Void>() {
                @Override
                public Void _case(BlockMember.InnerClassMember x) {
                    // Inner types go through the same factory with this node as their defining
                    // node; addInner drops a result that is INVALID.
                    return addInner(AstNodes.get().create(errors, source, Compilation.this, new CompilationUnit.ClassDeclUnit(x.body)));
                }

                @Override
                public Void _case(BlockMember.InnerInterfaceMember x) {
                    return addInner(AstNodes.get().create(errors, source, Compilation.this, new CompilationUnit.InterfaceDeclUnit(x.body)));
                }

                @Override
                public Void _case(BlockMember.InnerEnumMember x) {
                    return addInner(AstNodes.get().create(errors, source, Compilation.this, new CompilationUnit.EnumDeclUnit(x.body)));
                }

                @Override
                public Void _case(BlockMember.FieldMember x) {
                    // One modifier group is shared by every name in the declaration, e.g. "static
                    // Integer a, b = 1;" gives two fields with the same group.
                    ModifierGroup group = ModifierGroups.create(x.variableDecls.modifiers);
                    for (VariableDecl decl : AstNodes.filterNotNull(x.variableDecls.decls)) {
                        // Only declarations passing the filter become fields, but the whole
                        // declaration still reaches fieldDeclarations below.
                        if (AstNodes.VARIABLE_DECLS_FILTER.test(decl)) {
                            // The constant comes from the initializer when there is one; a
                            // declaration without an assignment gets a null value.
                            fields.add(Field.create(Compilation.this, decl.name, x.variableDecls.type, group)
                                    .setValue(decl.assignment.map(ConstantValue::get).orElse(null)));
                        }
                    }
                    // One statement node per declaration, not per name, so "Integer a, b;" adds
                    // two fields but one entry here.
                    fieldDeclarations.add(AstNodes.get().create(Compilation.this, x.variableDecls));
                    return null;
                }

                @Override
                public Void _case(BlockMember.PropertyMember x) {
                    properties.add(AstNodes.get().create(errors, Compilation.this, x.propertyDecl));
                    return null;
                }

                @Override
                public Void _case(BlockMember.MethodMember x) {
                    methods.add(Method.create(Compilation.this, x.methodDecl));
                    return null;
                }

                @Override
                public Void _case(BlockMember.StmntBlockMember x) {
                    // With a body name (trigger or anonymous block) the statement joins the
                    // implicit body. In a class it becomes an instance initializer named "<init>"
                    // with no modifiers.
                    if (bodyName != null) {
                        bodyStatements.add(x.stmnt);
                    } else {
                        initializers.add(initializer("<init>", x.stmnt, ModifierGroups.create(ImmutableList.of())));
                    }
                    return null;
                }

                @Override
                public Void _case(BlockMember.StaticStmntBlockMember x) {
                    // Static blocks always become "<clinit>" with a static modifier located at the
                    // block, even when a body name is set.
                    initializers.add(initializer("<clinit>", x.stmnt, ModifierGroup.builder()
                            .setLoc(Locations.from(x.stmnt))
                            .addModifiers(ModifierTypeInfos.STATIC)
                            .build()));
                    return null;
                }
            });
        }
        if (bodyName != null) {
            // With no loose statements the empty body takes the location of the type's name;
            // otherwise it spans the collected statements.
            Location loc = bodyStatements.isEmpty() ? getLoc() : Locations.from(bodyStatements);
            // Added after the loop, so the implicit body comes after every "<init>" and "<clinit>"
            // initializer in the list.
            initializers.add(initializer(bodyName, Stmnt._BlockStmnt(loc, bodyStatements), ModifierGroups.create(ImmutableList.of())));
        }
    }

    private Void addInner(Compilation inner) {
        // Identity comparison with the shared INVALID instance.
        if (inner != INVALID) {
            innerTypes.add(inner);
        }
        return null;
    }

    /**
     * The method's name identifier is located at its body, since initializers have no declared
     * name in source.
     */
    private Method initializer(String name, Stmnt body, ModifierGroup modifiers) {
        return Method.builder(this, Identifiers.newIdentifier(Locations.from(body), name), modifiers)
                .setBody(body)
                .build();
    }

    /**
     * Appends after any fields already added, so subclasses that call it from their constructor
     * keep the source order of their values.
     */
    protected void addField(Field field) {
        fields.add(field);
    }

    /**
     * Resolves fields, properties and methods (with their parameters) into the tables of the
     * defining type, then those of the inner types. A method whose signature is already taken is
     * an error. Done once per compile, before PostTypeResolveVisitor.
     */
    public void resolveMembers(SymbolResolver symbols, Errors errors) {
        for (Field field : fields) {
            field.resolve(symbols, errors);
        }
        for (Property property : properties) {
            property.resolve(symbols, errors);
        }
        for (Method method : methods) {
            // A signature already taken in the type's method table yields an error, which is
            // attached to this method node. Initializers below are resolved but never added to
            // that table.
            MethodInfo info = method.resolve(symbols);
            errors.addIfError(method, definingType.methods().addNoDuplicatesAllowed(info));
        }
        for (Method initializer : initializers) {
            initializer.resolve(symbols);
        }
        // Runs after all members are resolved. INVALID overrides this method, so its null
        // modifiers are never reached.
        modifiers.resolve();
        for (Compilation inner : innerTypes) {
            // Depth-first: every member of this type is resolved before any inner type starts.
            inner.resolveMembers(symbols, errors);
        }
    }

    /**
     * Walks the members; each kind calls it between its own visit and visitEnd.
     */
    protected <T extends Scope> void traverseMembers(AstVisitor<T> visitor, T scope) {
        // Bridge methods are walked between declared methods and initializers. Inner types come
        // last, inside this type's visit.
        modifiers.traverse(visitor, scope);
        for (Field field : fields) {
            field.traverse(visitor, scope);
        }
        for (FieldDeclarationStatements declarations : fieldDeclarations) {
            declarations.traverse(visitor, scope);
        }
        for (Property property : properties) {
            property.traverse(visitor, scope);
        }
        for (Method method : methods) {
            method.traverse(visitor, scope);
        }
        bridgeMethodCreator.traverse(visitor, scope);
        for (Method initializer : initializers) {
            initializer.traverse(visitor, scope);
        }
        for (Compilation inner : innerTypes) {
            inner.traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Unlike traversal, validation does not cover bridge methods.
        modifiers.validate(symbols, scope);
        for (Field field : fields) {
            field.validate(symbols, scope);
        }
        for (FieldDeclarationStatements declarations : fieldDeclarations) {
            declarations.validate(symbols, scope);
        }
        for (Property property : properties) {
            property.validate(symbols, scope);
        }
        for (Method method : methods) {
            method.validate(symbols, scope);
        }
        for (Method initializer : initializers) {
            initializer.validate(symbols, scope);
        }
        for (Compilation inner : innerTypes) {
            inner.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Only modifiers, properties, methods, bridge methods and initializers are emitted here.
        // Fields, field declarations and inner types are not.
        modifiers.emit(emitter);
        for (Property property : properties) {
            property.emit(emitter);
        }
        for (Method method : methods) {
            method.emit(emitter);
        }
        bridgeMethodCreator.emit(emitter);
        for (Method initializer : initializers) {
            initializer.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    /** The declared name, with its location. */
    public Identifier getName() {
        return name;
    }

    @Override
    public Location getLoc() {
        // The name's location, so INVALID and InvalidDependentCompilation report Locations.NONE.
        return name.getLoc();
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<Method> getMethods() {
        return methods;
    }

    /** Initializer blocks, and the body of a trigger or anonymous block. */
    public List<Method> getInitializers() {
        return initializers;
    }

    public List<Compilation> getInnerTypes() {
        return innerTypes;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" for INVALID's null type instead of throwing.
        return String.valueOf(definingType);
    }

    /**
     * Every operation is a no-op except validate, which marks the node invalid so the unit counts
     * as failed.
     */
    private static final class InvalidCompilation extends Compilation {
        private InvalidCompilation() {
            super(null, Identifiers.newIdentifier(Locations.NONE, ""));
        }

        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            // declares nothing to walk
        }

        @Override
        public void resolveMembers(SymbolResolver symbols, Errors errors) {
            // declares no members
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
            // emits nothing
        }
    }
}
