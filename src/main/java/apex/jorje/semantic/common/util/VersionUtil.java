package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * The API version that code is compiled at: that of the unit defining it.
 */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static Version get(AstNode node) {
        return get(node.getDefiningType());
    }

    public static Version get(Emitter emitter) {
        return get(emitter.getType());
    }

    public static Version get(TypeInfo type) {
        return type == null ? Version.CURRENT : type.getCodeUnitDetails().getVersion();
    }
}
