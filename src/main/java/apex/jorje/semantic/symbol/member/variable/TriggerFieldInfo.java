package apex.jorje.semantic.symbol.member.variable;

/**
 * A variable declared at the top level of a trigger body, stored on the trigger instance.
 */
public class TriggerFieldInfo extends StandardFieldInfo {
    protected TriggerFieldInfo(Builder<?> builder) {
        super(builder);
    }

    public static Builder<TriggerFieldInfo> builder() {
        return new Builder<>(TriggerFieldInfo::new);
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }
}
