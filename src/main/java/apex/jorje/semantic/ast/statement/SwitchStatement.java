/*
 * Builds and checks the semantic node for an Apex switch statement from its parsed form. The
 * constructor turns each parsed when block into a When that holds its value cases, its type
 * variable, or neither, and wraps each branch body in a BlockStatement owned by this switch.
 * traverse, validate and emit all handle the switched expression first and then the branches in
 * source order. traverse and validate push each branch block onto the scope before its type
 * variable and body, so that variable is declared inside that branch, and a finally pops the block
 * even when a step throws. validate first rejects a switch value of a disallowed type, then checks
 * each case's type against it and rejects repeated values.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.WhenBlock;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * "switch on value { when a, b {...} when Type name {...} when else {...} }". Allowed values are
 * Integer, Long, String, Id, enums and SObjects; a type branch declares its variable in its block.
 */
public class SwitchStatement extends Statement {
    /**
     * Basic types accepted as switch values; validate lets enums through separately by their unit
     * type, not through this set.
     */
    private static final Set<BasicType> SWITCH_TYPES =
            EnumSet.of(BasicType.INTEGER, BasicType.LONG, BasicType.STRING, BasicType.ID, BasicType.SOBJECT);

    private final Location loc;
    private final Expression expression;
    /**
     * Branches in source order, built once by the constructor as an immutable list.
     */
    private final List<When> whens;

    /** One when branch: its values, or the variable of a type branch, or neither for "else". */
    private static final class When {
        /**
         * Empty for type and else branches; only the value arm of the constructor fills it.
         */
        private final List<WhenCase> cases;
        /**
         * Non-null only for a type branch, where it holds a single local with no initializer.
         */
        private final VariableDeclarationStatements variable;
        private final BlockStatement block;

        private When(List<WhenCase> cases, VariableDeclarationStatements variable, BlockStatement block) {
            this.cases = cases;
            this.variable = variable;
            this.block = block;
        }
    }

    public SwitchStatement(AstNode definingNode, Stmnt.SwitchStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodes.get().create(this, x.expr);
        ImmutableList.Builder<When> whens = ImmutableList.builder();
        boolean hasElse = false;
        for (WhenBlock whenBlock : x.whenBlocks) {
            // Dispatches on the kind of parsed branch; each arm wraps its body in a new
            // BlockStatement whose defining node is this switch.
            When when = whenBlock.match(new WhenBlock.MatchBlock<When>() {
                @Override
                public When _case(WhenBlock.TypeWhen w) {
                    // A type branch such as "when Account a" becomes the declaration "Account a"
                    // with no initializer, through VariableDeclarationStatements.single.
                    return new When(ImmutableList.of(), VariableDeclarationStatements.single(SwitchStatement.this, w.typeRef, w.name),
                            block(w.stmnt));
                }

                @Override
                public When _case(WhenBlock.ValueWhen w) {
                    // Each parsed value becomes a WhenCase through WhenCases.create, with this
                    // switch as its defining node.
                    return new When(AstNodes.filterNullTransform(w.whenCases, c -> WhenCases.create(SwitchStatement.this, c)),
                            null, block(w.stmnt));
                }

                @Override
                public When _case(WhenBlock.ElseWhen w) {
                    return new When(ImmutableList.of(), null, block(w.stmnt));
                }
            });
            // A branch counts as else when it has neither cases nor a variable, which is how the
            // else arm builds it.
            hasElse |= when.cases.isEmpty() && when.variable == null;
            whens.add(when);
        }
        this.whens = whens.build();
        // Returnability needs both an else branch and a returnable block in every branch. For
        // example, three value branches that each end in return plus an else ending in return make
        // the switch returnable, but the same three branches with no else do not.
        if (hasElse && this.whens.stream().allMatch(w -> w.block.isReturnable())) {
            setReturnable();
        }
    }

    /**
     * Gives every branch body this switch as its defining node.
     */
    private BlockStatement block(Stmnt stmnt) {
        return BlockStatement.builder().setDefiningNode(this).setStmnt(stmnt).build();
    }

    /** The type of the value switched on, once validated. */
    public TypeInfo getExpressionType() {
        // Reads the type from the expression, so it only has a meaning once validate has processed
        // that expression.
        return expression.getType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are walked only when the visitor asks for them; visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            for (When when : whens) {
                // Cases are walked before the branch block is pushed, so they see the enclosing
                // scope rather than the branch's.
                for (WhenCase whenCase : when.cases) {
                    whenCase.traverse(visitor, scope);
                }
                // Pushing the block before the variable keeps a type branch's local inside that
                // branch. The finally keeps push and pop paired if a visitor throws.
                scope.push(when.block);
                try {
                    if (when.variable != null) {
                        when.variable.traverse(visitor, scope);
                    }
                    when.block.traverse(visitor, scope);
                } finally {
                    scope.pop(when.block);
                }
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // If the switched expression fails, the whole switch is marked invalid and no branch is
        // checked, so errors inside branch bodies go unreported in that case.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = expression.getType();
        // Accepts the value when its basic type is in SWITCH_TYPES or its unit type is ENUM. Any
        // other type marks the switch invalid at the expression's location and stops the check.
        if (!SWITCH_TYPES.contains(type.getBasicType()) && type.getUnitType() != UnitType.ENUM) {
            scope.getErrors().markInvalid(this, expression.getLoc(), I18nSupport.getLabel("invalid.switch.type", type));
            return;
        }
        // Collects the string form of every case value across all branches, so a value repeated in
        // two different branches is caught as well.
        Set<Object> values = new HashSet<>();
        for (When when : whens) {
            for (WhenCase whenCase : when.cases) {
                validateCase(symbols, scope, whenCase, type, values);
            }
            scope.push(when.block);
            try {
                if (when.variable != null) {
                    validateTypeWhen(symbols, scope, when.variable, type);
                }
                when.block.validate(symbols, scope);
            } finally {
                scope.pop(when.block);
            }
        }
    }

    private void validateCase(SymbolResolver symbols, ValidationScope scope, WhenCase whenCase, TypeInfo type,
            Set<Object> values) {
        whenCase.validate(symbols, scope);
        if (scope.getErrors().isInvalid(whenCase)) {
            return;
        }
        // Checks that a case's type can be assigned to the switch value's type, judged from the
        // defining type; a case that is already invalid was skipped above.
        if (!Distance.get().canAssign(getDefiningType(), whenCase.getType(), type)) {
            scope.getErrors().markInvalid(whenCase, I18nSupport.getLabel("invalid.when.type", whenCase.getType(), type));
        } else if (!values.add(String.valueOf(whenCase.getValue()))) {
            scope.getErrors().markInvalid(whenCase, I18nSupport.getLabel("duplicate.when.value", whenCase.getValue()));
        }
    }

    private void validateTypeWhen(SymbolResolver symbols, ValidationScope scope, VariableDeclarationStatements variable,
            TypeInfo type) {
        variable.validate(symbols, scope);
        // A type branch passes only when both the switch value and the variable's type are SObject
        // types. Switching on a String with "when Account a" marks the variable invalid; a
        // variable that already failed its own validate gets no second error.
        if (!scope.getErrors().isInvalid(variable)
                && (type.getBasicType() != BasicType.SOBJECT || variable.getType().getBasicType() != BasicType.SOBJECT)) {
            scope.getErrors().markInvalid(variable, I18nSupport.getLabel("invalid.when.type", variable.getType(), type));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Emits the expression, then each branch's cases followed by its block; the type variable
        // is not emitted on its own here.
        expression.emit(emitter);
        for (When when : whens) {
            for (WhenCase whenCase : when.cases) {
                whenCase.emit(emitter);
            }
            when.block.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
