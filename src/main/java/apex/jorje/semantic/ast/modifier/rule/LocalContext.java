/*
 * Presents a local variable declaration to the modifier rules with kind LOCAL and the modifiers of
 * its LocalInfo. A rule group can still reject a modifier on a local by kind, but accept runs no
 * further check.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.SymbolScope;

public class LocalContext extends AnnotationContext {
    private final VariableDeclaration node;

    public LocalContext(VariableDeclaration node, SymbolScope scope) {
        super(node, scope);
        this.node = node;
    }

    @Override
    public Kind getKind() {
        return Kind.LOCAL;
    }

    @Override
    public ModifierGroup getModifiers() {
        return node.getLocalInfo().getModifiers();
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        // no rule has checks for locals
    }
}
