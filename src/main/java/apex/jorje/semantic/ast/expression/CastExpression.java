/*
 * Types and walks an explicit cast. The operand is validated first. The target type is then
 * resolved from the type reference relative to the defining type, and an unresolved name is
 * reported with the resolver's own errors. The cast is accepted when either type is assignable to
 * the other, and the node takes the target type. Emit writes only the operand.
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
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;

import com.google.common.collect.ImmutableList;

/** "(Type) expr": allowed when one type can be assigned to the other. */
public class CastExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    private final Expression expression;

    public CastExpression(AstNode definingNode, Expr.CastExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.typeRef = x.type;
        this.expression = AstNodes.get().create(this, x.expr);
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, ImmutableList.of(expression))) {
            return;
        }
        // Reached only when the operand is valid, so an invalid operand stops validation before
        // any lookup.
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            // An unresolved type carries its own errors, which are attached to this node in place
            // of a single label.
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        TypeInfo from = expression.getType();
        // A cast is rejected only when neither type can be assigned to the other; either check
        // passing is enough.
        if (!canAssign(from, type) && !canAssign(type, from)) {
            error(scope, "incompatible.cast.types", from, type);
            return;
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
