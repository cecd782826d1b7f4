/*
 * Presents a parameter to the modifier rules with kind PARAMETER, reading its modifiers from the
 * node's getModifierInfo. Only the rule group's kind check applies, because accept runs no further
 * check.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;

public class ParameterContext extends AnnotationContext {
    private final Parameter node;

    public ParameterContext(Parameter node, SymbolScope scope) {
        super(node, scope);
        this.node = node;
    }

    @Override
    public Kind getKind() {
        return Kind.PARAMETER;
    }

    @Override
    public ModifierGroup getModifiers() {
        return node.getModifierInfo();
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        // no rule has checks for parameters
    }
}
