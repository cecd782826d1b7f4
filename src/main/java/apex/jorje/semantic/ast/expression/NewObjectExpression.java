/*
 * Models an Apex object creation `new T(args)`. validate resolves the type reference and checks,
 * in order, that it resolved, is visible, is not abstract and is not Object. It then dispatches on
 * the kind of type: ordinary types validate each argument and resolve a matching constructor,
 * while SObject and Visualforce component types reject any argument. validate stores the resolved
 * type and constructor in fields that emit reads, so emit assumes a successful validate. emit
 * dispatches on the type kind again and emits NEW, the argument values and the constructor call;
 * when the expression is top-level, no reference is left on the operand stack.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

import apex.common.base.Result;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.SObjectEmitMethods;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.StandardI18nSupplier;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.signature.SignatureUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public class NewObjectExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    private final List<Expression> parameters;

    /**
     * Null until validate looks up the type; it is assigned even when a later check fails.
     */
    private TypeInfo type;
    /**
     * Stays empty unless the default branch of validate resolves a constructor; the SObject and
     * component paths never set it, and their emit paths never read it.
     */
    private Optional<MethodInfo> constructor;

    public NewObjectExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewStandard x) {
        super(definingNode);
        this.loc = expr.loc;
        this.typeRef = x.type;
        // Arguments become child nodes of this expression, built from the parse tree's input
        // parameters.
        this.parameters = AstNodes.get().createExpressions(this, x.inputParameters);
        this.constructor = Optional.empty();
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Arguments are traversed only when the visitor accepts this node; visitEnd runs either
        // way.
        if (visitor.visit(this, scope)) {
            for (Expression expression : parameters) {
                expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        final Errors errors = scope.getErrors();

        // With no type reference the node is marked invalid without a message, and no type is set.
        if (typeRef == null) {
            errors.markInvalid(this);
            return;
        }

        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);

        // Each failing check from here on marks the node and returns early, which also skips
        // setType at the end.
        if (!type.isResolved()) {
            errors.markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        if (!Visibility.isTypeVisible(
                symbols.getAccessEvaluator(),
                getDefiningType(),
                type,
                Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
                Visibility.CheckGenericTypeArguments.YES)) {
            errors.markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        if (type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            errors.markInvalid(this, I18nSupport.getLabel("invalid.new.abstract", type));
            return;
        }

        if (TypeInfoEquivalence.isEquivalent(TypeInfos.OBJECT, type)) {
            errors.markInvalid(this, I18nSupport.getLabel("type.not.constructable", type));
            return;
        }

        // Dispatches on the kind of the resolved type; JavaTypeInfo has no override here, so it
        // goes through _default and gets a constructor.
        type.accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                ImmutableList.Builder<TypeInfo> parameterTypesBuilder = new ImmutableList.Builder<>();
                for (Expression expression : parameters) {
                    // Each argument is validated before its type is read, because validation is
                    // what sets that type.
                    expression.validate(symbols, scope);
                    parameterTypesBuilder.add(expression.getType());
                }
                List<TypeInfo> parameterTypes = parameterTypesBuilder.build();

                // An invalid argument makes the whole expression invalid with no further message,
                // and constructor lookup is skipped.
                if (errors.isInvalid(parameters)) {
                    errors.markInvalid(NewObjectExpression.this);
                    return null;
                }

                // Constructors are looked up as methods named "<init>", matched against the
                // argument types.
                Result<MethodInfo> result = symbols.lookupMethodInfo(
                        getDefiningType(),
                        IdentifierContext.NONE,
                        type,
                        "<init>",
                        parameterTypes);

                // The message is used only if the lookup failed: when the type declares
                // constructors, the failure means no signature matched, and the message carries
                // the type and argument list; otherwise the type cannot be constructed at all.
                I18nSupplier provider = type.methods().hasConstructors() ?
                        StandardI18nSupplier.create("unknown.constructor", type.toString(), SignatureUtil.parameterTypesToString(parameterTypes)) :
                        StandardI18nSupplier.create("type.not.constructable", type);

                if (errors.addIfError(NewObjectExpression.this, result, provider)) {
                    return null;
                }

                // Reached only when result holds no error, so get() has a value.
                constructor = Optional.of(result.get());

                // A constructor that resolves can still be hidden from the calling type or from
                // test context.
                List<String> visibilityErrors = MethodCallVisibility.calculate(
                        getDefiningType(),
                        symbols.getAccessEvaluator(),
                        Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
                        constructor.get());

                if (!visibilityErrors.isEmpty()) {
                    errors.markInvalid(NewObjectExpression.this, visibilityErrors);
                    return null;
                }

                // The outcome of this API-version check is not tested, so constructor stays set
                // even when it adds an error.
                errors.addIfError(NewObjectExpression.this,
                        getLoc(),
                        VisibleApiVersionUtil.checkApiVisible(
                                symbols.getAccessEvaluator(),
                                getDefiningType(),
                                constructor.get().getSignature().toString(),
                                constructor.get().getModifiers(),
                                constructor.get().getMemberType()));

                return null;
            }

            // These type kinds only accept construction with no arguments, so any argument is
            // reported; the arguments themselves are never validated on this path.
            private void validateComponents() {
                if (!parameters.isEmpty()) {
                    errors.markInvalid(NewObjectExpression.this, I18nSupport.getLabel("invalid.normal.constructor", NewObjectExpression.this.type));
                }
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // An AggregateResult-equivalent SObject is rejected, but execution continues so an
                // argument error can be recorded as well.
                if (TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SOBJECT_AGGREGATE_RESULT)) {
                    errors.markInvalid(NewObjectExpression.this, I18nSupport.getLabel("sobject.not.constructable", type));

                }
                validateComponents();
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo type) {
                validateComponents();
                return null;
            }
        });

        // Runs after every dispatch branch, whatever errors the visitor recorded.
        setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        type.accept(new TypeInfoVisitor.Default<Void>() {
            // Constructs with the type's no-argument constructor from ObjectEmitMethods; DUP keeps
            // a reference as the result, which POP drops at top level.
            private void visitDynamicTypeInfo(TypeInfo type) {
                emitter.emitType(loc, NEW, type);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectEmitMethods.constructor(type));
                if (isTopLevel()) {
                    emitter.emit(loc, POP);
                }
            }

            @Override
            protected Void _default(TypeInfo type) {
                // A non-null proxy method replaces the direct constructor call for this call site
                // and type.
                MethodInfo proxyMethod = emitter.getProxyMethodTable().get(getLoc(), getDefiningType(), type, constructor.get());
                // NEW allocates the root type given by GenericTypeInfoUtil rather than the full,
                // possibly generic, type.
                emitter.emitType(loc, NEW, GenericTypeInfoUtil.getRootType(type));
                // At top level DUP is skipped, so the constructor call consumes the only reference
                // and no POP is needed.
                if (!isTopLevel()) {
                    emitter.emit(loc, DUP);
                }
                // Each argument is paired with the constructor's emitted parameter type, pushed,
                // and converted to that type.
                for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, constructor.get().getEmitSignature().getParameterTypes())) {
                    pair.getLeft().emit(emitter);
                    TypeConversion.emit(loc, emitter, pair.getLeft().getType(), pair.getRight());
                }

                AsmMethod method = proxyMethod != null ?
                        proxyMethod.getAsmMethod() :
                        constructor.get().getAsmMethod();

                emitter.emit(loc, method);
                return null;
            }

            @Override
            public Void visit(JavaTypeInfo type) {
                String typeName = type.getBytecodeName();
                // Java types are allocated under the "com/salesforce/api/interop/" prefix, added
                // only if missing; for example "a/B" becomes "com/salesforce/api/interop/a/B".
                String apiTypeName = typeName.startsWith("com/salesforce/api/interop/") ? type.getBytecodeName() : "com/salesforce/api/interop/" + type.getBytecodeName();
                emitter.emitType(loc, NEW, apiTypeName);
                emitter.emit(loc, DUP);
                // Unlike the default path, arguments are pushed without any type conversion.
                for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, constructor.get().getEmitSignature().getParameterTypes())) {
                    pair.getLeft().emit(emitter);
                }
                // The constructor's defining type is rewritten to the prefixed name so the call
                // targets the class that NEW allocated.
                emitter.emit(loc, constructor.get().getAsmMethodBuilder().setDefiningTypeName(apiTypeName).build());
                if (isTopLevel()) {
                    emitter.emit(loc, POP);
                }
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                emitter.emitType(loc, NEW, type);
                emitter.emit(loc, DUP);
                emitter.emit(loc, ObjectEmitMethods.constructor(type));
                // A second DUP hands one copy of the new SObject to initializationCompleted and
                // keeps another as the expression's value.
                emitter.emit(loc, DUP);
                emitter.emit(loc, SObjectEmitMethods.initializationCompleted(type));
                if (isTopLevel()) {
                    emitter.emit(loc, POP);
                }
                return null;
            }

            @Override
            public Void visit(VfComponentTypeInfo type) {
                visitDynamicTypeInfo(type);
                return null;
            }
        });
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public String getMethodName() {
        // Gives the type reference's text, or "null" when there is no reference.
        return String.valueOf(typeRef);
    }

    public List<Expression> getParameters() {
        return parameters;
    }

    public Optional<MethodInfo> getConstructor() {
        // Empty until validate has resolved a constructor.
        return constructor;
    }
}
