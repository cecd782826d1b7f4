/*
 * Describes a bytecode call target: invocation kind, owner class, method name and descriptor,
 * fixed once built. The builder defaults to virtual invocation and leaves the other fields null
 * until set. setSignature derives the descriptor from a semantic signature, so whichever of
 * setDescriptor and setSignature is called last wins.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.signature.Signature;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

/**
 * A method call instruction as it would be emitted: how it is invoked, its owner class, name and
 * descriptor.
 */
public final class AsmMethod {
    private final InvocationType invocationType;
    private final String owner;
    private final String name;
    private final String descriptor;

    private AsmMethod(Builder builder) {
        this.invocationType = builder.invocationType;
        this.owner = builder.owner;
        this.name = builder.name;
        this.descriptor = builder.descriptor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public InvocationType getInvocationType() {
        return invocationType;
    }

    /**
     * Derived from the invocation kind, so it always agrees with getInvocationType().
     */
    public int getOpcode() {
        return invocationType.getOpcode();
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getDescriptor() {
        return descriptor;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("invoke", invocationType).add("owner", owner).add("name", name)
                .add("descriptor", descriptor).toString();
    }

    /** The class file form of a type: "V" for void, else its type signature. */
    static String toDescriptor(TypeInfo type) {
        return type.getBasicType() == BasicType.VOID ? "V" : type.getTypeSignature();
    }

    public static final class Builder {
        /**
         * Virtual is the default, so builders for instance calls may omit invoke().
         */
        private InvocationType invocationType = InvocationType.VIRTUAL;
        private String owner;
        private String name;
        private String descriptor;

        private Builder() {
        }

        public Builder invoke(InvocationType invocationType) {
            this.invocationType = invocationType;
            return this;
        }

        public Builder setDefiningTypeName(String owner) {
            this.owner = owner;
            return this;
        }

        /**
         * The owner is the type's bytecode method name, not its bytecode name.
         */
        public Builder setDefiningTypeAsBytecodeMethodName(TypeInfo definingType) {
            return setDefiningTypeName(definingType.getBytecodeMethodName());
        }

        public Builder setFunction(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescriptor(String descriptor) {
            this.descriptor = descriptor;
            return this;
        }

        public Builder setSignature(Signature signature) {
            // Parameters with type signatures s1 and s2 and a null return type give "(" + s1 + s2
            // + ")V", each parameter mapped through toDescriptor in order.
            StringBuilder descriptor = new StringBuilder("(");
            for (TypeInfo parameterType : signature.getParameterTypes()) {
                descriptor.append(toDescriptor(parameterType));
            }
            // A null return type is written as V, the same as a void type.
            descriptor.append(')').append(signature.getReturnType() == null ? "V" : toDescriptor(signature.getReturnType()));
            return setDescriptor(descriptor.toString());
        }

        public AsmMethod build() {
            return new AsmMethod(this);
        }
    }
}
