/*
 * Classifies a TypeInfo by sending it the KIND visitor through accept, with fromTypeInfo as the
 * only entry point. Each visit overload returns one constant, except that standard types split
 * into FLOW and STANDARD by basic type.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * The kind of a type, as TypeInfoEquivalence compares them.
 */
public enum TypeInfoType {
    STANDARD,
    INTERNAL,
    JAVA,
    SCALAR,
    MODIFIER,
    GENERIC,
    SOBJECT,
    ARGUMENT,
    VF,
    FLOW;

    /**
     * One stateless visitor instance is shared by all calls.
     */
    private static final TypeInfoVisitor<TypeInfoType> KIND = new TypeInfoVisitor<TypeInfoType>() {
        @Override
        public TypeInfoType visit(StandardTypeInfo type) {
            // A standard type whose basic type is FLOW_INTERVIEW gives FLOW; every other standard
            // type gives STANDARD.
            return type.getBasicType() == BasicType.FLOW_INTERVIEW ? FLOW : STANDARD;
        }

        @Override
        public TypeInfoType visit(ScalarTypeInfo type) {
            return SCALAR;
        }

        @Override
        public TypeInfoType visit(GenericTypeInfo type) {
            return GENERIC;
        }

        @Override
        public TypeInfoType visit(ArgumentTypeInfo type) {
            return ARGUMENT;
        }

        @Override
        public TypeInfoType visit(SObjectTypeInfo type) {
            return SOBJECT;
        }

        @Override
        public TypeInfoType visit(JavaTypeInfo type) {
            return JAVA;
        }

        @Override
        public TypeInfoType visit(InternalTypeInfo type) {
            return INTERNAL;
        }

        @Override
        public TypeInfoType visit(VfComponentTypeInfo type) {
            return VF;
        }

        // Modifiers and annotations share the MODIFIER kind.
        @Override
        public TypeInfoType visit(ModifierOrAnnotationTypeInfo type) {
            return MODIFIER;
        }
    };

    public static TypeInfoType fromTypeInfo(TypeInfo type) {
        return type.accept(KIND);
    }
}
