/*
 * Models a constructor calling another constructor on the same object, and serves as the base for
 * the super(...) form. Validation checks the arguments, then looks for a constructor named <init>
 * on targetType that accepts the argument types, and stores the match in methodInfo. Emission
 * loads the current object from local slot 0, pushes each argument in order and invokes the stored
 * method. Emission therefore depends on validation having succeeded first.
 */
package apex.jorje.semantic.ast.expression;

import apex.common.base.Result;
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import org.objectweb.asm.Opcodes;

/** "this(args)": a constructor calling another constructor of its class. */
public class ThisMethodCallExpression extends Expression {
    private final Location loc;
    private final List<Expression> parameters;
    /**
     * Set only when validate finds a matching constructor; emit reads it.
     */
    private MethodInfo methodInfo;

    public ThisMethodCallExpression(AstNode definingNode, Expr.ThisMethodCallExpr x) {
        this(definingNode, x.loc, x.inputParameters);
    }

    ThisMethodCallExpression(AstNode definingNode, Location loc, List<Expr> inputParameters) {
        super(definingNode);
        this.loc = loc;
        this.parameters = AstNodes.get().createExpressions(this, inputParameters);
    }

    /** The class whose constructor is called; null when there is none. */
    TypeInfo targetType() {
        return getDefiningType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }

    /**
     * Shared with subclasses so their traverse overrides can pass in their own visit result.
     * Arguments are walked only when visit returned true.
     */
    protected <T extends Scope> void traverse(AstVisitor<T> visitor, T scope, boolean visit) {
        if (visit) {
            parameters.forEach(e -> e.traverse(visitor, scope));
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, parameters)) {
            return;
        }
        TypeInfo type = targetType();
        // A null target, such as super(...) in a class with no super type, is reported as
        // no.super.type.
        if (type == null) {
            error(scope, "no.super.type", getDefiningType());
            return;
        }
        // Argument types are kept in order; this(1, 'a') gives [Integer, String], which drives the
        // constructor lookup and the error text.
        List<TypeInfo> argumentTypes = ImmutableList.copyOf(Iterables.transform(parameters, Expression::getType));
        Result<MethodInfo> result =
                symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.OBJECT, type, "<init>", argumentTypes);
        // addIfError returns true when the lookup failed, recording an unknown.constructor error
        // with the type and parameter list. Only on success is the constructor kept and the call
        // typed void.
        if (!scope.getErrors().addIfError(this, result, StandardI18nSupplier.create("unknown.constructor",
                type.toString(), SignatureUtil.parameterTypesToString(argumentTypes)))) {
            methodInfo = result.get();
            setType(TypeInfos.VOID);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        parameters.forEach(e -> e.emit(emitter));
        emitter.emit(loc, methodInfo.getAsmMethod());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
