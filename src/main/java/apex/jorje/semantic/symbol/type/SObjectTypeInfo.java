/*
 * Describes a concrete SObject type, built only through its Builder, and bundles in MethodsForEmit
 * the runtime methods that field reads and writes call. builder() presets the basic type and
 * parent, so each SObject type starts out as a child of the base SObject type. accept passes the
 * instance to the visitor.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A concrete SObject type (Account, My_Object__c), from the SObject faux classes.
 */
public class SObjectTypeInfo extends AbstractTypeInfo {

    private SObjectTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        // Presets BasicType.SOBJECT and the parent TypeInfos.SOBJECT; names and members are then
        // set on the returned builder.
        return new Builder().setBasicType(BasicType.SOBJECT).setParents(TypeInfos.SOBJECT);
    }

    /** The entity name used to create records of this type; SObject types compare on it. */
    public String getSubEntityBytecodeNameForCreation() {
        // Lower-cases the bytecode name, so My_Object__c and MY_OBJECT__C both give my_object__c.
        return getBytecodeName().toLowerCase();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
        @Override
        public SObjectTypeInfo build() {
            return new SObjectTypeInfo(this);
        }
    }

    /**
     * The runtime methods that read and write the fields of an SObject.
     */
    public static class MethodsForEmit {
        /**
         * Five runtime methods fixed at construction; the class only hands them back through its
         * accessors.
         */
        private final AsmMethod valueMethod;
        private final AsmMethod regularValueMethod;
        private final AsmMethod setValueMethod;
        private final AsmMethod aggregateMethod;
        private final AsmMethod aggregateForSelectMethod;

        public MethodsForEmit(AsmMethod valueMethod, AsmMethod regularValueMethod, AsmMethod setValueMethod,
                AsmMethod aggregateMethod, AsmMethod aggregateForSelectMethod) {
            this.valueMethod = valueMethod;
            this.regularValueMethod = regularValueMethod;
            this.setValueMethod = setValueMethod;
            this.aggregateMethod = aggregateMethod;
            this.aggregateForSelectMethod = aggregateForSelectMethod;
        }

        public AsmMethod getValueMethod() {
            return valueMethod;
        }

        public AsmMethod getRegularValueMethod() {
            return regularValueMethod;
        }

        public AsmMethod setValueMethod() {
            return setValueMethod;
        }

        public AsmMethod getAggregateMethod() {
            return aggregateMethod;
        }

        public AsmMethod getAggregateForSelectMethod() {
            return aggregateForSelectMethod;
        }
    }
}
