/*
 * Shared base for creating lists, sets and maps. The constructor turns the contents into child
 * nodes. validate checks them, resolves each type argument, compares the count with the root type,
 * builds the generic type, and then calls checkContents, which subclasses may replace. Literal
 * forms keep the element-by-element default, while init forms replace it with checkInit and the
 * isCollectionOf or isSObjectList helpers. emit creates the collection and adds each content value
 * in turn.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.objectweb.asm.Opcodes;

/**
 * What the "new List/Set/Map" creators share: the collection type built from its type arguments,
 * and the contents: the literal values (a map's keys and values alternating) or the initializer.
 */
public abstract class NewCollectionExpression extends Expression {
    private final Location loc;
    /**
     * The bare List, Set or Map type supplied by the subclass; its count of type arguments is how
     * many the source must give.
     */
    private final TypeInfo rootType;
    private final List<TypeRef> typeArguments;
    /**
     * For literals, the values in source order; for init forms, either nothing or one initializer
     * expression.
     */
    protected final List<Expression> contents;

    NewCollectionExpression(AstNode definingNode, Expr.NewExpr expr, TypeInfo rootType, List<TypeRef> typeArguments,
            List<Expr> contents) {
        super(definingNode);
        this.loc = expr.loc;
        this.rootType = rootType;
        this.typeArguments = typeArguments;
        this.contents = AstNodes.get().createExpressions(this, contents);
    }

    /**
     * Subclasses pass in visitor.visit's result, so children are walked only when the visitor
     * accepted this node; visitEnd stays with the caller.
     */
    protected <T extends Scope> void traverse(AstVisitor<T> visitor, T scope, boolean visit) {
        if (visit) {
            contents.forEach(e -> e.traverse(visitor, scope));
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, contents)) {
            return;
        }
        // Resolution stops at the first unresolved argument and reports only that argument's
        // errors.
        List<TypeInfo> arguments = new ArrayList<>();
        for (TypeRef typeRef : typeArguments) {
            TypeInfo argument = symbols.lookupTypeInfo(getDefiningType(), typeRef);
            if (!argument.isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(argument));
                return;
            }
            arguments.add(argument);
        }
        // Example: new Map<String>() gives one argument against Map's two, so the count error
        // names the map type and 2.
        if (arguments.size() != rootType.getTypeArguments().size()) {
            error(scope, "invalid.parameterized.type.count", rootType, rootType.getTypeArguments().size());
            return;
        }
        TypeInfo type = GenericTypeInfoFactory.create(rootType, arguments);
        if (checkContents(type, arguments, scope)) {
            setType(type);
        }
    }

    /** Literal contents: each value fits its type argument (a map's keys and values alternate). */
    protected boolean checkContents(TypeInfo type, List<TypeInfo> arguments, ValidationScope scope) {
        for (int i = 0; i < contents.size(); i++) {
            Expression value = contents.get(i);
            // Arguments repeat by index. For a map, i=0 checks against K, i=1 against V and i=2
            // against K again; a list has one argument, so every value checks against it.
            TypeInfo to = arguments.get(i % arguments.size());
            if (!canAssign(value.getType(), to)) {
                // The misfit value gets the assignment message and this node is marked as well;
                // checking stops at the first misfit.
                scope.getErrors().markInvalid(value, I18nSupport.getLabel("illegal.assignment", value.getType(), to));
                scope.getErrors().markInvalid(this);
                return false;
            }
        }
        return true;
    }

    /** Checks an initializer: absent, or accepted by the given test; else reports it. */
    protected boolean checkInit(TypeInfo type, ValidationScope scope, BooleanSupplier accepted) {
        // A missing initializer always passes, and accepted is only evaluated when one exists, so
        // the helpers it calls can read contents.get(0).
        if (contents.isEmpty() || accepted.getAsBoolean()) {
            return true;
        }
        error(scope, "invalid.collection.init", type, contents.get(0).getType());
        return false;
    }

    /** True for the initializer of a list or set of element: a list or set of a fitting type. */
    protected boolean isCollectionOf(TypeInfo element) {
        // Precondition: contents holds exactly the initializer; checkInit runs this test only when
        // contents is not empty.
        TypeInfo from = contents.get(0).getType();
        return (CollectionTypeInfoUtil.isList(from) || CollectionTypeInfoUtil.isSet(from))
                && canAssign(CollectionTypeInfoUtil.getElementType(from), element);
    }

    /**
     * True when the initializer is a list whose element type is an SObject type; the map init form
     * uses it.
     */
    protected boolean isSObjectList() {
        TypeInfo from = contents.get(0).getType();
        return CollectionTypeInfoUtil.isList(from)
                && CollectionTypeInfoUtil.getElementType(from).getBasicType() == BasicType.SOBJECT;
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW, DUP and the constructor call leave one reference to the new collection on the
        // stack.
        emitter.emitType(loc, Opcodes.NEW, getType());
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectEmitMethods.constructor(getType()));
        for (Expression value : contents) {
            // Each value is added through a duplicated reference, and the add call returns
            // nothing, so the collection is still on top after the loop.
            emitter.emit(loc, Opcodes.DUP);
            value.emit(emitter);
            emitter.emit(loc, ListEmitMethods.addNoReturn(getType()));
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
