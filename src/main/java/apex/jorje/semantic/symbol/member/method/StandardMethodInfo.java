/*
 * Holds the resolved description of one method as built from a StandardMethodInfoBuilder: name,
 * parameters, return type, modifiers, invocation kind and related flags. The constructor copies
 * the builder's values and derives the signature, emit signature, static-initializer flag and
 * starting canonical name. Afterwards only the canonical name and the set of interface methods can
 * change. getAsmMethodBuilder combines the defining type, the mangled canonical name and the emit
 * signature into bytecode call data.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.common.base.MoreStrings;
import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class StandardMethodInfo implements MethodInfo {
    private final TypeInfo definingType;
    private final Identifier name;
    private final List<Parameter> parameters;
    private final InvocationType invocationType;
    private final TypeInfo returnType;
    private final Signature signature;
    private final Signature emitSignature;
    private final boolean isConstructor;
    private final ModifierGroup modifiers;
    private final JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;
    private final Generated generated;
    private final boolean isStaticInitialization;
    private final ProfilingType profilingType;
    private final boolean isDuckTyped;
    private final List<BuiltInMethodValidator> validators;
    private final boolean isPropertyAccessor;
    private final DmlOperation dmlOperation;

    /**
     * These are the two mutable fields. canonicalName starts as the signature name and may only be
     * recased; methodInterfaces starts empty and is replaced by setMethodInterfaces.
     */
    private String canonicalName;
    private Set<MethodInfo> methodInterfaces;

    StandardMethodInfo(StandardMethodInfoBuilder builder) {
        this.definingType = builder.getDefiningType();
        this.name = builder.getName();
        this.modifiers = builder.getModifiers();
        this.javaSfdcOnlyAnnotation = builder.getJavaSfdcOnlyAnnotation();
        this.parameters = builder.getParameters();
        this.returnType = builder.getReturnType().get();
        this.invocationType = builder.getInvocationType();
        this.isConstructor = builder.isConstructor();

        // Constructors get the signature name "<init>" whatever their identifier, so a constructor
        // named Foo has signature name "<init>" while getName still returns "Foo".
        String signatureName = isConstructor ? "<init>" : name.getValue();

        this.signature = SignatureFactory.create(
            signatureName,
            definingType,
            returnType,
            Parameter.toType(parameters)
        );
        // When the builder supplies no emit signature, the method is emitted under the signature
        // derived above.
        this.emitSignature = MoreObjects.<Signature>firstNonNull(builder.getEmitSignature(), signature);
        // Only a method whose identifier is exactly "<clinit>", letter case included, is marked as
        // static initialization.
        this.isStaticInitialization = Objects.equals(name.getValue(), "<clinit>");
        // The canonical name starts at the signature name, so for a constructor it is "<init>",
        // and that is what getAsmMethodBuilder passes to MethodNameMangler until it is recased.
        this.canonicalName = signatureName;
        this.generated = builder.getGenerated();
        this.profilingType = builder.getProfilingType();
        this.isDuckTyped = builder.isDuckTyped();
        this.validators = builder.getValidators();
        this.isPropertyAccessor = builder.isPropertyAccessor();

        // Starts without interface methods; they can be set later through setMethodInterfaces
        this.methodInterfaces = ImmutableSet.of();

        this.dmlOperation = builder.getDmlOperation();
    }

    public static StandardMethodInfoBuilder builder() {
        return new StandardMethodInfoBuilder();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public InvocationType getInvocationType() {
        return invocationType;
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return isConstructor;
    }

    @Override
    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    @Override
    public boolean isStaticInitialization() {
        return isStaticInitialization;
    }

    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // The new name may differ from the signature name only in letter case. For a signature
        // name "foo", "Foo" passes and "bar" fails. The check runs only when assertions are
        // enabled; otherwise any string is stored.
        assert MoreStrings.equalsIgnoreCase(canonicalName, signature.getName());

        this.canonicalName = canonicalName;
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return methodInterfaces;
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        // Stores the given set as is, replacing the empty starting set.
        this.methodInterfaces = methodInterfaces;
    }

    @Override
    public Generated getGenerated() {
        return generated;
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Passes the current canonicalName through the mangler, so an earlier call to
        // setCanonicalName changes the emitted function name.
        return AsmMethod.builder()
            .invoke(invocationType)
            .setDefiningTypeAsBytecodeMethodName(getDefiningType())
            .setFunction(MethodNameMangler.getMangledCanonicalName(this))
            .setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        return getAsmMethodBuilder().build();
    }
    
    @Override
    public ProfilingType getProfilingType() {
        return profilingType;
    }

    @Override
    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    @Override
    public boolean needsReturnTypeConversion() {
        // This class never asks for return type conversion, and a ProxyMethodInfo wrapping it
        // forwards the same answer.
        return false;
    }

    @Override
    public DmlOperation getDmlOperation() {
        return dmlOperation;
    }

    @Override
    public String getName() {
        return name.getValue();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Location getLoc() {
        // The method's location is that of its name identifier.
        return name.getLoc();
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }
}
