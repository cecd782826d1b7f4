package apex.jorje.semantic.symbol.member.method;

import org.objectweb.asm.Opcodes;

/**
 * How a method is called, with the matching bytecode instruction.
 */
public enum InvocationType {
    STATIC(Opcodes.INVOKESTATIC),
    VIRTUAL(Opcodes.INVOKEVIRTUAL),
    INTERFACE(Opcodes.INVOKEINTERFACE),
    SPECIAL(Opcodes.INVOKESPECIAL),
    BOOTSTRAP(Opcodes.INVOKEDYNAMIC);

    private final int opcode;

    InvocationType(int opcode) {
        this.opcode = opcode;
    }

    public int getOpcode() {
        return opcode;
    }
}
