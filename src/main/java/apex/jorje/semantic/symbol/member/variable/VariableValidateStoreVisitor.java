/*
 * Validates writes to a bound variable on top of the read visitor. Fields and properties first
 * pass validateMember's visibility and static checks, then notFinal; locals and trigger fields get
 * only notFinal; dynamic fields need a store emitter. Trigger properties and SObject fields keep
 * the inherited answer, true. Each failure marks the node invalid at the context's location and
 * returns false.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

/**
 * Checks that a bound variable may be written: the read checks, and a final variable only in its
 * declaration (or, for fields, in a constructor or initializer of its type).
 */
public class VariableValidateStoreVisitor extends VariableValidateLoadVisitor {
    private VariableValidateStoreVisitor(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        super(symbols, scope, node);
    }

    public static VariableValidateStoreVisitor create(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateStoreVisitor(symbols, scope, node);
    }

    /**
     * Passes any non-final variable and the initial store of its declaration. Otherwise a final
     * one may be written only when initializerAllowed, the node's defining type is the variable's,
     * and there is no enclosing method, or it is a constructor or the static initializer.
     * Assigning a final field in an ordinary method of its type therefore fails.
     */
    private boolean notFinal(Variable info, Context context, boolean initializerAllowed) {
        if (context.isInitialStore || !info.getModifiers().has(ModifierTypeInfos.FINAL)) {
            return true;
        }
        MethodInfo method = scope.getMethod();
        if (initializerAllowed && node.getDefiningType() == info.getDefiningType()
            && (method == null || method.isConstructor() || method.isStaticInitialization())) {
            return true;
        }
        scope.getErrors().markInvalid(node, context.loc, I18nSupport.getLabel("illegal.assignment.to.final", info.getName()));
        return false;
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return notFinal(info, context, false);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // The short-circuit means a visibility or static-context error is reported alone, without
        // a second error about final.
        return validateMember(info, context) && notFinal(info, context, true);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return validateMember(info, context) && notFinal(info, context, true);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return notFinal(info, context, true);
    }

    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        // A dynamic field without a store emitter is reported with the same message as an
        // assignment to a final variable.
        if (info.getStoreEmitter() == null) {
            scope.getErrors().markInvalid(node, context.loc, I18nSupport.getLabel("illegal.assignment.to.final", info.getName()));
            return false;
        }
        return true;
    }
}
