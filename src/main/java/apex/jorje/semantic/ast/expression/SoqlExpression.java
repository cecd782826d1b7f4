/*
 * Models an inline SOQL query. The raw query text is kept as written, and the bind expressions
 * become child nodes that traversal visits and validation checks first. Validation then resolves
 * the FROM object through the symbol provider and types the expression as a list of that SObject,
 * or as Integer for a count query. Emission pushes the raw query string followed by each bind
 * value in source order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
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
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.regex.Pattern;

/** "[SELECT ... FROM Object ...]": the rows of the queried SObject, as a list. */
public class SoqlExpression extends Expression {
    /**
     * Matched with lookingAt, so it only needs to match at the start of the query, ignoring case.
     * "SELECT COUNT() FROM Account" matches. "SELECT COUNT(Id) FROM Account" does not, because the
     * parentheses may hold only whitespace.
     */
    private static final Pattern COUNT = Pattern.compile("\\s*select\\s+count\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);

    private final Location loc;
    private final String query;
    private final Identifier objectName;
    private final List<Expression> binds;

    public SoqlExpression(AstNode definingNode, Expr.SoqlExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.query = x.rawQuery;
        this.objectName = x.objectName;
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
        if (!validateChildren(symbols, scope, binds)) {
            return;
        }
        // A missing object name skips the lookup and is handled the same way as an unknown SObject
        // type.
        TypeInfo sObjectType = objectName == null ? null
                : symbols.getSymbolProvider().getSObjectType(getDefiningType(), objectName.getValue());
        if (sObjectType == null) {
            // The error points at the object name when there is one and otherwise at the whole
            // query.
            scope.getErrors().markInvalid(this, objectName == null ? loc : objectName.getLoc(),
                    I18nSupport.getLabel("invalid.sobject.type", objectName == null ? "" : objectName.getValue()));
            return;
        }
        // "SELECT COUNT() FROM ..." counts the rows instead of returning them
        setType(COUNT.matcher(query).lookingAt() ? TypeInfos.INTEGER
                : GenericTypeInfoFactory.create(TypeInfos.LIST, ImmutableList.of(sObjectType)));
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
