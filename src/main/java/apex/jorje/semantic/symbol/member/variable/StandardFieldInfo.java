/*
 * Holds one immutable field description, built through a generic Builder that every field kind
 * shares: each class's static builder() passes its own constructor as the factory, and build()
 * hands the filled builder to that factory. This constructor copies only the common values, and
 * subclass constructors read their extra values (property, underlying field, category) from the
 * same builder. The accessors return the stored values, and accept dispatches to the visitor
 * overload for the receiving class.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

import java.util.function.Function;

/**
 * A field declared in source or by the built-in library. The other field kinds extend it and
 * share its builder.
 */
public class StandardFieldInfo implements FieldInfo {
    private final Identifier name;
    private final TypeInfo type;
    private final TypeInfo definingType;
    private final ModifierGroup modifiers;
    private final Object value;
    private final String bytecodeName;

    protected StandardFieldInfo(Builder<?> builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.definingType = builder.definingType;
        this.modifiers = builder.modifiers;
        this.value = builder.value;
        // Falls back to the source name when no bytecode name was set; Guava's firstNonNull throws
        // if both are null.
        this.bytecodeName = MoreObjects.firstNonNull(builder.bytecodeName, name.getValue());
    }

    /**
     * The wildcard return type lets subclasses declare their own static builder() returning a
     * builder typed to themselves, such as Builder<SObjectFieldInfo>.
     */
    public static Builder<? extends StandardFieldInfo> builder() {
        return new Builder<>(StandardFieldInfo::new);
    }

    @Override
    public String getName() {
        return name.getValue();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.FIELD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    /**
     * The location is the name identifier's, so anything reported against the field points at its
     * name.
     */
    @Override
    public Location getLoc() {
        return name.getLoc();
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    /**
     * Each subclass repeats this body so that overload resolution picks the visit for its own
     * class; without the override a subclass would be visited as a StandardFieldInfo.
     */
    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    @Override
    public String toString() {
        // Prints the type, a space, the defining type, a dot and the name.
        return type + " " + definingType + "." + getName();
    }

    /**
     * A mutable holder where T is the product type and factory is the concrete class's
     * constructor; the fields are package-private so that subclass constructors can read them.
     */
    public static class Builder<T extends FieldInfo> {
        private final Function<Builder<T>, T> factory;
        Identifier name;
        TypeInfo type;
        TypeInfo definingType;
        ModifierGroup modifiers;
        Object value;
        String bytecodeName;
        Property property;
        FieldInfo underlyingField;
        /**
         * Defaults to REGULAR, so an SObject field built without setCategory is a plain value; the
         * other kinds never read it.
         */
        SObjectFieldInfo.Category category = SObjectFieldInfo.Category.REGULAR;
        DynamicFieldInfo.Emit loadEmitter;
        DynamicFieldInfo.Emit storeEmitter;

        Builder(Function<Builder<T>, T> factory) {
            this.factory = factory;
        }

        public Builder<T> setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder<T> setName(String name) {
            return setName(Identifiers.newIdentifier(name));
        }

        public Builder<T> setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder<T> setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder<T> setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public Builder<T> setValue(Object value) {
            this.value = value;
            return this;
        }

        public Builder<T> setBytecodeName(String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return this;
        }

        /** For properties: the property node, with its getter and setter. */
        public Builder<T> setProperty(Property property) {
            this.property = property;
            return this;
        }

        /** For properties: the field that stores the value. */
        public Builder<T> setUnderlyingField(FieldInfo underlyingField) {
            this.underlyingField = underlyingField;
            return this;
        }

        public Builder<T> setCategory(SObjectFieldInfo.Category category) {
            this.category = category;
            return this;
        }

        public Builder<T> setLoadEmitter(DynamicFieldInfo.Emit loadEmitter) {
            this.loadEmitter = loadEmitter;
            return this;
        }

        public Builder<T> setStoreEmitter(DynamicFieldInfo.Emit storeEmitter) {
            this.storeEmitter = storeEmitter;
            return this;
        }

        public T build() {
            // The assert runs only with assertions enabled; without them a missing name fails in
            // the constructor at name.getValue(), and the other missing values are stored as null.
            assert name != null && type != null && definingType != null && modifiers != null;
            return factory.apply(this);
        }
    }
}
