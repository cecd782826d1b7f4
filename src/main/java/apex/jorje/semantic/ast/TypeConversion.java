package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import org.objectweb.asm.Opcodes;

/**
 * Converts the value on top of the stack from one type to another (emit side).
 */
public final class TypeConversion {
    private TypeConversion() {
    }

    public static void emit(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        if (from != null && to != null && !TypeInfoEquivalence.isEquivalent(from, to)) {
            emitter.emitType(loc, Opcodes.CHECKCAST, to);
        }
    }
}
