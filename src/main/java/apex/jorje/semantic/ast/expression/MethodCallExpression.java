/*
 * Models a call whose last name is the method. The earlier names, together with any dotted
 * receiver expression, become a reference context built in the constructor. validate checks the
 * receiver expression and the arguments, looks up the method from the context, the receiver type,
 * the name and the argument types, then checks visibility and blocks unqualified instance calls
 * from static code. The return type is set only when every check passes. emit pushes the receiver,
 * then the arguments in order, then the call, and finally places the short-circuit label if some
 * jump asked for one.
 */
package apex.jorje.semantic.ast.expression;

import apex.common.base.Result;
import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.StandardI18nSupplier;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.SignatureUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;

/**
 * "a.b.name(args)": the names before the method name form the receiver (a reference context), and
 * validation keeps the method that the arguments select.
 */
public class MethodCallExpression extends Expression implements ShortCircuitable {
    private final Location loc;
    private final Identifier methodName;
    private final ReferenceContext reference;
    private final List<Expression> parameters;
    /**
     * A jump target just past the call; LazyLabel creates it only on request, so emit places it
     * only when some other code asked for it.
     */
    private final LazyLabel shortCircuitLabel;
    /**
     * Set by validate once the lookup succeeds; it stays set even if the visibility or static
     * check then fails.
     */
    private MethodInfo methodInfo;

    public MethodCallExpression(AstNode definingNode, Expr.MethodCallExpr x) {
        super(definingNode);
        this.loc = x.loc;
        // Example: names a, b, foo give the method name foo and the receiver names a, b.
        this.methodName = Iterables.getLast(x.names);
        // The receiver context is built from the dotted expression, the null-safe flag and every
        // name except the last.
        this.reference = ReferenceExpression.create(
                this, ReferenceType.METHOD, x.dottedExpr, x.isSafeNav, MoreLists.removeLast(x.names), methodName);
        this.parameters = AstNodes.get().createExpressions(this, x.inputParameters);
        this.shortCircuitLabel = new LazyLabel();
    }

    public Identifier getMethodName() {
        return methodName;
    }

    public ReferenceContext getReferenceContext() {
        return reference;
    }

    public List<Expression> getParameters() {
        return parameters;
    }

    /** The method called; null until validation found it. */
    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    @Override
    public LazyLabel getShortCircuitLabel() {
        return shortCircuitLabel;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            reference.getExpression().traverse(visitor, scope);
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The receiver is checked first, then the arguments; if any of them fails, the lookup is
        // skipped because it needs their types.
        if (!validateChildren(symbols, scope, ImmutableList.<Expression>builder()
                .add(reference.getExpression()).addAll(parameters).build())) {
            return;
        }
        TypeInfo receiver = reference.getType(this);
        // Argument types in call order; the lookup uses them to choose the method.
        List<TypeInfo> argumentTypes = ImmutableList.copyOf(Iterables.transform(parameters, Expression::getType));
        Result<MethodInfo> result = symbols.lookupMethodInfo(
                getDefiningType(), reference.getContext(), receiver, methodName.getValue(), argumentTypes);
        // When the lookup fails, the not-found message gives the name, the argument types and the
        // receiver type, and validation stops.
        if (scope.getErrors().addIfError(this, result, StandardI18nSupplier.create("method.does.not.exist",
                methodName.getValue(), SignatureUtil.parameterTypesToString(argumentTypes), receiver))) {
            return;
        }
        methodInfo = result.get();

        // Visibility is judged from the defining type, and code in test methods is passed as its
        // own case.
        List<String> visibilityErrors = MethodCallVisibility.calculate(getDefiningType(), symbols.getAccessEvaluator(),
                Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()), methodInfo);
        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }
        // an unqualified call from static code cannot reach an instance method
        if (reference.getContext() == IdentifierContext.NONE && symbols.staticContext().get()
                && !methodInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
            error(scope, "non.static.method.from.static.context",
                    methodInfo.getSignature());
            return;
        }
        // The expression's type is the chosen method's return type.
        setType(methodInfo.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // Stack order: whatever the receiver expression emits, then each argument left to right;
        // the call instruction consumes them.
        reference.getExpression().emit(emitter);
        for (Expression parameter : parameters) {
            parameter.emit(emitter);
        }
        emitter.emit(loc, methodInfo.getAsmMethod());
        // Placed after the call instruction, so a jump to this label skips the call.
        shortCircuitLabel.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
