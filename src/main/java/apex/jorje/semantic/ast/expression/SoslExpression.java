/*
 * Models an inline SOSL search. Binds are child nodes that traversal visits in order and
 * validation checks first. When they all pass, the expression is typed as a list of lists of
 * SObject, without inspecting the query text. Emission pushes the raw query string and then each
 * bind value, in source order.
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
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** "[FIND ... RETURNING ...]": one list of records per returned SObject type. */
public class SoslExpression extends Expression {
    private final Location loc;
    private final String query;
    private final List<Expression> binds;

    public SoslExpression(AstNode definingNode, Expr.SoslExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.query = x.rawQuery;
        this.binds = AstNodes.get().createExpressions(this, x.binds);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression bind : binds) {
                bind.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // When any bind fails validation, this node gets no type.
        if (validateChildren(symbols, scope, binds)) {
            TypeInfo rows = GenericTypeInfoFactory.create(TypeInfos.LIST, ImmutableList.of(TypeInfos.SOBJECT));
            // The RETURNING clause is not read here, so the type is always generic. For example,
            // FIND 'x' RETURNING Account, Contact still yields List<List<SObject>> rather than one
            // typed list per object.
            setType(GenericTypeInfoFactory.create(TypeInfos.LIST, ImmutableList.of(rows)));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.push(loc, query);
        for (Expression bind : binds) {
            bind.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
