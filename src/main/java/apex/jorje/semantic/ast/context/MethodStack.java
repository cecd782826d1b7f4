package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * The methods being emitted, innermost on top (emit side only; nothing implements it).
 */
public interface MethodStack {
    MethodContext peek();

    interface MethodContext {
        MethodInfo getMethodInfo();

        LocalVariables getLocalVariables();
    }

    interface LocalVariables {
        /** Reserves the next local variable slot and returns its index. */
        int add();
    }
}
