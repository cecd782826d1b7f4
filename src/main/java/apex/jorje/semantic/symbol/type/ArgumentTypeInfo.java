/*
 * Represents a type parameter as a resolved type whose Apex and bytecode names are both the
 * parameter name and whose basic type is OBJECT. Because the constructor and Builder are private,
 * create is the only way to make one outside this class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A type parameter placeholder such as the T of List<T>.
 */
public class ArgumentTypeInfo extends AbstractTypeInfo {

    private ArgumentTypeInfo(Builder builder) {
        super(builder);
    }

    public static ArgumentTypeInfo create(String name) {
        return new Builder().setApexBytecodeName(name).setBasicType(BasicType.OBJECT).buildResolved();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, ArgumentTypeInfo> {
        @Override
        public ArgumentTypeInfo build() {
            return new ArgumentTypeInfo(this);
        }
    }
}
