/*
 * Types and walks an indexed read of a list element. Construction builds the list and index child
 * nodes from the parsed expression. Traversal hands the visitor's decision to a protected helper,
 * which the store subclass reuses. Validation checks both children, then requires a list type and
 * an Integer index, and takes the element type as its own. Emit writes the list, then the index.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

/** "list[index]" read as a value. */
public class ArrayLoadExpression extends Expression {
    private final Location loc;
    private final Expression list;
    private final Expression index;

    public ArrayLoadExpression(AstNode definingNode, Expr.ArrayExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.list = AstNodes.get().create(this, x.expr);
        this.index = AstNodes.get().create(this, x.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        traverse(visitor, scope, visitor.visit(this, scope));
        visitor.visitEnd(this, scope);
    }

    /**
     * Walks the list before the index, and only when visit is true; a subclass passes the result
     * of its own visit call, so the visitor sees it under its own type.
     */
    protected <T extends Scope> void traverse(AstVisitor<T> visitor, T scope, boolean visit) {
        if (visit) {
            list.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // If either child failed, validateChildren has already marked this node invalid, so no
        // further message is added.
        if (!validateChildren(symbols, scope, ImmutableList.of(list, index))) {
            return;
        }
        if (!CollectionTypeInfoUtil.isList(list.getType())) {
            error(scope, "invalid.list.type", list.getType());
            return;
        }
        // The message goes on the index node, and this node is marked invalid without one, so the
        // error points at the index; for a List<String> indexed by a Long this fails, while an
        // Integer index leads to type String below.
        if (index.getType().getBasicType() != BasicType.INTEGER) {
            scope.getErrors().markInvalid(index, I18nSupport.getLabel("invalid.list.index.type", index.getType()));
            scope.getErrors().markInvalid(this);
            return;
        }
        setType(CollectionTypeInfoUtil.getElementType(list.getType()));
    }

    @Override
    public void emit(Emitter emitter) {
        list.emit(emitter);
        index.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
