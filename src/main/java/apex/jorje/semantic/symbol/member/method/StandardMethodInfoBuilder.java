/*
 * Collects the settings of a StandardMethodInfo through chained setters, then build() hands the
 * builder itself to StandardMethodInfo's constructor, and the package-private getters expose the
 * collected values inside the package. Setters may run in any order and each overwrites the
 * earlier value. Only getInvocationType derives a value, from the explicit setting, the
 * constructor flag, the modifiers and the defining type's unit type, so its answer follows the
 * state at the moment it is read. Unset fields keep their defaults: no parameters, no return type,
 * no validators, USER generation, and null or false for the rest.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public class StandardMethodInfoBuilder {
    private TypeInfo definingType;
    private Identifier name;
    private ModifierGroup modifiers;
    private JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;
    /**
     * Starts as an empty immutable list; copyParameters replaces it with an immutable copy, so
     * later changes to the caller's list do not show here.
     */
    private List<Parameter> parameters = ImmutableList.of();
    /**
     * Stays empty until setReturnType is given a non-null type.
     */
    private Optional<TypeInfo> returnType = Optional.empty();
    /**
     * Null means not set, in which case getInvocationType derives the value.
     */
    private InvocationType invocationType;
    private boolean isConstructor;
    private Signature emitSignature;
    /**
     * Defaults to USER, so a method made by the compiler must call setGenerated to be treated as
     * such.
     */
    private Generated generated = Generated.USER;
    private ProfilingType profilingType;
    private boolean isDuckTyped;
    private List<BuiltInMethodValidator> validators = ImmutableList.of();
    private boolean isPropertyAccessor;
    private DmlOperation dmlOperation;

    /**
     * Package-private, so code outside this package cannot create a builder directly.
     */
    StandardMethodInfoBuilder() {
    }

    public StandardMethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public StandardMethodInfoBuilder setName(Identifier name) {
        this.name = name;
        return this;
    }

    public StandardMethodInfoBuilder setName(String name) {
        // Wraps the string with Identifiers.newIdentifier and stores it exactly as the Identifier
        // overload does.
        return setName(Identifiers.newIdentifier(name));
    }

    public StandardMethodInfoBuilder setModifiers(ModifierGroup modifiers) {
        this.modifiers = modifiers;
        return this;
    }

    public StandardMethodInfoBuilder setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation annotation) {
        this.javaSfdcOnlyAnnotation = annotation;
        return this;
    }

    public StandardMethodInfoBuilder copyParameters(List<Parameter> parameters) {
        this.parameters = ImmutableList.copyOf(parameters);
        return this;
    }

    public StandardMethodInfoBuilder setReturnType(TypeInfo returnType) {
        // ofNullable means passing null clears an earlier return type instead of failing.
        this.returnType = Optional.ofNullable(returnType);
        return this;
    }

    public StandardMethodInfoBuilder setInvocationType(InvocationType invocationType) {
        this.invocationType = invocationType;
        return this;
    }

    public StandardMethodInfoBuilder setConstructor(boolean isConstructor) {
        this.isConstructor = isConstructor;
        return this;
    }

    public StandardMethodInfoBuilder setEmitSignature(Signature emitSignature) {
        this.emitSignature = emitSignature;
        return this;
    }

    public StandardMethodInfoBuilder setGenerated(Generated generated) {
        this.generated = generated;
        return this;
    }

    public StandardMethodInfoBuilder setProfilingType(ProfilingType profilingType) {
        this.profilingType = profilingType;
        return this;
    }

    public StandardMethodInfoBuilder setDuckTyped(boolean isDuckTyped) {
        this.isDuckTyped = isDuckTyped;
        return this;
    }

    public StandardMethodInfoBuilder setValidators(List<BuiltInMethodValidator> validators) {
        // An immutable copy, as with copyParameters; ImmutableList.copyOf rejects a null list or
        // null elements.
        this.validators = ImmutableList.copyOf(validators);
        return this;
    }

    public StandardMethodInfoBuilder setPropertyAccessor(boolean isPropertyAccessor) {
        this.isPropertyAccessor = isPropertyAccessor;
        return this;
    }

    public StandardMethodInfoBuilder setDmlOperation(DmlOperation dmlOperation) {
        this.dmlOperation = dmlOperation;
        return this;
    }

    public StandardMethodInfo build() {
        // Does no checks of its own; any value never set reaches StandardMethodInfo as its
        // default, null or false.
        return new StandardMethodInfo(this);
    }

    TypeInfo getDefiningType() {
        return definingType;
    }

    Identifier getName() {
        return name;
    }

    ModifierGroup getModifiers() {
        return modifiers;
    }

    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    List<Parameter> getParameters() {
        return parameters;
    }

    Optional<TypeInfo> getReturnType() {
        return returnType;
    }

    /** Unless set: SPECIAL for constructors, STATIC for statics, INTERFACE on interfaces, else VIRTUAL. */
    InvocationType getInvocationType() {
        // An explicitly set invocation type always wins over the derived cases below.
        if (invocationType != null) {
            return invocationType;
        }
        // Constructors get SPECIAL even when marked static, because this check runs before the
        // modifier check.
        if (isConstructor) {
            return InvocationType.SPECIAL;
        }
        // A null modifier group counts as not static. Example: a static method on an interface
        // yields STATIC, since this check precedes the interface check.
        if (modifiers != null && modifiers.has(ModifierTypeInfos.STATIC)) {
            return InvocationType.STATIC;
        }
        // A null defining type falls through to VIRTUAL.
        return definingType != null && definingType.getUnitType() == UnitType.INTERFACE
            ? InvocationType.INTERFACE
            : InvocationType.VIRTUAL;
    }

    boolean isConstructor() {
        return isConstructor;
    }

    Signature getEmitSignature() {
        return emitSignature;
    }

    Generated getGenerated() {
        return generated;
    }

    ProfilingType getProfilingType() {
        return profilingType;
    }

    boolean isDuckTyped() {
        return isDuckTyped;
    }

    List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    DmlOperation getDmlOperation() {
        return dmlOperation;
    }
}
