package apex.jorje.semantic.symbol.member.variable;

/**
 * A field of an SObject type, read and written by name on the record.
 */
public class SObjectFieldInfo extends StandardFieldInfo {
    public enum Category {
        /** A plain value such as a string or number. */
        REGULAR,
        /** A lookup to another record. */
        FOREIGN_KEY,
        /** A child relationship: a list of records. */
        AGGREGATE,
        /** A list of ids. */
        ID_LIST
    }

    private final Category category;

    protected SObjectFieldInfo(Builder<?> builder) {
        super(builder);
        this.category = builder.category;
    }

    public static Builder<SObjectFieldInfo> builder() {
        return new Builder<>(SObjectFieldInfo::new);
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }
}
