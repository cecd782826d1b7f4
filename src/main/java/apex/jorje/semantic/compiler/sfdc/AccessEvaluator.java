package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Answers what the org allows. Sources compiled here are plain workspace code: no managed
 * packages, no Visualforce components, and the current language features switched on.
 */
public class AccessEvaluator {
    /** Whether the type is a global Visualforce component; workspace types never are. */
    public boolean isGlobalComponent(TypeInfo type) {
        return false;
    }

    /** Whether the type declares a remote action method, which makes it usable by remote actions. */
    public boolean hasRemoteAction(TypeInfo type) {
        return type.methods().all().stream().anyMatch(m -> m.getModifiers().has(AnnotationTypeInfos.REMOTE_ACTION));
    }

    /** Whether "when" clauses may name static final constants besides enum values. */
    public boolean allowIdentifiersInSwitch() {
        return true;
    }
}
