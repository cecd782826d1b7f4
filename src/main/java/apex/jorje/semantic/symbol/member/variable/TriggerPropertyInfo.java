package apex.jorje.semantic.symbol.member.variable;

/**
 * A property of a trigger, reached through the trigger instance.
 */
public class TriggerPropertyInfo extends StandardPropertyInfo {
    protected TriggerPropertyInfo(Builder<?> builder) {
        super(builder);
    }

    public static Builder<TriggerPropertyInfo> builder() {
        return new Builder<>(TriggerPropertyInfo::new);
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }
}
