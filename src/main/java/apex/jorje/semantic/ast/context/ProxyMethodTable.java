/*
 * Generates private static bridge methods, called proxies, that forward to target methods, and
 * records each one so it can be written out later. While the proxy flag is on, get builds a proxy
 * for a method marked as proxied. For non-static, non-bootstrap targets it puts a receiver
 * parameter of the caller's raw type first, and it stores the proxy with its target under the
 * emitter's current type. emit then walks the pairs recorded for the current type and writes each
 * proxy body: it loads every argument slot, invokes the target inside a system-mode block, and
 * returns the result. create must run before emit for a type, because emit only sees pairs already
 * recorded.
 */
package apex.jorje.semantic.ast.context;

import apex.common.base.WeakStringInterner;
import apex.common.tuple.Holder;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.member.MethodEmit;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.ProxyMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.SignatureFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.MoreLists;
import com.google.common.collect.Multimap;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;

public class ProxyMethodTable {
    /**
     * The prefix plus the per-type index gives names such as __sfdc__proxy_0 for a type's first
     * proxy and __sfdc__proxy_1 for its second.
     */
    static final String NAME_PREFIX = "__sfdc__proxy_";
    /**
     * Each proxy is a private static bridge method, so a receiver, when present, is read as an
     * ordinary argument in slot 0.
     */
    static final ModifierGroup MODIFIERS = ModifierGroup.builder()
            .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                          ModifierTypeInfos.STATIC,
                          ModifierTypeInfos.PRIVATE,
                          ModifierTypeInfos.BRIDGE)
            .build();

    /**
     * Keyed by the emitter's type at creation time; the length of a type's list also serves as the
     * next proxy index.
     */
    private final Multimap<TypeInfo, ProxyPair> proxies;
    private final Emitter emitter;
    /**
     * Off at construction; while false, get returns null for every method.
     */
    private boolean proxy;

    ProxyMethodTable(Emitter emitter) {
        this.emitter = emitter;
        proxies = ArrayListMultimap.create();
        proxy = false;
    }

    /**
     * Rebuilds each parameter from its defining type, type and modifiers only, dropping its name,
     * and keeps the same size and order.
     */
    static List<Parameter> removeNames(List<Parameter> parameters) {
        return parameters.stream()
                .map(parameter ->
                        Parameter.builder()
                        .setDefiningType(parameter.getDefiningType())
                        .setType(parameter.getType())
                        .setModifiers(parameter.getModifierInfo())
                        .build())
                .collect(MoreLists.toImmutableList(parameters.size()));
    }

    /**
     * A null result means no proxy applies, either because proxying is off or because the method
     * is not marked as proxied.
     */
    public MethodInfo get(Location loc, TypeInfo definingType, TypeInfo callerType, MethodInfo method) {
        return  proxy && method.getGenerated().isProxied() ? create(loc, definingType, callerType, method) : null ;
    }

    /**
     * Counts JVM argument slots: one per declared parameter, plus one for the receiver on instance
     * methods, so an instance method with two parameters gives three.
     */
    int parameterSize(MethodInfo method) {
        return method.getParameters().size() + (method.getModifiers().has(ModifierTypeInfos.STATIC) ? 0 : 1);
    }

    MethodInfo create(Location loc, TypeInfo definingType, TypeInfo callerType, MethodInfo method) {
        TypeInfo type = emitter.getType();

        // reserve space for the caller type if needed
        List<Parameter> bindParameters = new ArrayList<>(method.getParameters().size() + 1);
        List<TypeInfo> emitParameterTypes = new ArrayList<>(method.getParameters().size() + 1);

        // only the type of the caller is needed
        // to hook up the appropriate method parameter
        // to the calling type.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC) &&
                method.getInvocationType() != InvocationType.BOOTSTRAP) {
            // Generic arguments are dropped, so the receiver parameter uses the caller's root
            // type.
            TypeInfo rawType = GenericTypeInfoUtil.getRootType(callerType);
            bindParameters.add(Parameter.builder().setDefiningType(definingType).setType(rawType).build());
            emitParameterTypes.add(rawType);
        }

        // The receiver parameter, when present, stays ahead of the target's parameters so that it
        // lands in argument slot 0.
        bindParameters.addAll(method.getParameters());
        List<Parameter> parameters = removeNames(bindParameters);
        // emitParameterTypes mirrors bindParameters: the receiver's raw type first, then the
        // target's emitted parameter types.
        emitParameterTypes.addAll(method.getEmitSignature().getParameterTypes());

        // The index is read before the put below, so the first proxy created for a type gets 0 and
        // the next one gets 1.
        int index = proxies.get(type).size();
        // The proxy is defined on the emitter's current type and keeps the target's emit name and
        // return type, but uses its own parameter list.
        MethodInfo proxy = StandardMethodInfo.builder()
                                             .setDefiningType(type)
                                             .copyParameters(parameters)
                                             .setReturnType(method.getReturnType())
                                             .setName(Identifiers.newIdentifier(loc,
                                                     WeakStringInterner.get().intern(NAME_PREFIX + index)))
                                             .setModifiers(MODIFIERS)
                                             .setGenerated(Generated.ANONYMOUS)
                                             .setEmitSignature(
                                                     SignatureFactory.create(
                                                             method.getEmitSignature().getName(),
                                                             method.getEmitSignature().getReturnType(),
                                                             emitParameterTypes))
                                             .build();

        // Static targets are recorded unchanged; instance targets are wrapped together with the
        // caller type.
        MethodInfo newMethod = method;
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            //bridge logic only needed if it's not static
            newMethod = new ProxyMethodInfo(callerType, method);
        }
        proxies.put(type, new ProxyPair(newMethod, proxy));
        return proxy;
    }

    /**
     * Writes one method for each pair recorded under the current type; pairs recorded under other
     * types wait for their own emit call.
     */
    public void emit() {
        TypeInfo type = emitter.getType();
        for (ProxyPair pair : proxies.get(type)) {
            Emit method =
                    methodEmitter -> {
                        MethodStack.MethodContext context = methodEmitter.getMethodStack().peek();

                        // reserve space for the local vars BEFORE emitting the code. They cannot
                        // be added later once the block emit is called, or else they will bash
                        // the local vars in the child scope. If the block emit is called before
                        // space is reserved, the first slot allowed to be written to might match
                        // the value assigned later for the method call result, thereby
                        // overwriting the variable name mappings.
                        for (int i = 0; i < parameterSize(pair.proxy); i++) {
                            // The added slots match the argument loads below; for example, a proxy
                            // with a receiver and two arguments reserves three.
                            context.getLocalVariables().add();
                        }

                        // The Holder lets the body lambda pass the result slot back out, because
                        // the return is emitted after the system-mode block closes.
                        Holder<Integer> retValue = new Holder<>();
                        Emit body =
                                bodyEmitter -> {
                                    for (int i = 0; i < parameterSize(pair.proxy); i++) {
                                        // ALOAD 0, ALOAD 1, etc...
                                        bodyEmitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, i);
                                    }

                                    // invoke the target method
                                    bodyEmitter.emit(pair.proxy.getLoc(), pair.method.getAsmMethod());

                                    // The result slot is added inside the body, after the argument
                                    // slots reserved above.
                                    if (MethodUtil.returnsNonVoid(pair.proxy)) {
                                        // store return value (ASTORE)
                                        retValue.value = methodEmitter
                                                .getMethodStack()
                                                .peek()
                                                .getLocalVariables()
                                                .add();

                                        bodyEmitter.emitVar(pair.proxy.getLoc(), Opcodes.ASTORE, retValue.value);
                                    }
                                };

                        // The body runs with inherited sharing and is flagged as a web service
                        // invocation when the target has the webService modifier.
                        SystemModeEmit.emitter()
                                .withType(SharingType.INHERIT)
                                .withBody(body)
                                .withWebServiceInvocation(pair.method.getModifiers().has(ModifierTypeInfos.WEB_SERVICE))
                                .emit(methodEmitter);

                        // return the result (ALOAD + ARETURN, or RETURN)
                        if (MethodUtil.returnsNonVoid(pair.proxy)) {
                            // Set by the body's ASTORE branch, which was guarded by the same
                            // non-void check.
                            assert retValue.value != null;
                            methodEmitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, retValue.value);
                            methodEmitter.emit(pair.proxy.getLoc(), Opcodes.ARETURN);
                        } else {
                            methodEmitter.emit(pair.proxy.getLoc(), Opcodes.RETURN);
                        }
                    };
            // Each pair becomes its own method, written through the shared emitter with the lambda
            // above as its body.
            new MethodEmit(pair.proxy, method).emit(emitter);
        }
    }

    /**
     * Only affects later get calls; pairs that are already recorded are still emitted.
     */
    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    /**
     * Links the invocation target, possibly wrapped, to its proxy; emit invokes method and takes
     * the argument slots and return kind from proxy.
     */
    private static class ProxyPair {
        private final MethodInfo method;
        private final MethodInfo proxy;

        private ProxyPair(MethodInfo method, MethodInfo proxy) {
            this.method = method;
            this.proxy = proxy;
        }
    }
}
