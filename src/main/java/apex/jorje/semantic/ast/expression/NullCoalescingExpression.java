/*
 * Implements `left ?? right`, whose result type is the common type that getTernaryType finds for
 * both sides. The emitted code evaluates left once and keeps that value if it is non-null. For a
 * peelable field path, the value must also pass a nullish check. Otherwise the left value is
 * discarded, and right is evaluated and converted.
 */
package apex.jorje.semantic.ast.expression;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;

public class NullCoalescingExpression extends Expression {
    private final Location loc;
    private final Expression leftExpression;
    private final Expression rightExpression;

    public NullCoalescingExpression(AstNode definingNode, Expr.NullCoalescingExpr x) {
        super(definingNode);
        this.loc = Locations.from(x);
        this.leftExpression = AstNodes.get().create(this, x.left);
        this.rightExpression = AstNodes.get().create(this, x.right);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            leftExpression.traverse(visitor, scope);
            rightExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        leftExpression.validate(symbols, scope);
        rightExpression.validate(symbols, scope);

        // If either side is invalid, this node is marked invalid with no message of its own.
        if (scope.getErrors().isInvalid(leftExpression, rightExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo commonType = getTernaryType(leftExpression.getType(), rightExpression.getType());

        // A null common type means the two sides are incompatible, and the node is left without a
        // type.
        if (commonType == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("incompatible.nullcoalescing.expression.types",
                    leftExpression.getType(), rightExpression.getType()));
        } else {
            setType(commonType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Label exitLabel = new Label();
        Label leftNullLabel = new Label();

        // Only field-path references that can be peeled need the extra nullish test.
        boolean isLeftPeelable = ReferenceExpressionUtil.fieldPathPeelType(leftExpression) != ReferenceExpressionUtil.PeelType.NONE;

        leftExpression.emit(emitter);
        // The stack is now [v, v]; the following IFNULL consumes one copy and leaves the other.
        emitter.emit(Locations.NONE, DUP);
        if (isLeftPeelable) {
            // for peelable expressions, null check and nullish check are necessary
            emitter.emitJump(Locations.NONE, IFNULL, leftNullLabel);
            // On the non-null path the stack is [v]; a copy goes to IS_NULLISH_FOR_NCO, and the
            // IFNULL below tests that call's result.
            emitter.emit(Locations.NONE, DUP);
            emitter.emit(loc, ListEmitMethods.IS_NULLISH_FOR_NCO);
        }
        // for non-peelable expressions, we skip above branch and move right to Null check
        emitter.emitJump(Locations.NONE, IFNULL, leftNullLabel);
        // The surviving left value is converted to the common type before control skips the right
        // side.
        TypeConversion.emit(loc, emitter, leftExpression.getType(), getType());
        emitter.emitJump(loc, GOTO, exitLabel);
        emitter.emit(leftNullLabel);
        // Drops the leftover left value so both branches meet at exitLabel with exactly one value
        // of the common type.
        emitter.emit(loc, POP);
        rightExpression.emit(emitter);
        TypeConversion.emit(loc, emitter, rightExpression.getType(), getType());
        emitter.emit(exitLabel);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
