/*
 * Emits the bytecode that stores the value on top of the operand stack into a variable,
 * dispatching per variable kind like the load visitor. For a store that isn't the initial one, a
 * final local or static field has its current value reloaded and passed to CHECK_FINAL before the
 * write; final instance fields and trigger fields do this only when the emitter's version is at
 * least V160. For instance targets, SWAP arranges the stack so the receiver sits below the value
 * before PUTFIELD or a setter call.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.bcl.SystemEmitMethods;
import apex.jorje.semantic.bcl.TriggerEmitMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.FINAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.PUTFIELD;
import static org.objectweb.asm.Opcodes.PUTSTATIC;
import static org.objectweb.asm.Opcodes.SWAP;

public class VariableEmitStoreVisitor implements VariableVisitor<Void, VariableVisitor.Context> {
    private final VariableExpression expression;
    private final Emitter emitter;

    public VariableEmitStoreVisitor(VariableExpression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // Check to see if it’s final store
        if (!context.isInitialStore && info.getModifiers().has(FINAL)) {
            // The current value in the slot is loaded and handed to CHECK_FINAL before the ASTORE
            // below overwrites it.
            emitter.emitVar(Locations.NONE, ALOAD, info.getPosition(emitter));
            emitter.emit(Locations.NONE, SystemEmitMethods.CHECK_FINAL);
        }

        // getPosition allocates the slot on first use, so an initial store may be what declares
        // the local.
        emitter.emitVar(context.loc, ASTORE, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        if (info.getModifiers().has(STATIC)) {
            // Unlike the instance case, the static final check has no version condition.
            if (!context.isInitialStore && info.getModifiers().has(FINAL)) {
                emitter.emitField(Locations.NONE, GETSTATIC, info);
                emitter.emit(Locations.NONE, SystemEmitMethods.CHECK_FINAL);
            }
            emitter.emitField(context.loc, PUTSTATIC, info);
        } else {
            // Trace with no previous identifier: [value] ALOAD 0 gives [value, this], SWAP gives
            // [this, value]; with a previous identifier, its receiver is expected on top, above
            // the value, before the SWAP.
            if (!context.isInitialStore) {
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emitVar(context.loc, ALOAD, 0);
                }
                // Swap receiver and value on the stack
                emitter.emit(context.loc, SWAP);
            }
            // Trace: [recv, value] SWAP gives [value, recv], DUP and GETFIELD give [value, recv,
            // old]; for the last SWAP to restore [recv, value] for PUTFIELD, CHECK_FINAL has to
            // consume the old value.
            if(!context.isInitialStore && info.getModifiers().has(FINAL) && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
                emitter.emit(Locations.NONE, SWAP);
                emitter.emit(Locations.NONE, DUP);
                emitter.emitField(Locations.NONE, GETFIELD, info);
                emitter.emit(Locations.NONE, SystemEmitMethods.CHECK_FINAL);
                emitter.emit(Locations.NONE, SWAP);
            }

            emitter.emitField(context.loc, PUTFIELD, info);
        }

        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        // Unlike the field case, 'this' is loaded whenever there is no previous identifier, even
        // on an initial store; only the SWAP depends on isInitialStore.
        if (!info.getModifiers().has(STATIC)) {
            if (context.previous == IdentifierContext.NONE) {
                emitter.emitVar(context.loc, ALOAD, 0);
            }

            if (!context.isInitialStore) {
                // Swap on the stack in order to set
                emitter.emit(context.loc, SWAP);
            }
        }

        if (info == emitter.emitRawProperty()) {
            FieldInfo fieldInfo = info.getUnderlyingField();

            if (fieldInfo.getModifiers().has(STATIC)) {
                emitter.emitField(context.loc, PUTSTATIC, fieldInfo);
            } else {
                emitter.emitField(context.loc, PUTFIELD, fieldInfo);
            }
        } else {
            MethodInfo setter = info.getProperty().getSetter();

            // A proxy setter registered for the expression's defining type and the property's
            // defining type is called instead of the setter; null means none.
            MethodInfo proxy = emitter.getProxyMethodTable().get(context.loc, expression.getDefiningType(), info.getDefiningType(), setter);
            AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : setter.getAsmMethod();

            emitter.emit(context.loc, asmMethod);
        }

        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        // Call to get the static trigger
        emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
        // Check that a final trigger field is not being reassigned
        if(!context.isInitialStore && info.getModifiers().has(FINAL) && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
            // Trace: [value] after loading the trigger is [value, trigger]; DUP, GETFIELD and
            // CHECK_FINAL return it to [value, trigger], and the SWAP below gives [trigger, value]
            // for PUTFIELD.
            emitter.emit(Locations.NONE, DUP);
            emitter.emitField(Locations.NONE, GETFIELD, info);
            emitter.emit(Locations.NONE, SystemEmitMethods.CHECK_FINAL);
        }

        emitter.emit(Locations.NONE, SWAP);
        emitter.emitField(context.loc, PUTFIELD, info);

        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        if (info == emitter.emitRawProperty()) {
            if (info.getModifiers().has(STATIC)) {
                emitter.emitField(context.loc, PUTSTATIC, info);
            } else {
                // A raw instance trigger property loads and swaps in the trigger instance only
                // when nothing earlier in the chain left a receiver.
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
                    emitter.emit(Locations.NONE, SWAP);
                }

                emitter.emitField(context.loc, PUTFIELD, info);
            }
        } else {
            // The setter path always loads the trigger instance and swaps it below the value,
            // whatever context.previous is.
            emitter.emit(Locations.NONE, TriggerEmitMethods.GET_TRIGGER_INSTANCE);
            emitter.emit(Locations.NONE, SWAP);

            AsmMethod asmMethod = info.getProperty().getSetter().getAsmMethod();

            emitter.emit(context.loc, asmMethod);
        }

        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // Both the peel and the setter lookup use context.firstSObjectTypeInfo when set, otherwise
        // the field's defining type.
        TypeInfo variableType = MoreObjects.firstNonNull(context.firstSObjectTypeInfo, info.getDefiningType());

        // The store path peels only with the plain first-SObject helper; it has no safe-navigation
        // variant.
        if (context.shouldPeelSObject) {
            emitter.push(context.loc, variableType.getBytecodeName());
            emitter.emit(context.loc, ListEmitMethods.GET_FIRST_SOBJECT_BYTECODE);
        }

        SObjectTypeInfo.MethodsForEmit methodsForEmit = SObjectTypeInfoUtil.getMethodsForEmit(
                variableType
        );


        // SWAP exchanges the top two stack entries before the field's bytecode name is pushed as
        // the last argument to the setter chosen for variableType.
        emitter.emit(context.loc, SWAP);
        emitter.push(context.loc, info.getBytecodeName());
        emitter.emit(context.loc, methodsForEmit.setValueMethod());

        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        // A dynamic field without a store emitter emits nothing here.
        if (info.getStoreEmitter() != null) {
            info.getStoreEmitter().emit(emitter, info, context);
        }

        return null;
    }
}
