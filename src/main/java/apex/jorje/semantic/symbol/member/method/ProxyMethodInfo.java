/*
 * Wraps an existing MethodInfo so that it appears to be defined by a different caller type. The
 * constructor builds a new Signature from the wrapped method's name, return type and parameter
 * types, with the caller type as the defining type. It keeps the wrapped method's emit signature
 * when that is non-null. Most other queries are forwarded to the wrapped method, while
 * getDefiningType and the bytecode method builder use the caller type instead.
 */
package apex.jorje.semantic.symbol.member.method;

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

import java.util.List;
import java.util.Set;

/**
 * Delegates to another MethodInfo, but reports the caller type as its defining type.
 */
public class ProxyMethodInfo implements MethodInfo {
    /**
     * The wrapped method is shared, so setCanonicalName through this proxy changes it for every
     * holder of that MethodInfo.
     */
    private final MethodInfo methodInfo;
    private final TypeInfo callerType;
    private final Signature signature;
    private final Signature emitSignature;

    public ProxyMethodInfo(TypeInfo callerType, MethodInfo methodInfo) {
        this.callerType = callerType;
        this.methodInfo = methodInfo;
        this.signature = SignatureFactory.create(
            methodInfo.getName(),
            callerType,
            methodInfo.getReturnType(),
            methodInfo.getParameterTypes()
        );
        // Falls back to the proxy's own signature, so a wrapped method with no emit signature is
        // emitted under the signature built above, which names the caller type.
        this.emitSignature = MoreObjects.<Signature>firstNonNull(methodInfo.getEmitSignature(), signature);
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        // Read from the proxy's signature, which is built once in the constructor from the wrapped
        // method's parameter types.
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return methodInfo.getReturnType();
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
        return methodInfo.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return methodInfo.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return methodInfo.getParameters();
    }

    @Override
    public boolean isConstructor() {
        return methodInfo.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return methodInfo.isPropertyAccessor();
    }

    @Override
    public boolean isStaticInitialization() {
        return methodInfo.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return methodInfo.getCanonicalName();
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        methodInfo.setCanonicalName(canonicalName);
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return methodInfo.getMethodInterfaces();
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        // Interfaces cannot be set through a proxy, so any call throws
        // UnsupportedOperationException. getMethodInterfaces still reads the wrapped method's set.
        throw new UnsupportedOperationException();
    }

    @Override
    public Generated getGenerated() {
        return methodInfo.getGenerated();
    }

    /**
     * The function name is mangled from the wrapped method's canonical name, while the defining
     * type given to the builder is the caller type, so the call data pairs the caller type with
     * the wrapped method's name.
     */
    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Basically the StandardMethodInfo method, but with the caller type
        return AsmMethod.builder()
            .invoke(getInvocationType())
            .setDefiningTypeAsBytecodeMethodName(getDefiningType())
            .setFunction(MethodNameMangler.getMangledCanonicalName(methodInfo))
            .setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        // Builds a fresh AsmMethod on each call from the builder above.
        return getAsmMethodBuilder().build();
    }

    @Override
    public ProfilingType getProfilingType() {
        return methodInfo.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return methodInfo.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return methodInfo.getValidators();
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return methodInfo.needsReturnTypeConversion();
    }

    @Override
    public DmlOperation getDmlOperation() {
        return methodInfo.getDmlOperation();
    }

    @Override
    public String getName() {
        return methodInfo.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        // Reports callerType, not the wrapped method's defining type; the proxy's signature
        // carries the same type.
        return callerType;
    }

    @Override
    public Member.Type getMemberType() {
        return methodInfo.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return methodInfo.getModifiers();
    }

    @Override
    public Location getLoc() {
        return methodInfo.getLoc();
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }
}
