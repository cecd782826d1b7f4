/*
 * Resolves and emits a dotted name reference such as a.b.c, which may follow an already-built
 * prefix expression, for a load, store, class or method use. Validation validates the prefix
 * first. It then binds the names to variables, and failing that to static variables, a type or a
 * special static binding. It checks visibility and that every name was consumed, and builds one
 * visitor context per bound variable. Emission reads the variables, contexts, peel type and
 * special static recorded by validate, so validate must run before emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ReferenceExpression extends Expression implements ReferenceContext {
    private final Expression expression;
    private final Expression dottedExpression;
    private final ReferenceType reference;
    private final Identifier lastName;
    private final List<Identifier> names;
    private final boolean isSafeNav;
    /**
     * Variables bound to the names in name order, starting after the first
     * staticNumberOfNamesBound names; stays empty until validate binds any.
     */
    private List<Variable> variables;
    /**
     * One context per visited variable, built in validate and read by emitVariable at the same
     * index as the variable.
     */
    private List<VariableVisitor.Context> contexts;
    /**
     * Starts as NONE or OBJECT, becomes STATIC after a static or type binding and OBJECT after
     * each visited variable; getContext returns the final value.
     */
    private IdentifierContext previousContext;
    /**
     * Set at most once, by setFirstSObjectTypeInfo, to the first SObject type seen.
     */
    private TypeInfo firstSObjectTypeInfo;
    /**
     * Set only when the names bind to no variable and to no known type; null otherwise.
     */
    private Variable specialStatic;
    private ReferenceExpressionUtil.PeelType shouldPeelSObject;
    /**
     * Count of leading names consumed by a static or type lookup before the first variable. With
     * names a.b.c, a static result at position 1 and two variables, all three names are accounted
     * for.
     */
    private int staticNumberOfNamesBound;

    private ReferenceExpression(
            Expression expression,
            ReferenceType reference,
            Optional<Expr> dottedExpr,
            boolean isSafeNav,
            List<Identifier> names,
            Identifier lastName) {
        super(expression);
        this.expression = expression;

        // The prefix is built as a child of this node; when absent the shared NOOP sentinel stands
        // in, which isNoopDottedExpression tests by identity.
        this.dottedExpression =
                dottedExpr.map(expr -> AstNodes.get().create(this, expr)).orElse(NOOP);

        this.names = names;
        this.reference = reference;
        this.lastName = lastName;
        this.isSafeNav = isSafeNav;

        this.variables = ImmutableList.of();
        this.contexts = ImmutableList.of();
        this.shouldPeelSObject = ReferenceExpressionUtil.PeelType.NONE;
        this.staticNumberOfNamesBound = 0;
    }

    public static ReferenceContext create(
            Expression expression,
            ReferenceType reference,
            Optional<Expr> dottedExpr,
            boolean isSafeNav,
            List<Identifier> names,
            Identifier lastName) {
        // With neither a prefix nor names there is nothing to bind, so the shared empty reference
        // is returned instead of a new node.
        if (!dottedExpr.isPresent() && names.isEmpty()) {
            return EmptyReferenceExpression.get();
        }

        return new ReferenceExpression(
                expression, reference, dottedExpr, isSafeNav, names, lastName);
    }

    public ReferenceType getReferenceType() {
        return reference;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only if the visitor accepts this node, but visitEnd runs either
        // way.
        if (visitor.visit(this, scope)) {
            dottedExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The prefix goes first because the peel decision and the start type below both depend on
        // it.
        dottedExpression.validate(symbols, scope);

        if (scope.getErrors().isInvalid(dottedExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // having a ? alongside a store isn't allowed
        if (isSafeNav) {
            // The check uses the outermost enclosing expression, so a safe-navigation reference
            // nested inside a store target is also rejected.
            Expression outermost = ExpressionUtil.getOutermostExpressionTraversingNested(this);
            if (ExpressionUtil.isStoreExpression(outermost)) {
                scope.getErrors()
                        .markInvalid(
                                getDefiningNode(), I18nSupport.getLabel("invalid.expression.assignment"));
                scope.getErrors().markInvalid(this);
                return;
            }
        }

        // In theory this isn't used unless we find a type binding, so
        // don't worry about the type info
        // This per spec is: ".a" == implicit instance
        // versus a completely empty expression, which is implicit static.
        previousContext =
                isNoopDottedExpression() ? IdentifierContext.NONE : IdentifierContext.OBJECT;

        // if last segment of the dotted expression is an SObject, then it was deferred full peel
        shouldPeelSObject = ReferenceExpressionUtil.shouldPeelType(reference, names, dottedExpression);
        TypeInfo startType =
                ReferenceExpressionUtil.getStartType(
                        getDefiningType(), shouldPeelSObject.isPeelable(), dottedExpression);

        // With no names the reference is just the prefix, typed by the start type.
        if (names.isEmpty()) {
            setType(startType);
            return;
        }

        // Names are first tried as variables reachable from the start type.
        variables = symbols.lookupVariableInfo(getDefiningType(), reference, previousContext, startType, names);

        TypeInfo type = UnresolvedTypeInfoFactory.get();

        // Static and type lookups are only tried when there is no prefix.
        if (variables.isEmpty() && isNoopDottedExpression()) {
            VariableResolver.StaticResult staticResult =
                    symbols.lookupStaticVariableInfo(getDefiningType(), reference, names);

            if (!staticResult.getVariables().isEmpty()) {
                variables = staticResult.getVariables();
                // The position says how many leading names the static lookup consumed before the
                // returned variables begin.
                staticNumberOfNamesBound = staticResult.getPosition();
            } else {
                // All names are taken as one type name, so no names are left over for variables.
                type =
                        symbols.lookupTypeInfoIdentifiers(getDefiningType(), names, reference);
                staticNumberOfNamesBound = names.size();
                // The quick action system type counts as unknown too, so quick action names fall
                // through to the special static binding.
                boolean unknown =
                        !type.isResolved()
                                || TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_QUICK_ACTION);

                if (unknown) {
                    // For loads, a legacy early-bound type from the static lookup takes precedence
                    // over special statics.
                    if (getReferenceType() == ReferenceType.LOAD
                            && staticResult.getLegacyEarlyBoundType().isPresent()) {
                        type = staticResult.getLegacyEarlyBoundType().get();
                    } else {
                        specialStatic =
                                SpecialStaticExpression.get(
                                        scope, this, getDefiningType(), reference, names, lastName);

                        // The lookup receives the scope and this node and can report errors on it;
                        // validation stops if it did.
                        if (scope.getErrors().isInvalid(this)) {
                            return;
                        }

                        // A method reference uses the binding's own type as an object receiver;
                        // other references use its defining type as a static context.
                        if (specialStatic != null) {
                            if (reference == ReferenceType.METHOD) {
                                setType(specialStatic.getType());
                                previousContext = IdentifierContext.OBJECT;
                            } else {
                                setType(specialStatic.getDefiningType());
                                previousContext = IdentifierContext.STATIC;
                            }
                            setFirstSObjectTypeInfo(specialStatic.getDefiningType());
                            return;
                        }
                    }
                }
            }
            // Reached after a static variable or type binding, so later visibility checks treat
            // the reference as static.
            previousContext = IdentifierContext.STATIC;
        }

        // If we bound to variables, the type is that of the inner-most one.
        if (!variables.isEmpty()) {
            type = Iterables.getLast(variables).getType();
        }

        // Still unresolved: report the names as not existing.
        if (!type.isResolved()) {
            scope
                    .getErrors()
                    .markInvalid(
                            this,
                            I18nSupport.getLabel(
                                    "variable.does.not.exist",
                                    PrinterUtil.get().getFactory().dottedIdentifier().print(names, PrintContexts.empty())));
            return;
        }

        // Only static references get the implicit visibility check.
        if (previousContext == IdentifierContext.STATIC
                && isReferenceExpressionTypeNotImplicitlyVisible(symbols, scope, type)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Every name must be consumed by the static count or a variable. With names a.b.c, a
        // static count of 1 and one variable, 1 + 1 = 2 differs from 3, so names.get(2), c, is
        // reported.
        if (!variables.isEmpty() && variables.size() + staticNumberOfNamesBound != names.size()) {
            Identifier name = names.get(variables.size() + staticNumberOfNamesBound);
            scope
                    .getErrors()
                    .markInvalid(
                            this, name.getLoc(), I18nSupport.getLabel("variable.does.not.exist", name.getValue()));
            return;
        }

        ImmutableList.Builder<VariableVisitor.Context> builder = ImmutableList.builder();

        VariableValidateLoadVisitor visitor = VariableValidateLoadVisitor.create(symbols, scope, this);
        // Seeding with the start type lets an SObject prefix win over the variables' types.
        setFirstSObjectTypeInfo(startType);

        for (int i = 0; i < variables.size(); i++) {
            // Names are offset by the static count so each context carries the location of its own
            // variable's name.
            VariableVisitor.Context context = new VariableVisitor.Context(names.get(staticNumberOfNamesBound + i).getLoc());
            builder.add(context);

            Variable variable = variables.get(i);
            // Each context records how the reference is used; isLast is set only on the final
            // variable of a METHOD reference.
            context.emitLast = reference != ReferenceType.STORE;
            context.referenceType = reference;
            context.previous = previousContext;
            context.isLast = i + 1 == variables.size() && reference == ReferenceType.METHOD;

            // Only the first variable follows the prefix, so only it gets the peel and
            // safe-navigation flags and the defining expression.
            if (i == 0) {
                context.shouldPeelSObject = shouldPeelSObject.isPeelable();
                context.shouldPeelWithSafeNavigation = isSafeNav();
                context.definingExpression = this;
            }

            setFirstSObjectTypeInfo(variable.getType());
            context.firstSObjectTypeInfo = firstSObjectTypeInfo;

            // A false result from the visitor ends the loop early.
            if (!variable.accept(visitor, context)) {
                break;
            }
            // Every variable after the first is reached through an object.
            previousContext = IdentifierContext.OBJECT;
        }

        contexts = builder.build();
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // The prefix is emitted plainly when there is none, when it is this or super, or when
        // SpecialAssignmentCalculator returns false for the expression; otherwise the stack is
        // arranged for a special assignment.
        if (isNoopDottedExpression()
                || ExpressionUtil.isThisOrSuperVariableExpression(dottedExpression)
                || !SpecialAssignmentCalculator.get().calculate(expression)) {
            emitDottedExpression(emitter);
        } else {
            switch (reference) {
                case LOAD:
                    emitDottedExpression(emitter);
                    // A load keeps a second copy of the prefix value on the stack.
                    emitter.emit(Locations.NONE, Opcodes.DUP);
                    break;
                case STORE:
                    // A store emits no prefix here and only swaps the top two stack values.
                    emitter.emit(Locations.NONE, Opcodes.SWAP);
                    break;
                case CLASS:
                case NONE:
                case METHOD:
                    throw new UnexpectedCodePathException("Class and Method wrong emit path");
                default:
                    break;
            }
        }

        // A method reference bound to a special static emits only that binding through the current
        // variable visitor, located at the last name.
        if (reference == ReferenceType.METHOD && specialStatic != null) {
            VariableVisitor.Context context =
                    new VariableVisitor.Context(Iterables.getLast(names).getLoc());

            specialStatic.accept(emitter.getVariableVisitors().peek(), context);
            return;
        }

        int index = 0;
        boolean emitThrowNpe;
        if (shouldThrowNpe()) {
            emitThrowNpe = true;
        } else if (!variables.isEmpty()
                && isNoopDottedExpression()
                && variables.get(0).getType().getBasicType() == BasicType.SOBJECT) {
            // With no prefix and an SObject first variable, that variable is emitted before the
            // null check and index moves past it.
            emitVariable(emitter, index++);
            emitThrowNpe = true;
        } else {
            emitThrowNpe = false;
        }

        // Stores never get the check. Other references get it when a variable remains to be read
        // from the value, and loads get it even when none remain. For example, a prefix-less load
        // of one SObject variable leaves index 1 equal to size 1, yet LOAD still emits the check.
        if (reference != ReferenceType.STORE && emitThrowNpe) {
            if (variables.size() > index || reference == ReferenceType.LOAD) {
                emitThrowNpe(emitter);
            }
        }

        // Emits the variables not yet emitted, in order, from index.
        for (; index < variables.size(); index++) {
            emitVariable(emitter, index);
        }
    }

    private void emitDottedExpression(Emitter emitter) {
        dottedExpression.emit(emitter);
        // A peelable SObject prefix gets no safe-navigation test.
        if (isSafeNav && !shouldPeelSObject.isPeelable()) {
            emitter.emitSafeNavigationTestAndJump(this);
        }
    }

    private boolean isReferenceExpressionTypeNotImplicitlyVisible(
            SymbolResolver symbols, ValidationScope scope, TypeInfo type) {
        // The test-visible exemption depends on the last bound variable only.
        Visibility.ReferencedFromATestVisibleVariable referencedFromATestVisibleVariable =
                isLastVariableTestVisible(variables)
                        ? Visibility.ReferencedFromATestVisibleVariable.YES
                        : Visibility.ReferencedFromATestVisibleVariable.NO;

        // The caller rejects the reference when this returns true.
        return !Visibility.isTypeVisibleInImplicitReferenceForReferenceExpressions(
                symbols.getAccessEvaluator(),
                getDefiningType(),
                type,
                Visibility.ReferencedFromTestMethod.fromBoolean(scope.isTestMethod()),
                Visibility.CheckGenericTypeArguments.NO,
                referencedFromATestVisibleVariable);
    }

    private boolean isLastVariableTestVisible(List<Variable> variables) {
        return !variables.isEmpty() && Iterables.getLast(variables).getModifiers().has(AnnotationTypeInfos.TEST_VISIBLE);
    }

    private boolean shouldThrowNpe() {
        // A reference without a prefix never needs the check.
        return !isNoopDottedExpression()
                && (dottedExpression.getType().getBasicType() == BasicType.SOBJECT
                || shouldPeelSObject == ReferenceExpressionUtil.PeelType.NESTED_AGGREGATE
                || shouldPeelSObject == ReferenceExpressionUtil.PeelType.QUERY_RESULT_WITHOUT_SOQL);
    }

    @Override
    public Location getLoc() {
        // Spans from the first to the last name, so it assumes at least one name.
        return Locations.from(names.get(0).getLoc(), Iterables.getLast(names).getLoc());
    }

    private void emitThrowNpe(Emitter emitter) {
        Location loc;
        // Method references point at the method name; everything else points at the whole
        // expression.
        if (reference == ReferenceType.METHOD && !names.isEmpty()) {
            loc = Iterables.getLast(names).getLoc();
        } else {
            loc = expression.getLoc();
        }
        // The DUP lets IFNONNULL consume a copy and leave the value on the stack; a null value
        // falls through to THROW_NPE, a non-null one jumps past it.
        emitter.emit(loc, Opcodes.DUP);
        Label branch = new Label();
        emitter.emitJump(loc, Opcodes.IFNONNULL, branch);
        emitter.emit(loc, SystemEmitMethods.THROW_NPE);
        emitter.emit(branch);
    }

    private void emitVariable(Emitter emitter, int index) {
        // Contexts and variables share indexes, both filled in validate.
        VariableVisitor.Context context = contexts.get(index);
        Variable variable = variables.get(index);
        variable.accept(emitter.getVariableVisitors().peek(), context);
    }

    @Override
    public TypeInfo getType(Expression expression) {
        return getType();
    }

    @Override
    public Expression getDottedExpression() {
        return dottedExpression;
    }

    @Override
    public Expression getExpression() {
        return this;
    }

    @Override
    public List<Variable> getVariables() {
        return variables;
    }

    @Override
    public List<VariableVisitor.Context> getContexts() {
        return contexts;
    }

    @Override
    public List<Identifier> getNames() {
        return names;
    }

    @Override
    public IdentifierContext getContext() {
        return previousContext;
    }

    @Override
    public TypeInfo getFirstSObjectTypeInfo() {
        return firstSObjectTypeInfo;
    }

    private void setFirstSObjectTypeInfo(TypeInfo type) {
        // Only the first SObject type passed in is kept; later calls have no effect.
        if (firstSObjectTypeInfo == null && type.getBasicType() == BasicType.SOBJECT) {
            firstSObjectTypeInfo = type;
        }
    }

    @Override
    public Variable getSpecialStatic() {
        return specialStatic;
    }

    @Override
    public boolean shouldPeelSObject() {
        // Peeling is reported only for a bare prefix with no names.
        return names.isEmpty() && this.shouldPeelSObject.isPeelable();
    }

    @Override
    public int getStaticNumberOfNamesBound() {
        return staticNumberOfNamesBound;
    }

    /**
     * @return true if {@code dottedExpression} is not set.
     */
    public boolean isNoopDottedExpression() {
        return dottedExpression == NOOP;
    }

    @Override
    public boolean isSafeNav() {
        return isSafeNav;
    }
}
