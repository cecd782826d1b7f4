/*
 * Holds the state and checks that the DML statement nodes share: a records expression and an
 * optional access-level variable, both built in the constructor with this node passed in.
 * Subclasses add only traverse, which calls traverseChildren between the visitor's visit and
 * visitEnd. Traversal, validation and emission all handle the records expression before the access
 * level. Validation reports a wrong records type only when both children validated cleanly.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

/**
 * What the DML statements share: the records written, an SObject or a list of them, and the
 * optional "as user|system" mode, read as AccessLevel.USER_MODE or AccessLevel.SYSTEM_MODE.
 */
abstract class DmlStatement extends Statement {
    private final Location loc;
    private final Expression expression;
    private final Optional<VariableExpression> accessLevel;

    DmlStatement(AstNode definingNode, Location loc, Expr expr, Optional<Identifier> runAsMode) {
        super(definingNode);
        this.loc = loc;
        this.expression = AstNodes.get().create(this, expr);
        this.accessLevel = DmlRunAsModeVariableUtil.getAccessLevelParameterVariable(this, runAsMode);
    }

    /** Walks the children between the visitor's visit and visitEnd of the concrete node. */
    protected <T extends Scope> void traverseChildren(AstVisitor<T> visitor, T scope) {
        expression.traverse(visitor, scope);
        accessLevel.ifPresent(e -> e.traverse(visitor, scope));
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Both children are validated before either is inspected, so an error in the access-level
        // variable is still reported when the records expression has already failed.
        expression.validate(symbols, scope);
        accessLevel.ifPresent(e -> e.validate(symbols, scope));
        // && binds tighter than ||, so this reads: records invalid, or an access level that is
        // present and invalid. A failed child already carries its own message, so this node is
        // marked invalid with no new message and the type check below is skipped.
        if (scope.getErrors().isInvalid(expression) || accessLevel.isPresent() && scope.getErrors().isInvalid(accessLevel.get())) {
            scope.getErrors().markInvalid(this);
        } else if (!isRecords(expression.getType())) {
            scope.getErrors().markInvalid(this, expression.getLoc(), I18nSupport.getLabel("invalid.dml.type", expression.getType()));
        }
    }

    /** An SObject, or a list of SObjects. */
    protected static boolean isRecords(TypeInfo type) {
        // && binds tighter than ||: the type passes when its basic type is SOBJECT, or when it is
        // a list whose element type's basic type is SOBJECT. A set of SObjects fails, because only
        // lists are accepted for the collection case, and it then gets invalid.dml.type.
        return type.getBasicType() == BasicType.SOBJECT
                || CollectionTypeInfoUtil.isList(type)
                && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    @Override
    public void emit(Emitter emitter) {
        // Emission keeps the same order as traversal and validation: the records first, then the
        // access level when present.
        expression.emit(emitter);
        accessLevel.ifPresent(e -> e.emit(emitter));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
