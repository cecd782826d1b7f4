/*
 * Presents a method declaration to the modifier rules with kind METHOD. Its modifiers and
 * MethodInfo come from the node. AnnotationRuleUtil.validate reads the parameter and return types
 * through getMethodInfo, and accept dispatches to the MethodContext overload.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

public class MethodContext extends AnnotationContext {
    private final Method node;

    public MethodContext(Method node, SymbolScope scope) {
        super(node, scope);
        this.node = node;
    }

    @Override
    public Kind getKind() {
        return Kind.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return node.getMethodInfo().getModifiers();
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }

    public MethodInfo getMethodInfo() {
        return node.getMethodInfo();
    }
}
