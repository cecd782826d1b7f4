/*
 * Extends the field description with the property node and the field that stores its value, both
 * read from the shared builder, and reports PROPERTY as its member type.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.symbol.member.Member;

/**
 * A property: read through its getter, written through its setter, stored in its underlying field.
 */
public class StandardPropertyInfo extends StandardFieldInfo {
    private final Property property;
    private final FieldInfo underlyingField;

    protected StandardPropertyInfo(Builder<?> builder) {
        super(builder);
        this.property = builder.property;
        this.underlyingField = builder.underlyingField;
    }

    public static Builder<? extends StandardPropertyInfo> builder() {
        return new Builder<>(StandardPropertyInfo::new);
    }

    public Property getProperty() {
        return property;
    }

    public FieldInfo getUnderlyingField() {
        return underlyingField;
    }

    /**
     * Only the member type differs; name, type, modifiers and location come from the field
     * constructor.
     */
    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        // Needed so visitors reach their StandardPropertyInfo overload rather than the plain field
        // one.
        return visitor.visit(this, context);
    }
}
