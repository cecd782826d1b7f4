/*
 * Models a reference to the current object and serves as the base for the super form. Subclasses
 * override keyword and targetType. Validation uses these to reject use in a static context, to
 * report a missing target type, or otherwise to take the target type as the expression's type.
 * Emission loads local slot 0, which holds the current object.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/** "this": the current object. */
public class ThisVariableExpression extends Expression {
    private final Location loc;

    public ThisVariableExpression(AstNode definingNode, Expr.ThisVariableExpr x) {
        this(definingNode, x.loc);
    }

    ThisVariableExpression(AstNode definingNode, Location loc) {
        super(definingNode);
        this.loc = loc;
    }

    /** The keyword, and the type it stands for (null when there is none). */
    String keyword() {
        return "this";
    }

    TypeInfo targetType() {
        return getDefiningType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (symbols.staticContext().get()) {
            // The error key is built from the keyword: invalid.this.static.context for this, or
            // invalid.super.static.context for super.
            error(scope, "invalid." + keyword() + ".static.context");
        } else if (targetType() == null) {
            error(scope, "no.super.type", getDefiningType());
        } else {
            setType(targetType());
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
