package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.legacy.LegacyVisibility;
import apex.jorje.services.I18nSupport;

/**
 * Checks that a bound variable may be read where it is used: visible from the referencing type and
 * static or not as the context requires. Reports on the node and returns false to stop a chain.
 */
public class VariableValidateLoadVisitor implements VariableVisitor<Boolean, VariableVisitor.Context> {
    protected final SymbolResolver symbols;
    protected final ValidationScope scope;
    protected final AstNode node;

    protected VariableValidateLoadVisitor(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        this.symbols = symbols;
        this.scope = scope;
        this.node = node;
    }

    public static VariableValidateLoadVisitor create(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateLoadVisitor(symbols, scope, node);
    }

    /** Visibility and static context of a field or property declared in a type. */
    protected boolean validateMember(FieldInfo info, Context context) {
        Visibility.ReferencedFromTestMethod fromTest = Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod());
        if (!Visibility.isMemberVariableVisible(symbols.getAccessEvaluator(), node.getDefiningType(), info, fromTest,
                Visibility.CheckType.CALLER_READ)
            && !LegacyVisibility.isVariableVisible(symbols.getAccessEvaluator(), node, info, fromTest,
                Visibility.CheckType.CALLER_READ, context.referenceType)) {
            scope.getErrors().markInvalid(node, context.loc, I18nSupport.getLabel("variable.not.visible", info.getName()));
            return false;
        }
        boolean isStatic = info.getModifiers().has(ModifierTypeInfos.STATIC);
        boolean fromStatic = context.previous == IdentifierContext.STATIC
            || (context.previous == IdentifierContext.NONE && symbols.staticContext().get());
        if (fromStatic && !isStatic) {
            scope.getErrors().markInvalid(node, context.loc,
                I18nSupport.getLabel("nonstatic.variable.from.static.context", info.getName()));
            return false;
        }
        return true;
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return true;
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        return validateMember(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return validateMember(info, context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return true;
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return true;
    }

    /** SObject fields are reached on records, or statically as field tokens; both may be read. */
    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        return true;
    }

    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        return info.getLoadEmitter() != null;
    }
}
