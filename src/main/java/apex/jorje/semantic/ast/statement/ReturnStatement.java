/*
 * Represents a return with an optional value. It marks itself returnable on construction, which
 * lets the enclosing blocks and branches become returnable. Validation checks the value expression
 * first, then compares it with the return type of the method that the validation scope reports.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Optional;

/** "return;" or "return value;", checked against the return type of the enclosing method. */
public class ReturnStatement extends Statement {
    private final Location loc;
    private final Optional<Expression> expression;

    public ReturnStatement(AstNode definingNode, Stmnt.ReturnStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = x.expr.map(expr -> AstNodes.get().create(this, expr));
        setReturnable();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.ifPresent(e -> e.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (expression.isPresent()) {
            expression.get().validate(symbols, scope);
            // An invalid value stops validation here: the node is marked invalid with no message
            // and no return-type comparison is made.
            if (scope.getErrors().isInvalid(expression.get())) {
                scope.getErrors().markInvalid(this);
                return;
            }
        }
        MethodInfo method = scope.getMethod();
        // outside methods (anonymous blocks, triggers) a bare return ends the block
        TypeInfo returnType = method == null ? null : method.getReturnType();
        // A missing method or a null return type counts as void, so in that case only a bare
        // return passes.
        boolean isVoid = returnType == null || returnType.getBasicType() == BasicType.VOID;
        // There are three outcomes. A value in a void context gives invalid.void.return. No value
        // in a non-void method gives missing.return.value, naming the type; for example, "return;"
        // in a method returning Integer. A value that Distance cannot assign to the return type
        // gives illegal.conversion.
        if (isVoid && expression.isPresent()) {
            error(scope, "invalid.void.return");
        } else if (!isVoid && !expression.isPresent()) {
            error(scope, "missing.return.value", returnType);
        } else if (!isVoid && !Distance.get().canAssign(getDefiningType(), expression.get().getType(), returnType)) {
            error(scope, "illegal.conversion", expression.get().getType(), returnType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // A bare return emits nothing here.
        expression.ifPresent(e -> e.emit(emitter));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
