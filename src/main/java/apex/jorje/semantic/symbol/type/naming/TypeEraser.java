package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

/**
 * The erased (runtime) name of a type: generic types lose their arguments.
 */
public final class TypeEraser {
    private TypeEraser() {
    }

    public static String eraseBytecodeName(TypeInfo type) {
        return GenericTypeInfoUtil.getRootType(type).getBytecodeName();
    }
}
