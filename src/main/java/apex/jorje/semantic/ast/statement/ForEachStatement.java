/*
 * Builds a for-each loop from a single loop variable, a collection expression and a body block.
 * Traversal and validation handle the collection before pushing the body's scope, so the
 * collection cannot see the loop variable. The variable and the body are handled inside that
 * scope, which is popped in finally. checkTypes runs only when the collection and the variable
 * both validated. It checks their pairing and records in listCreator how the walked list is
 * produced.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

/**
 * "for (Type x : collection) body". The loop variable lives in the body's scope, which is opened
 * around the whole loop so that two loops in one block may reuse a name.
 */
public class ForEachStatement extends Statement {
    private final Location loc;
    private final VariableDeclarationStatements variable;
    private final Expression collection;
    private final BlockStatement body;
    /**
     * Mutable, unlike the other fields, because checkTypes may replace this default during
     * validation. It stays LIST when the check fails or neither special case applies.
     */
    private ListCreator listCreator = ListCreator.LIST;

    public ForEachStatement(AstNode definingNode, Stmnt.ForLoop loop, ForControl.EnhancedForControl x) {
        super(definingNode);
        this.loc = loop.loc;
        this.variable = VariableDeclarationStatements.single(this, x.type, x.name);
        this.collection = AstNodes.get().create(this, x.init);
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(loop.stmnt).build();
    }

    /** Where the walked list comes from; known after validation. */
    public ListCreator getListCreator() {
        return listCreator;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            collection.traverse(visitor, scope);
            scope.push(body);
            try {
                variable.traverse(visitor, scope);
                body.traverse(visitor, scope);
            } finally {
                scope.pop(body);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        collection.validate(symbols, scope);
        scope.push(body);
        try {
            variable.validate(symbols, scope);
            if (!scope.getErrors().isInvalid(collection) && !scope.getErrors().isInvalid(variable)) {
                checkTypes(scope);
            }
            // The body is validated even when the loop header failed, so errors inside the body
            // are still reported in the same pass.
            body.validate(symbols, scope);
        } finally {
            scope.pop(body);
        }
    }

    private void checkTypes(ValidationScope scope) {
        TypeInfo type = collection.getType();
        TypeInfo variableType = variable.getType();
        // Only a list or a set can be walked. A map or a single value stops here with
        // invalid.loop.type, and listCreator keeps its default.
        if (!CollectionTypeInfoUtil.isList(type) && !CollectionTypeInfoUtil.isSet(type)) {
            scope.getErrors().markInvalid(this, collection.getLoc(), I18nSupport.getLabel("invalid.loop.type", type));
            return;
        }
        TypeInfo elementType = CollectionTypeInfoUtil.getElementType(type);
        boolean isSoql = ExpressionUtil.isSoqlOrSosl(collection);
        // a query can also be walked in chunks: for (List<Account> chunk : [SELECT ...])
        // SObject rows may be walked as a concrete SObject type: for (Account a : Trigger.new)
        boolean fits = Distance.get().canAssign(getDefiningType(), elementType, variableType)
                || isSoql && TypeInfoEquivalence.isEquivalent(type, variableType)
                || elementType.getBasicType() == BasicType.SOBJECT && variableType.getBasicType() == BasicType.SOBJECT;
        // There are three ways to fit: the element type is assignable to the variable type; for a
        // query, the variable has the whole list type; or element and variable are both SObjects.
        // Outside a query, a non-SObject element that Distance cannot assign to the variable type
        // fails all three and gets illegal.loop.variable, which names the element type.
        if (!fits) {
            scope.getErrors().markInvalid(this, variable.getLoc(), I18nSupport.getLabel("illegal.loop.variable", elementType));
            return;
        }
        // A query takes precedence. Otherwise AGGREGATE_FIELD is chosen only when the collection
        // is a plain variable declared on an SObject type, that is, a field read from a record.
        if (isSoql) {
            listCreator = ListCreator.SOQL;
        } else if (collection instanceof VariableExpression
                && ((VariableExpression) collection).getVariable().getDefiningType().getBasicType() == BasicType.SOBJECT) {
            listCreator = ListCreator.AGGREGATE_FIELD;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Only the collection and the body are emitted. The loop variable node is walked and
        // validated but not emitted here.
        collection.emit(emitter);
        body.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
