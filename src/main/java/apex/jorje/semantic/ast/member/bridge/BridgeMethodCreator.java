/*
 * Creates and emits bridge methods for the defining type. createMethods walks all interfaces of
 * the type and each instance method in them. For each, it looks up the type's own method with the
 * same signature. When the emitted signatures or their return types differ, it records a bridge
 * paired with that implementation. emit writes each bridge as a call that forwards to its
 * implementation. The node has no children and nothing to validate.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.MethodEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the interface methods that a type implements with a different emitted signature (a
 * generic interface method implemented for its type arguments) and makes a bridge method for
 * each, which calls the implementation.
 */
public class BridgeMethodCreator implements AstNode {
    private final AstNode definingNode;
    /** Pairs of bridge and the implementation it calls. */
    private final List<MethodInfo[]> bridges = new ArrayList<>();

    public BridgeMethodCreator(AstNode definingNode) {
        this.definingNode = definingNode;
    }

    public void createMethods(SymbolResolver symbols) {
        TypeInfo type = getDefiningType();
        // Does nothing if bridges are already recorded, which avoids duplicates, or if the parents
        // are unresolved. A call that found no bridges is simply redone next time.
        if (!bridges.isEmpty() || !type.parents().isResolved()) {
            return;
        }
        for (TypeInfo anInterface : type.parents().allInterfaces()) {
            for (MethodInfo method : anInterface.methods().getInstance()) {
                MethodInfo implementation = type.methods().get(method.getSignature());
                if (implementation != null && needsBridge(method, implementation)) {
                    // The bridge copies the implementation's name, modifiers, parameters and
                    // return type but takes the interface method's emit signature, and is marked
                    // BRIDGE.
                    MethodInfo bridge = StandardMethodInfo.builder()
                            .setDefiningType(type)
                            .setName(implementation.getName())
                            .setModifiers(implementation.getModifiers())
                            .copyParameters(implementation.getParameters())
                            .setReturnType(implementation.getReturnType())
                            .setEmitSignature(method.getEmitSignature())
                            .setGenerated(Generated.BRIDGE)
                            .build();
                    bridges.add(new MethodInfo[] {bridge, implementation});
                }
            }
        }
    }

    private static boolean needsBridge(MethodInfo method, MethodInfo implementation) {
        // True when the emit signatures differ, or when they compare equal but their return types
        // are not equivalent.
        return !method.getEmitSignature().equals(implementation.getEmitSignature())
                || !TypeInfoEquivalence.isEquivalent(
                        method.getEmitSignature().getReturnType(), implementation.getEmitSignature().getReturnType());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // bridges are made from validated methods; nothing of their own to check
    }

    @Override
    public void emit(Emitter emitter) {
        for (MethodInfo[] pair : bridges) {
            MethodInfo bridge = pair[0];
            MethodInfo implementation = pair[1];
            new MethodEmit(bridge, methodEmitter -> {
                // this, then the arguments, then call the implementation and return its result
                for (int i = 0; i <= bridge.getParameters().size(); i++) {
                    methodEmitter.emitVar(bridge.getLoc(), Opcodes.ALOAD, i);
                }
                methodEmitter.emit(bridge.getLoc(), implementation.getAsmMethod());
                methodEmitter.emit(bridge.getLoc(), Opcodes.ARETURN);
            }).emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return definingNode.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }
}
