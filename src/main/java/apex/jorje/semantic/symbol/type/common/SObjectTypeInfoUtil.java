/*
 * Recognises concrete SObject types and supplies the runtime methods used to emit field reads and
 * writes on records. A visitor returns the type itself for SObjectTypeInfo and null for every
 * other kind, and the predicates turn that into booleans. The emit methods are built once, when
 * the class loads, as virtual calls on System/SObject.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public final class SObjectTypeInfoUtil {
    /**
     * Internal class name of the type that every emitted method is invoked on.
     */
    private static final String SOBJECT = "System/SObject";
    /**
     * The descriptors give each method's JVM signature; for example, setValue takes a String and
     * an Object and returns void.
     */
    private static final SObjectTypeInfo.MethodsForEmit METHODS_FOR_EMIT = new SObjectTypeInfo.MethodsForEmit(
            sObjectMethod("getValue", "(Ljava/lang/String;)Ljava/lang/Object;"),
            sObjectMethod("getRegularValue", "(Ljava/lang/String;)Ljava/lang/Object;"),
            sObjectMethod("setValue", "(Ljava/lang/String;Ljava/lang/Object;)V"),
            sObjectMethod("getAggregate", "(Ljava/lang/String;Ljava/lang/String;)Ljava/util/List;"),
            sObjectMethod("getAggregateForSelect", "(Ljava/lang/String;Ljava/lang/String;)Ljava/util/List;"));

    private static final TypeInfoVisitor<SObjectTypeInfo> AS_SOBJECT = new TypeInfoVisitor.Default<SObjectTypeInfo>() {
        @Override
        protected SObjectTypeInfo _default(TypeInfo type) {
            return null;
        }

        @Override
        public SObjectTypeInfo visit(SObjectTypeInfo type) {
            return type;
        }
    };

    private SObjectTypeInfoUtil() {
    }

    private static AsmMethod sObjectMethod(String name, String descriptor) {
        return AsmMethod.builder()
                .invoke(InvocationType.VIRTUAL)
                .setDefiningTypeName(SOBJECT)
                .setFunction(name)
                .setDescriptor(descriptor)
                .build();
    }

    /** The type as a concrete SObject type, or null. */
    public static SObjectTypeInfo getSObjectTypeInfoFromType(TypeInfo type) {
        return type.accept(AS_SOBJECT);
    }

    /** A concrete SObject type such as Account; not the base SObject. */
    public static boolean isConcreteSObject(TypeInfo type) {
        return getSObjectTypeInfoFromType(type) != null;
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        // False for a Set or Map, and false for a List whose last type argument is not an
        // SObjectTypeInfo.
        return CollectionTypeInfoUtil.isList(type) && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    /** The runtime methods that read and write fields of records of the type. */
    public static SObjectTypeInfo.MethodsForEmit getMethodsForEmit(TypeInfo type) {
        // Ignores its argument: every type gets the same shared instance.
        return METHODS_FOR_EMIT;
    }
}
