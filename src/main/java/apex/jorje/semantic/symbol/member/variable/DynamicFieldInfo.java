/*
 * Adds a load and a store callback to the field that StandardFieldInfo's builder describes; both
 * are read from the builder at construction and returned unchanged by the getters.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A field made up while binding a name (quick actions, labels); it emits itself through the given
 * emitters.
 */
public class DynamicFieldInfo extends StandardFieldInfo {
    public interface Emit {
        void emit(Emitter emitter, DynamicFieldInfo info, VariableVisitor.Context context);
    }

    private final Emit loadEmitter;
    private final Emit storeEmitter;

    protected DynamicFieldInfo(Builder<?> builder) {
        super(builder);
        this.loadEmitter = builder.loadEmitter;
        this.storeEmitter = builder.storeEmitter;
    }

    public static Builder<DynamicFieldInfo> builder() {
        // The constructor reference lets the shared Builder produce a DynamicFieldInfo rather than
        // a plain field.
        return new Builder<>(DynamicFieldInfo::new);
    }

    public Emit getLoadEmitter() {
        return loadEmitter;
    }

    public Emit getStoreEmitter() {
        return storeEmitter;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        // Dispatches to the visitor's DynamicFieldInfo overload instead of the plain field one.
        return visitor.visit(this, context);
    }
}
