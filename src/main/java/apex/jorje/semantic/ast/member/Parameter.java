/*
 * Represents one method parameter as an AST node: a Builder collects its defining type, name, type
 * reference, modifier group and optional emit type, and the private constructor copies them and
 * wraps the modifiers in a ModifierNode. Its modifiers are traversed and validated through that
 * node. validate checks the name, the type's resolution and visibility, and void types. resolve
 * turns the parameter into a LocalInfo exactly once, and getVariable stays null until it has run.
 * emit produces nothing, so parameters take part in visiting and validation but write no output of
 * their own.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class Parameter implements AstNode {

    private final TypeInfo definingType;
    private final Identifier name;
    private final TypeReference type;
    private final ModifierGroup modifiersInfo;
    private final ModifierNode modifiers;
    private final TypeInfo emitType;

    /**
     * Set only by resolve; it is null until the first resolve call.
     */
    private LocalInfo variable;

    public static class Builder {
        private static final Identifier HIDDEN = Identifiers.newIdentifier(null);

        private TypeInfo definingType;
        private Identifier name = HIDDEN;
        private TypeReference type;
        /**
         * The default group when setModifiers is never called.
         */
        private ModifierGroup modifiers = ModifierGroups.STATEMENT_EXECUTED;
        /**
         * Null means validate falls back to the declared type when it checks for void.
         */
        private TypeInfo emitType = null;

        public Parameter build() {
            // Both setters are preconditions of build, but these checks run only when assertions
            // are enabled.
            assert definingType != null : "no defining type provided";
            assert type != null : "no type provided";
            return new Parameter(this);
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        /**
         * Wraps an already known type, so the reference needs no later lookup.
         */
        public Builder setType(TypeInfo type) {
            this.type = TypeReferences.createResolved(type);
            return this;
        }

        public Builder setType(TypeRef type) {
            // A resolvable reference holds only the parsed TypeRef; it is looked up against
            // symbols in resolve.
            this.type = TypeReferences.createResolvable(type);
            return this;
        }

        public Builder setName(String name) {
            this.name = Identifiers.newIdentifier(name);
            return this;
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public Builder setEmitType(TypeInfo emitType) {
            this.emitType = emitType;
            return this;
        }
    }

    private Parameter(Builder builder) {
        this.definingType = builder.definingType;
        this.name = builder.name;
        this.type = builder.type;
        this.emitType = builder.emitType;
        this.modifiersInfo = builder.modifiers;
        // The node gets this parameter as its owner, and traverse and validate reach the modifiers
        // only through it.
        this.modifiers = new ModifierNode(this, modifiersInfo);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Keeps the parameters' order in an immutable list, so an empty input gives an empty list.
     */
    public static List<TypeInfo> toType(List<Parameter> parameters) {
        ImmutableList.Builder<TypeInfo> parameterTypes = new ImmutableList.Builder<>();
        for (Parameter parameter : parameters) {
            parameterTypes.add(parameter.getType());
        }
        return parameterTypes.build();
    }

    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("definingType", definingType)
                .add("modifiers", modifiers)
                .add("type", type)
                .add("name", name)
                .toString();
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A false result from visit skips the modifiers, but visitEnd is still called.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Only names with a real source location get the identifier check, as variable names of
        // the defining type.
        if (name.getLoc() != Locations.NONE) {
            scope.getErrors().addIfError(this, name.getLoc(),
                    IdentifierValidator.get().validate(getDefiningType(), name.getValue(), IdentifierValidator.Type.VARIABLE, false, false));
        }

        // An unresolved type is reported and validation stops here, so the visibility, void and
        // modifier checks are skipped.
        if(!type.get().isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type.get()));
            return;
        }

        // Generic type arguments are checked too. A failure here does not return, so the void and
        // modifier checks still run.
        if (!Visibility.isTypeVisible(
                symbols.getAccessEvaluator(),
                definingType,
                type.get(),
                Visibility.ReferencedFromTestMethod.NO,
                Visibility.CheckGenericTypeArguments.YES)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
        }

        // emitType wins when set: a declared type X with emitType VOID is still rejected below.
        TypeInfo checkedType = MoreObjects.firstNonNull(emitType, type.get());
        // Void parameters are rejected only when this node's version is V168 or later.
        if (Version.V168.isLessThanOrEqual(VersionUtil.get(this)) && TypeInfoEquivalence.isEquivalent(checkedType, TypeInfos.VOID)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.parameter"));
        }

        modifiers.validate(symbols, scope);
    }


    public void emit(Emitter emitter) {

    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public Location getLoc() {
        return name.getLoc();
    }


    public void resolve(SymbolResolver symbols) {

        // Makes resolve idempotent, so later calls keep the first LocalInfo even if symbols
        // differ.
        if (variable != null) {
            return;
        }

        // The variable's type comes from resolving the reference in the defining type's context,
        // and it carries the emit type and modifier group along.
        variable = LocalInfo.builder()
                .setName(getName())
                .setDefiningType(getDefiningType())
                .setType(type.resolve(symbols, getDefiningType()))
                .setEmitType(emitType)
                .setModifiers(getModifierInfo())
                .build();
    }


    public LocalInfo getVariable() {
        return variable;
    }

    public TypeInfo getType() {
        return type.get();
    }

    public ModifierGroup getModifierInfo() {
        return modifiersInfo;
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public Identifier getName() {
        return name;
    }

    public TypeRef getTypeRef() {
        return type.getRef();
    }
}
