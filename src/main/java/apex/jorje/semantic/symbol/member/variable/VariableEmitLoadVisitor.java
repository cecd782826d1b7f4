/*
 * Emits the bytecode that pushes a variable's value onto the operand stack, choosing the
 * instruction sequence through visitor dispatch on the variable kind: local slots, static or
 * instance fields, property getters (possibly through a proxy method), trigger-instance fields and
 * properties, SObject field lookups, and dynamic fields through their own load emitter. Each
 * visitor instance serves one expression and collects null-check labels across a chain: an
 * intermediate SObject field with emitLast set records a label, and the final field binds all
 * recorded labels after its lookup. Static AST visitors inspect the expression for a for-each list
 * creator or the location of a method call's last name.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ListCreator;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.DefaultAstVisitor;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.TriggerEmitMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Label;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.IFNONNULL;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.POP;

public class VariableEmitLoadVisitor implements VariableVisitor<Void, VariableVisitor.Context> {
    /**
     * Sets the scope to the list creator when a ForEachStatement is reached; for a
     * NestedExpression it traverses that expression's defining node with itself, so nesting is
     * looked through.
     */
    private static final AstVisitor<ValueScope<ListCreator>> IN_FOR_EACH_STATEMENT_INIT = new DefaultAstVisitor<ValueScope<ListCreator>>() {
        @Override
        public void visitEnd(ForEachStatement node, ValueScope<ListCreator> scope) {
            scope.setValue(node.getListCreator());
        }

        @Override
        public void visitEnd(NestedExpression node, ValueScope<ListCreator> scope) {
            node.getDefiningNode().traverse(this, scope);
        }
    };

    /**
     * Entry point for isInForEachStatementInit: only a VariableExpression has an effect, walking
     * its defining node with IN_FOR_EACH_STATEMENT_INIT; any other expression sets no value.
     */
    private static final AstVisitor<ValueScope<ListCreator>> IN_VARIABLE_EXPRESSION = new AstVisitor<ValueScope<ListCreator>>() {
        @Override
        public void visitEnd(VariableExpression node, ValueScope<ListCreator> scope) {
            node.getDefiningNode().traverse(IN_FOR_EACH_STATEMENT_INIT, scope);
        }
    };

    /**
     * For a method call, reports the location of the last name in its reference context; getLoc
     * falls back to the expression's own location for every other node.
     */
    private static final AstVisitor<ValueScope<Location>> GET_LOC = new AstVisitor<ValueScope<Location>>() {
        @Override
        public void visitEnd(MethodCallExpression node, ValueScope<Location> scope) {
            scope.setValue(Iterables.getLast(node.getReferenceContext().getNames()).getLoc());
        }
    };

    private static final AstVisitor<ValueScope<Boolean>> IS_SAFE_NAVIGATION = new AstVisitor<ValueScope<Boolean>>() {
        @Override
        public void visitEnd(VariableExpression node, ValueScope<Boolean> scope) {
            scope.setValue(node.getReferenceContext().isSafeNav());
        }
    };

    private final Expression expression;
    private final Emitter emitter;
    /**
     * Labels of IFNULL jumps recorded by intermediate SObject fields, bound together when the last
     * field of the chain is emitted.
     */
    private final List<Label> branches;

    public VariableEmitLoadVisitor(Expression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
        this.branches = new ArrayList<>();
    }

    private static Optional<ListCreator> isInForEachStatementInit(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IN_VARIABLE_EXPRESSION
        );
    }

    private static Location getLoc(Expression expression) {
        return ValueScope.evaluate(
                expression,
                GET_LOC,
                expression.getLoc()
        );
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // getPosition allocates and declares the slot on the first use in the current method, so a
        // load can be the first reference to the local.
        emitter.emitVar(context.loc, ALOAD, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        if (info.getModifiers().has(STATIC)) {
            emitter.emitField(context.loc, GETSTATIC, info);
        } else {
            // With no previous identifier in the chain no receiver is on the stack yet, so the
            // implicit receiver in slot 0 is loaded; otherwise the value left by the previous part
            // of the chain is the receiver.
            if (context.previous == IdentifierContext.NONE) {
                emitter.emitVar(context.loc, ALOAD, 0);
            }

            emitter.emitField(context.loc, GETFIELD, info);
        }
        return null;
    }

    @Override
    public Void visit(final StandardPropertyInfo info, Context context) {
        if (context.previous == IdentifierContext.NONE && !info.getModifiers().has(STATIC)) {
            // Load 'this' as the receiver
            emitter.emitVar(context.loc, ALOAD, 0);
        }

        // For the property the emitter reports as raw, the backing field is read directly and the
        // getter is not called.
        if (info == emitter.emitRawProperty()) {
            FieldInfo fieldInfo = info.getUnderlyingField();
            if (fieldInfo.getModifiers().has(STATIC)) {
                emitter.emitField(context.loc, GETSTATIC, fieldInfo);
            } else {
                emitter.emitField(context.loc, GETFIELD, fieldInfo);
            }
        } else {
            MethodInfo getter = info.getProperty().getGetter();

            // A proxy registered for the expression's defining type, the property's defining type
            // and this getter is called instead of the getter; a null result means there is none.
            MethodInfo proxy = emitter.getProxyMethodTable().get(context.loc, expression.getDefiningType(), info.getDefiningType(), getter);
            AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : getter.getAsmMethod();

            emitter.emit(context.loc, asmMethod);
        }

        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        // Call to get the static trigger
        emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
        // The field is read off the trigger instance just loaded, regardless of where it sits in
        // the chain.
        emitter.emitField(context.loc, GETFIELD, info);

        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        if (info == emitter.emitRawProperty()) {
            if (info.getModifiers().has(STATIC)) {
                emitter.emitField(context.loc, GETSTATIC, info);
            } else {
                // A raw instance trigger property only loads the trigger instance when nothing
                // earlier in the chain left a receiver.
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
                }

                emitter.emitField(context.loc, GETFIELD, info);
            }
        } else {
            // Unlike the raw path, the getter path loads the trigger instance as receiver whatever
            // context.previous is.
            emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
            AsmMethod asmMethod = info.getProperty().getGetter().getAsmMethod();

            emitter.emit(context.loc, asmMethod);
        }


        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {

        // The value on the stack is reduced to its first SObject through a list helper given the
        // defining type's bytecode name; with safe navigation the or-null variant is used and
        // followed by the emitter's safe-navigation test and jump for the defining expression.
        if (context.shouldPeelSObject) {
            AsmMethod getFirstSObjectMethod =
                    context.shouldPeelWithSafeNavigation ?
                            ListEmitMethods.GET_FIRST_SOBJECT_OR_NULL_BYTECODE :
                            ListEmitMethods.GET_FIRST_SOBJECT_BYTECODE;

            emitter.push(context.loc, info.getDefiningType().getBytecodeName());
            emitter.emit(context.loc, getFirstSObjectMethod);

            if (context.shouldPeelWithSafeNavigation) {
                emitter.emitSafeNavigationTestAndJump(context.definingExpression);
            }
        }

        // Lookups use context.firstSObjectTypeInfo when it is set, otherwise the field's own
        // defining type.
        SObjectTypeInfo.MethodsForEmit methodsForEmit = SObjectTypeInfoUtil.getMethodsForEmit(
                MoreObjects.firstNonNull(context.firstSObjectTypeInfo, info.getDefiningType())
        );

        if (!context.isLast) {
            // There are more methods to be called, so retrieving the proper psuedo SObject is appropriate.
            Location expressionLoc = getLoc(expression);
            emitter.push(expressionLoc, info.getBytecodeName());
            emitter.emit(expressionLoc, methodsForEmit.getValueMethod());
            if (context.emitLast) {
                // Dup and nullcheck the receiver.
                emitter.emit(expressionLoc, DUP);

                // Jump past the field invocation if the receiver is null.
                Label branch = new Label();
                // IFNULL consumes one copy, so on a null receiver the jump arrives at the bound
                // label with that null still on the stack.
                emitter.emitJump(expressionLoc, IFNULL, branch);
                branches.add(branch);
            }
            return null;
        }
        // Here only the field's bytecode name is pushed and no lookup is emitted for this field.
        if (context.isLast && !context.emitLast) {
            // This field must be a primitive field on a nested sobject.
            emitter.push(context.loc, info.getBytecodeName());
            return null;
        }

        // Computed once and used by both the AGGREGATE case and the empty-list substitute below.
        Optional<ListCreator> listCreator = isInForEachStatementInit(expression);
        // REGULAR and FOREIGN_KEY push the bytecode name, AGGREGATE and ID_LIST push the plain
        // name; any other category emits nothing and continues to the null handling.
        switch (info.getCategory()) {
            case REGULAR:
                emitter.push(context.loc, info.getBytecodeName());
                emitter.emit(context.loc, methodsForEmit.getRegularValueMethod());
                break;
            case FOREIGN_KEY:
                emitter.push(context.loc, info.getBytecodeName());
                emitter.emit(context.loc, methodsForEmit.getValueMethod());
                break;
            case AGGREGATE:
                assert SObjectTypeInfoUtil.isConcreteSObjectList(info.getType()) : "this should be a concrete sobject list";
                TypeInfo type = CollectionTypeInfoUtil.getElementType(info.getType());

                emitter.push(context.loc, info.getName());
                emitter.push(context.loc, type.getApexName());
                // Inside a for-each initializer the aggregate-for-select method is used; anywhere
                // else the plain aggregate method.
                emitter.emit(context.loc, listCreator.map(x -> methodsForEmit.getAggregateForSelectMethod()).orElseGet(methodsForEmit::getAggregateMethod));
                break;
            case ID_LIST:
                emitter.push(context.loc, info.getName());
                emitter.emit(context.loc, methodsForEmit.getValueMethod());
                break;
            default:
                // Do nothing
        }

        // Binds every recorded label here, so a null intermediate receiver skips the lookup above
        // and its null then goes through the replacement below.
        branches.forEach(emitter::emit);

        // A null list is replaced by an empty one. Trace for null: [null] DUP gives [null, null],
        // IFNONNULL pops one and falls through, POP leaves [], then NEW, DUP and the constructor
        // leave [new list]; a non-null list jumps straight to end with itself on the stack.
        if (CollectionTypeInfoUtil.isList(info.getType())) {
            Label end = new Label();
            emitter.emit(context.loc, DUP);
            emitter.emitJump(context.loc, IFNONNULL, end);
            emitter.emit(context.loc, POP);

            // For an aggregate field feeding a for-each, the substitute is an empty query locator
            // for the list's element type instead of a new list.
            if (listCreator.isPresent() && listCreator.get() == ListCreator.AGGREGATE_FIELD) {
                String entityName = CollectionTypeInfoUtil.getElementType(info.getType()).getApexName();
                emitter.push(context.loc, entityName);
                emitter.emit(context.loc, DatabaseEmitMethods.GET_EMPTY_QUERY_LOCATOR);
            } else {
                // The erased bytecode name is used for NEW, while the constructor is chosen from
                // the full list type.
                String bytecodeName = TypeEraser.eraseBytecodeName(info.getType());

                emitter.emitType(context.loc, NEW, bytecodeName);
                emitter.emit(context.loc, DUP);

                AsmMethod constructor = ObjectEmitMethods.constructor(info.getType());
                emitter.emit(context.loc, constructor);
            }

            emitter.emit(end);
        } else if (TypeInfoEquivalence.isEquivalent(info.getType(), TypeInfos.BOOLEAN)) {
            // Replace a null Boolean value with a boxed false.
            emitter.emit(context.loc, DUP);

            Label end = new Label();
            // Same stack pattern as the list case: a non-null Boolean jumps to end unchanged, a
            // null one is popped and replaced.
            emitter.emitJump(context.loc, IFNONNULL, end);

            emitter.emit(context.loc, POP);
            emitter.push(context.loc, false);
            emitter.emitBox(TypeInfos.BOOLEAN);

            emitter.emit(end);
        }

        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        // A dynamic field without a load emitter emits nothing here.
        if (info.getLoadEmitter() != null) {
            info.getLoadEmitter().emit(emitter, info, context);
        }

        return null;
    }
}
