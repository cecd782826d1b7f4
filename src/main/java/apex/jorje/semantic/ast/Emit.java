package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A piece of code to emit, e.g. a method body.
 */
@FunctionalInterface
public interface Emit {
    void emit(Emitter emitter);
}
