/*
 * Types and emits a reference to a type used as a value. It has no child expressions, so traversal
 * only visits and ends. Validation resolves the type reference against the defining type, keeps
 * the result in referencedType and gives the node the TYPE type. Emit pushes the referenced type's
 * bytecode name as a constant.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;

/** "Type.class": a value standing for the type. */
public class ClassRefExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    /**
     * Set by validate and read by emit, so emit needs validate to have run first; it holds the
     * looked-up type even when that type is unresolved.
     */
    private TypeInfo referencedType;

    public ClassRefExpression(AstNode definingNode, Expr.ClassRefExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.typeRef = x.type;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        referencedType = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!referencedType.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(referencedType));
            return;
        }
        setType(TypeInfos.TYPE);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.push(loc, referencedType.getBytecodeName());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
