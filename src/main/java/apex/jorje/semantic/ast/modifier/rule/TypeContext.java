/*
 * Presents a type declaration (a Compilation) to the modifier rules with kind TYPE. It reads the
 * modifiers from the node's defining type rather than from the node, and dispatches to the
 * TypeContext overload.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;

public class TypeContext extends AnnotationContext {
    private final Compilation node;

    public TypeContext(Compilation node, SymbolScope scope) {
        super(node, scope);
        this.node = node;
    }

    @Override
    public Kind getKind() {
        return Kind.TYPE;
    }

    @Override
    public ModifierGroup getModifiers() {
        return node.getDefiningType().getModifiers();
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }
}
