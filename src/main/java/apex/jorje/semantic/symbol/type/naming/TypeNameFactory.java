package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

/**
 * Names of source types: Apex names are dotted ("ns.Outer.Inner"), bytecode names use '/' after
 * the namespace and '$' before an inner name ("ns/Outer$Inner"); triggers live apart from classes.
 */
public final class TypeNameFactory {
    private static final String TRIGGER_PREFIX = "__sfdc_trigger/";

    private TypeNameFactory() {
    }

    public static String createApexName(Namespace namespace, TypeInfo enclosingType, UnitType unitType, String name) {
        return enclosingType != null
                ? enclosingType.getApexName() + "." + name
                : TypeNameUtil.toNamespace(namespace, name);
    }

    public static String createBytecodeName(Namespace namespace, TypeInfo enclosingType, UnitType unitType, String name) {
        if (enclosingType != null) {
            return enclosingType.getBytecodeName() + "$" + name;
        }
        String bytecodeName = Namespace.isEmptyOrNull(namespace) ? name : namespace.getGlobal() + "/" + name;
        return unitType == UnitType.TRIGGER ? TRIGGER_PREFIX + bytecodeName : bytecodeName;
    }

    public static String toBytecodeName(Class<?> clazz) {
        return clazz.getName().replace('.', '/');
    }
}
