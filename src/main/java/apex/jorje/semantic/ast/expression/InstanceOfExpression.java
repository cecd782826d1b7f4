/*
 * Builds, checks and emits a test of whether one expression's value is an instance of a named
 * type. The constructor turns the operand into a child node and keeps the type reference
 * unresolved. validate checks the operand first, then resolves the type against the defining type
 * into testedType, and only then sets the result type to Boolean. emit depends on that order: it
 * pushes the operand and emits INSTANCEOF against testedType, so it must run only after a
 * successful validate.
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
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

/** "expr instanceof Type". */
public class InstanceOfExpression extends Expression {
    private final Location loc;
    private final Expression expression;
    private final TypeRef typeRef;
    /**
     * Set by validate; it stays null if the operand fails, and it may hold an unresolved type if
     * the lookup fails.
     */
    private TypeInfo testedType;

    public InstanceOfExpression(AstNode definingNode, Expr.InstanceOf x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodes.get().create(this, x.expr);
        this.typeRef = x.type;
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
        // An invalid operand stops validation here, so the type is never looked up and this node
        // gets no type.
        if (!validateChildren(symbols, scope, ImmutableList.of(expression))) {
            return;
        }
        testedType = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!testedType.isResolved()) {
            // The type name did not resolve: record the reasons on this node and leave it without
            // a type.
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(testedType));
            return;
        }
        setType(TypeInfos.BOOLEAN);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // INSTANCEOF pops the operand's reference and pushes an int result of 1 or 0.
        emitter.emitType(loc, Opcodes.INSTANCEOF, testedType);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
