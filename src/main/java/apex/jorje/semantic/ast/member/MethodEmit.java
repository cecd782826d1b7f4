package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * Emits one method: its body, written by the given Emit, on the method stack.
 */
public class MethodEmit {
    private final MethodInfo method;
    private final Emit body;

    public MethodEmit(MethodInfo method, Emit body) {
        this.method = method;
        this.body = body;
    }

    public MethodInfo getMethod() {
        return method;
    }

    public void emit(Emitter emitter) {
        body.emit(emitter);
    }
}
