/*
 * Models a variable reference, possibly dotted such as a.b.c, where the last identifier is the
 * variable and the names before it plus any dotted expression form a ReferenceContext. A private
 * Type strategy, Load or Store, supplies the validation and emission visitors and the extra
 * context flags. validate must run before emit, because it resolves the Variable, sets the
 * expression type and builds the VariableVisitor.Context that emit later passes to the visitors.
 * During emit a load visitor may be pushed on the emitter's shared visitor stack, and Load's emit
 * visitor reads that same instance back.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

public class VariableExpression extends Expression implements ShortCircuitable {
    private final ReferenceContext reference;
    private final Identifier name;
    private final Type type;
    private final boolean initialStore;

    /**
     * Both are assigned only in validate and stay null when validation exits early; emit
     * dereferences variable, so it needs a successful validate first.
     */
    private VariableVisitor.Context context;
    private Variable variable;
    private final LazyLabel shortCircuitLabel;

    private VariableExpression(AstNode definingNode, Expr.VariableExpr expr, Type type, boolean initialStore) {
        super(definingNode);
        this.type = type;
        this.initialStore = initialStore;
        // For names [a, b, c] the variable is c and the reference is built from the dotted
        // expression plus [a, b].
        name = Iterables.getLast(expr.names);
        reference = ReferenceExpression.create(
                this,
                type.getReferenceType(),
                expr.dottedExpr,
                expr.isSafeNav,
                MoreLists.removeLast(expr.names),
                name
        );
        shortCircuitLabel = new LazyLabel();
    }

    /**
     * Whether this is an initial store is decided from the defining node; only the Store strategy
     * copies that flag into the context.
     */
    public static VariableExpression createStore(AstNode definingNode, Expr.VariableExpr expr) {
        return new VariableExpression(definingNode, expr, Store.INSTANCE, ExpressionUtil.isInitialStore(definingNode));
    }

    public static VariableExpression createLoad(AstNode definingNode, Expr.VariableExpr expr) {
        return new VariableExpression(definingNode, expr, Load.INSTANCE, false);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // visit decides whether to descend into the reference expression, while visitEnd runs
        // either way.
        if (visitor.visit(this, scope)) {
            reference.getExpression().traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        reference.getExpression().validate(symbols, scope);
        // An invalid prefix gives no sound context or type to resolve the last name against, so
        // the failure is copied to this node and nothing else is checked.
        if (scope.getErrors().isInvalid(reference.getExpression())) {
            scope.getErrors().markInvalid(this);
            return; // Early exit for invalid dotted expressions
        }
        // A special static carried by the reference wins over a normal lookup, which uses the
        // defining type, the load or store kind, and the prefix's context and type.
        variable = reference.getSpecialStatic() != null ?
                reference.getSpecialStatic() :
                symbols.lookupVariableInfo(
                        getDefiningType(),
                        type.getReferenceType(),
                        reference.getContext(),
                        reference.getType(this),
                        name
                );


        if (variable == null) {
            scope.getErrors().markInvalid(
                    this,
                    VariableErrorMessageOverride.get(
                            symbols,
                            getDefiningType(),
                            reference.getType(this),
                            name.getValue()
                    )
            );
            return; // Early exit for unresolved variables
        }

        // Further visibility checks only performed if type info is resolved
        if (variable.getType().isResolved()) {
            scope.getErrors().addIfError(this, getLoc(), VisibleApiVersionUtil.checkApiVisible(
                    symbols.getAccessEvaluator(),
                    getDefiningType(),
                    variable.getName(),
                    variable.getModifiers(),
                    variable.getMemberType()
            ));
        }

        // The expression takes the variable's type even when the visibility check above added an
        // error, since that check does not return early.
        setType(variable.getType());

        // The context tells the visitors about the prefix chain; isLast marks this name as the end
        // of that chain.
        context = new VariableVisitor.Context(name.getLoc());
        context.previous = reference.getContext();
        context.firstSObjectTypeInfo = reference.getFirstSObjectTypeInfo();
        context.isLast = true;
        context.shouldPeelSObject = reference.shouldPeelSObject();
        context.shouldPeelWithSafeNavigation = reference.isSafeNav();
        context.definingExpression = this;

        // Load sets emitLast and Store copies initialStore; both record the reference type.
        type.additionalContextSetup(this, context);

        VariableVisitor<?, VariableVisitor.Context> visitor = type.createValidateVisitor(symbols, scope, this);
        // The validate visitor runs before the assignability check below, so a store can collect
        // errors from both.
        variable.accept(visitor, context);

        if (type.getReferenceType() == ReferenceType.STORE
            && (ExpressionUtil.isSoqlOrSosl(reference.getDottedExpression())
                || !ExpressionUtil.isAssignableExpression(reference.getDottedExpression()))) {
            // You can't set a soql expression, or
            // an expression that is not assignable
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        boolean shouldPopVisitor = false;

        try {
            // Every load pushes a load visitor, and so does a store whose reference holds
            // variables; it is on the stack while the reference expression emits.
            if (!reference.getVariables().isEmpty() || type.getReferenceType() == ReferenceType.LOAD) {
                emitter.getVariableVisitors().push(new VariableEmitLoadVisitor(this, emitter));
                shouldPopVisitor = true;
            }

            // Emitting the reference expression before visiting the variable keeps the prefix's
            // code ahead of the final name's load or store.
            reference.getExpression().emit(emitter);
            VariableVisitor<?, VariableVisitor.Context> visitor =
                type.createEmitVisitor(emitter, this);
            variable.accept(visitor, context);

            // The short-circuit label is placed after the variable's code, so jumps to it skip the
            // whole access.
            shortCircuitLabel.emit(emitter);
        } finally {
            // Popping only what this call pushed keeps the shared visitor stack balanced, also
            // when emission throws.
            if (shouldPopVisitor) {
                emitter.getVariableVisitors().pop();
            }
        }

    }

    @Override
    public Location getLoc() {
        // Locations point at the final identifier rather than at the start of the dotted
        // expression.
        return name.getLoc();
    }

    public Variable getVariable() {
        return variable;
    }

    public VariableVisitor.Context getContext() {
        return context;
    }

    public ReferenceContext getReferenceContext() {
        return reference;
    }

    public Identifier getIdentifier() {
        return name;
    }

    public ReferenceType getReferenceType() {
        return type.getReferenceType();
    }

    @Override
    public LazyLabel getShortCircuitLabel() {
        return shortCircuitLabel;
    }

    /**
     * Separates load from store behaviour so validate and emit can stay the same for both kinds.
     */
    private interface Type {
        VariableVisitor<?, VariableVisitor.Context> createValidateVisitor(
                SymbolResolver symbols, ValidationScope scope, VariableExpression node
        );

        VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(Emitter emitter, VariableExpression node);

        void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context);

        ReferenceType getReferenceType();
    }

    private static class Load implements Type {
        private static final Load INSTANCE = new Load();

        @Override
        public VariableVisitor<Boolean, VariableVisitor.Context> createValidateVisitor(SymbolResolver symbols,
                                                                                       ValidationScope scope,
                                                                                       VariableExpression node) {
            return VariableValidateLoadVisitor.create(symbols, scope, node);
        }

        @Override
        public VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(Emitter emitter, VariableExpression node) {
            // Reuses the stack top, which emit always pushes just before for a load, instead of
            // building a new visitor.
            return emitter.getVariableVisitors().peek();
        }

        @Override
        public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
            context.emitLast = true;
            context.referenceType = getReferenceType();
        }

        @Override
        public ReferenceType getReferenceType() {
            return ReferenceType.LOAD;
        }
    }

    private static class Store implements Type {
        private static final Store INSTANCE = new Store();

        @Override
        public VariableVisitor<Boolean, VariableVisitor.Context> createValidateVisitor(
                SymbolResolver symbols, ValidationScope scope, VariableExpression node
        ) {
            return VariableValidateStoreVisitor.create(symbols, scope, node);
        }

        @Override
        public VariableVisitor<?, VariableVisitor.Context> createEmitVisitor(Emitter emitter, VariableExpression node) {
            // Stores get a fresh visitor on each emit, unlike loads, which share the one that emit
            // pushed.
            return new VariableEmitStoreVisitor(node, emitter);
        }

        @Override
        public void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context) {
            // Reads the flag fixed in createStore; Load ignores it.
            context.isInitialStore = expression.initialStore;
            context.referenceType = getReferenceType();
        }

        @Override
        public ReferenceType getReferenceType() {
            return ReferenceType.STORE;
        }
    }
}
