/*
 * Read by method tables and emitting code: StandardMethodTable keys entries by getSignature and
 * filters on isConstructor, isStaticInitialization and the STATIC modifier, while
 * MethodNameMangler picks the emitted name from the constructor and static-initializer flags
 * before falling back to getCanonicalName.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Set;

/**
 * A method, constructor or static initializer of a type.
 */
public interface MethodInfo extends Member {
    List<TypeInfo> getParameterTypes();

    TypeInfo getReturnType();

    /**
     * Signature equality ignores name case, owner and return type, so this is the key under which
     * a MethodTable stores, finds and replaces the method.
     */
    Signature getSignature();

    Signature getEmitSignature();

    /**
     * getOpcode on the returned value gives the bytecode call instruction used for this method.
     */
    InvocationType getInvocationType();

    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation();

    List<Parameter> getParameters();

    boolean isConstructor();

    boolean isPropertyAccessor();

    boolean isStaticInitialization();

    String getCanonicalName();

    /**
     * MethodNameMangler returns this value for any method that is neither a constructor nor a
     * static initializer, so changing it changes the emitted name.
     */
    void setCanonicalName(String canonicalName);

    Set<MethodInfo> getMethodInterfaces();

    void setMethodInterfaces(Set<MethodInfo> methodInterfaces);

    Generated getGenerated();

    AsmMethod.Builder getAsmMethodBuilder();

    AsmMethod getAsmMethod();

    ProfilingType getProfilingType();

    boolean isDuckTyped();

    List<BuiltInMethodValidator> getValidators();

    boolean needsReturnTypeConversion();

    DmlOperation getDmlOperation();
}
