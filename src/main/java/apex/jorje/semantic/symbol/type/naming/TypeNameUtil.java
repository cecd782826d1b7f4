package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.compiler.Namespace;

import java.util.List;

public final class TypeNameUtil {
    private TypeNameUtil() {
    }

    /** "Map$$lString$$cInteger$$r" for Map with [String, Integer]; the name alone without arguments. */
    public static String createBytecodeName(String name, List<String> arguments) {
        return arguments.isEmpty() ? name : name + "$$l" + String.join("$$c", arguments) + "$$r";
    }

    /** The class file signature of a bytecode name: "Lns/Foo;". */
    public static String createTypeSignature(String bytecodeName) {
        return bytecodeName == null ? null : "L" + bytecodeName + ";";
    }

    /** The name qualified by the namespace ("ns.Foo"); the name alone without a namespace. */
    public static String toNamespace(Namespace namespace, String name) {
        return Namespace.isEmptyOrNull(namespace) ? name : namespace + "." + name;
    }
}
