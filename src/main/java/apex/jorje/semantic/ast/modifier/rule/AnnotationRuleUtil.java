package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

/**
 * Checks shared by the annotation rules of methods.
 */
public final class AnnotationRuleUtil {
    private static final String CONNECT_API = "connectapi.";
    private static final String BATCH_RESULT = "connectapi.batchresult";

    private AnnotationRuleUtil() {
    }

    /**
     * Every parameter type must pass the parameter visitor and the return type the return visitor.
     */
    public static void validate(MethodContext context, StandardAnnotationTypeInfo annotation,
            TypeInfoVisitor<Boolean> parameterVisitor, TypeInfoVisitor<Boolean> returnVisitor) {
        MethodInfo method = context.getMethodInfo();
        for (TypeInfo type : method.getParameterTypes()) {
            if (!type.accept(parameterVisitor)) {
                context.addNodeError(I18nSupport.getLabel("invalid.parameter.type.for.annotation", type, annotation));
            }
        }
        if (!method.getReturnType().accept(returnVisitor)) {
            context.addNodeError(I18nSupport.getLabel("invalid.return.type.for.annotation", method.getReturnType(), annotation));
        }
    }

    public static boolean isConnectApiAndNotBatchResult(TypeInfo type) {
        String name = type.getApexName().toLowerCase();
        return name.startsWith(CONNECT_API) && !name.equals(BATCH_RESULT);
    }

    /**
     * A ConnectApi type can be returned when it can write itself out: it has a serialize method.
     */
    public static boolean hasConnectSerializer(TypeInfo type) {
        return hasMethod(type, "serialize");
    }

    /**
     * A ConnectApi type can be taken as a parameter when it can read itself in: it has a
     * deserialize method (all org access sees the same ConnectApi types).
     */
    public static boolean hasConnectDeserializer(AccessEvaluator evaluator, TypeInfo type) {
        return hasMethod(type, "deserialize");
    }

    private static boolean hasMethod(TypeInfo type, String name) {
        return type.methods().all().stream().anyMatch(method -> method.getName().equalsIgnoreCase(name));
    }
}
