/*
 * Represents one method-shaped node and takes it through resolve, traverse, validate and emit.
 * create builds one from a parsed declaration as user code, and builder builds one for code the
 * compiler wraps; both end in the private constructor. That constructor wraps the raw statement in
 * a BlockStatement owned by this node. resolve must run before validate or emit, since both read
 * the methodInfo field that resolve fills. traverse and validate push this node on the scope and
 * pop it in finally, so nested nodes see it as their enclosing method.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.ParameterRef;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * A method or constructor of the source, or code the compiler wraps as one: a property accessor,
 * an initializer block, the statements of a trigger or anonymous block. Its MethodInfo is built
 * by resolve, once the types can be looked up.
 */
public class Method implements AstNode {
    /**
     * Node this method belongs to; getDefiningType asks it on every call instead of storing the
     * type.
     */
    private final AstNode definingNode;
    private final Identifier name;
    private final Location loc;
    private final ModifierGroup modifierGroup;
    private final ModifierNode modifiers;
    /** Empty for void methods and constructors. */
    private final Optional<TypeRef> returnTypeRef;
    /**
     * Set only through Builder.setReturnType(TypeInfo); when non-null, resolve uses it as is and
     * skips returnTypeRef.
     */
    private final TypeInfo fixedReturnType;
    private final boolean isConstructor;
    /**
     * USER when made by create, IMPLICIT when made by builder; validate runs the body-presence
     * checks only for USER.
     */
    private final Generated generated;
    private final List<Parameter> parameters;
    /** Empty for abstract and interface methods and for "get;"/"set;". */
    private final Optional<BlockStatement> body;
    /**
     * Created empty for each method; nothing in this class adds to it.
     */
    private final LocalVariableScope locals;

    /**
     * Written once by resolve and reused afterwards; its being non-null also marks the method as
     * resolved.
     */
    private MethodInfo methodInfo;

    private Method(Builder builder) {
        this.definingNode = builder.definingNode;
        this.name = builder.name;
        this.loc = builder.loc;
        this.modifierGroup = builder.modifiers;
        this.returnTypeRef = builder.returnTypeRef;
        this.fixedReturnType = builder.returnType;
        this.isConstructor = builder.isConstructor;
        this.generated = builder.generated;
        this.parameters = builder.parameters;
        this.locals = new LocalVariableScope();
        // Owned by this node, so traversal and validation of the modifiers happen under this
        // method.
        this.modifiers = new ModifierNode(this, modifierGroup);
        // A null body in the builder means there is none, as for an abstract method or a "get;"
        // accessor; otherwise the statement is wrapped in a block whose defining node is this
        // method.
        this.body = builder.body == null ? Optional.empty()
                : Optional.of(BlockStatement.builder().setDefiningNode(this).setStmnt(builder.body).build());
    }

    /**
     * A method or constructor as written; a declaration without a return type is a constructor.
     */
    public static Method create(AstNode definingNode, MethodDecl decl) {
        TypeInfo definingType = definingNode.getDefiningType();
        ImmutableList.Builder<Parameter> parameters = ImmutableList.builder();
        // Null entries in the parsed list are dropped, so a declaration with no parameters yields
        // an empty list, not an error.
        for (ParameterRef parameter : AstNodes.filterNotNull(decl.parameters)) {
            parameters.add(Parameter.builder()
                    .setDefiningType(definingType)
                    .setName(parameter.name)
                    .setType(parameter.type)
                    .setModifiers(ModifierGroups.create(parameter.modifiers))
                    .build());
        }
        Builder builder = new Builder(definingNode, decl.name, ModifierGroups.create(decl.modifiers), Generated.USER);
        builder.loc = decl.loc;
        builder.returnTypeRef = decl.type;
        builder.isConstructor = !decl.type.isPresent();
        builder.parameters = parameters.build();
        // Turned back into null because the builder and constructor use null to mean "no body".
        builder.body = decl.stmnt.orElse(null);
        return new Method(builder);
    }

    /**
     * Code the compiler wraps in a method that the user does not call by name.
     */
    public static Builder builder(AstNode definingNode, Identifier name, ModifierGroup modifiers) {
        return new Builder(definingNode, name, modifiers, Generated.IMPLICIT);
    }

    /**
     * Resolves the parameter and return types and builds the MethodInfo; done once.
     */
    public MethodInfo resolve(SymbolResolver symbols) {
        // Later calls return the stored info, so parameters and modifiers are resolved only once.
        if (methodInfo != null) {
            return methodInfo;
        }
        // Parameters and modifiers are resolved before the StandardMethodInfo is built, because
        // that info is made from these same Parameter nodes and this modifier group.
        for (Parameter parameter : parameters) {
            parameter.resolve(symbols);
        }
        modifiers.resolve();
        // Three cases: a fixed TypeInfo from the builder is used without lookup; otherwise a
        // written TypeRef is looked up relative to the defining type; otherwise VOID. A getter
        // built with setReturnType(TypeRef) takes the lookup path; a constructor ends in VOID.
        TypeInfo returnType = fixedReturnType != null ? fixedReturnType
                : returnTypeRef.map(ref -> symbols.lookupTypeInfo(getDefiningType(), ref)).orElse(TypeInfos.VOID);
        methodInfo = StandardMethodInfo.builder()
                .setDefiningType(getDefiningType())
                .setName(name)
                .setModifiers(modifierGroup)
                .copyParameters(parameters)
                .setReturnType(returnType)
                .setConstructor(isConstructor)
                .setGenerated(generated)
                .build();
        return methodInfo;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            // When visit returns false, the modifiers, parameters and body are skipped, but
            // visitEnd still runs and the scope is still popped.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Parameter parameter : parameters) {
                    parameter.traverse(visitor, scope);
                }
                body.ifPresent(block -> block.traverse(visitor, scope));
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        // Puts this method's static flag into the static context for everything checked below and
        // keeps the old value. finally restores it, so the enclosing context is unchanged even if
        // validation throws.
        boolean wasStatic = symbols.staticContext().getAndSet(isStatic());
        try {
            // Read without a null check, so resolve must have run before validate.
            TypeInfo returnType = methodInfo.getReturnType();
            // An unresolved return type is reported, but validation goes on with the modifiers,
            // parameters and body.
            if (!returnType.isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(returnType));
            }
            modifiers.validate(symbols, scope);
            for (Parameter parameter : parameters) {
                parameter.validate(symbols, scope);
            }
            // Implicit methods skip the body-presence checks, so a "get;" accessor without a body
            // is not reported as missing one.
            if (generated == Generated.USER) {
                validateBody(scope);
            }
            if (body.isPresent()) {
                body.get().validate(symbols, scope);
                // Applies only to non-constructors whose return type resolved and is non-void. An
                // unresolved type is therefore reported once above and not again here. The error
                // is raised when the block is not returnable.
                if (!isConstructor && returnType.isResolved() && MethodUtil.returnsNonVoid(methodInfo)
                        && !body.get().isReturnable()) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("method.must.return", name.getValue()));
                }
            }
        } finally {
            symbols.staticContext().set(wasStatic);
            scope.pop(this);
        }
    }

    /**
     * Abstract and interface methods have no body; all others have one.
     */
    private void validateBody(ValidationScope scope) {
        // Body in an interface gives the interface error, and takes priority if the method is also
        // abstract. Body in an abstract method gives the abstract error. No body, outside an
        // interface and not abstract, gives the must-have-body error. Otherwise nothing is
        // reported.
        boolean inInterface = getDefiningType().getUnitType() == UnitType.INTERFACE;
        boolean isAbstract = modifierGroup.has(ModifierTypeInfos.ABSTRACT);
        if (body.isPresent() && (inInterface || isAbstract)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel(
                    inInterface ? "interface.method.cannot.have.body" : "abstract.method.cannot.have.body", name.getValue()));
        } else if (!body.isPresent() && !inInterface && !isAbstract) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("method.must.have.body", name.getValue()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The MethodEmit carries the resolved info; its callback emits the modifiers first and
        // then the block, if there is one.
        new MethodEmit(methodInfo, methodEmitter -> {
            modifiers.emit(methodEmitter);
            body.ifPresent(block -> block.emit(methodEmitter));
        }).emit(emitter);
    }

    private boolean isStatic() {
        return modifierGroup.has(ModifierTypeInfos.STATIC);
    }

    /**
     * Null until resolve.
     */
    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public ModifierNode getModifiersNode() {
        return modifiers;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    public Optional<BlockStatement> getBody() {
        return body;
    }

    /** The locals of the method's own scope: 'this' and the parameters. */
    public LocalVariableScope getLocals() {
        return locals;
    }

    public Identifier getName() {
        return name;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    /** The whole declaration; getLoc is the name. */
    public Location getDeclarationLoc() {
        return loc;
    }

    @Override
    public Location getLoc() {
        // The name's position, not the whole declaration, is what errors attach to.
        return name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }

    @Override
    public String toString() {
        // Before resolve only the bare name is available; afterwards the info's own text is used.
        return methodInfo != null ? methodInfo.toString() : name.getValue();
    }

    /**
     * Collects the parts for the private constructor. definingNode, name, modifiers and generated
     * are fixed at creation. The rest default to: no return type, not a constructor, no
     * parameters, no body, and the name's location as loc.
     */
    public static final class Builder {
        private final AstNode definingNode;
        private final Identifier name;
        private final ModifierGroup modifiers;
        private final Generated generated;
        private Location loc;
        private Optional<TypeRef> returnTypeRef = Optional.empty();
        private TypeInfo returnType;
        private boolean isConstructor;
        private List<Parameter> parameters = ImmutableList.of();
        private Stmnt body;

        private Builder(AstNode definingNode, Identifier name, ModifierGroup modifiers, Generated generated) {
            this.definingNode = definingNode;
            this.name = name;
            this.modifiers = modifiers;
            this.generated = generated;
            this.loc = name.getLoc();
        }

        /**
         * A fixed type that resolve uses directly; it takes priority over any TypeRef also set.
         */
        public Builder setReturnType(TypeInfo returnType) {
            this.returnType = returnType;
            return this;
        }

        /**
         * A written type that is looked up during resolve, unless a fixed TypeInfo is also set.
         */
        public Builder setReturnType(TypeRef returnType) {
            this.returnTypeRef = Optional.of(returnType);
            return this;
        }

        public Builder setParameters(List<Parameter> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder setBody(Stmnt body) {
            this.body = body;
            return this;
        }

        public Method build() {
            return new Method(this);
        }
    }
}
