package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

/**
 * A modifier keyword or an annotation of a declaration, with the type that it resolves to.
 */
public abstract class ModifierOrAnnotation implements AstNode {
    private ModifierOrAnnotationTypeInfo type;

    /**
     * Set from the start for keywords; for annotations only once resolved.
     */
    public ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    protected void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }
}
