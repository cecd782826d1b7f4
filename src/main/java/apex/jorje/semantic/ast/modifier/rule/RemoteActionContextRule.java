/*
 * Validates methods annotated as remote actions. A public method in a global component is rejected
 * outright; otherwise the compiler service's parameter and return visitors are handed to the
 * shared annotation check. The two private visitors decide, per kind of type, whether it may
 * appear as a parameter or a return type, and answer false for any kind they do not override. The
 * factory methods create them for a given access evaluator. Field and type contexts pass without
 * checks.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class RemoteActionContextRule implements AnnotationContextRule {
   /**
    * Stateless, so one shared instance serves every caller; the private constructor keeps it the
    * only one.
    */
   private static final RemoteActionContextRule INSTANCE = new RemoteActionContextRule();

   private RemoteActionContextRule() {
   }

   public static RemoteActionContextRule get() {
      return INSTANCE;
   }

   public static TypeInfoVisitor<Boolean> createParameterVisitor(AccessEvaluator accessEvaluator) {
      return new RemoteActionContextRule.ParameterTypeVisitor(accessEvaluator);
   }

   public static TypeInfoVisitor<Boolean> createReturnVisitor(AccessEvaluator accessEvaluator) {
      return new RemoteActionContextRule.ReturnTypeVisitor(accessEvaluator);
   }

   public void validate(MethodContext context) {
      // When this error is reported, the else branch is skipped, so the parameter and return types
      // are not checked at all.
      if (context.getModifiers().has(ModifierTypeInfos.PUBLIC) && context.getSymbols().getAccessEvaluator()
            .isGlobalComponent(context.getDefiningType())) {
         context.addNodeError(I18nSupport.getLabel("invalid.public.remote.action"));
      } else {
         // The visitors used here come from the compiler service, not from this class's factory
         // methods.
         TypeInfoVisitor<Boolean> parameterVisitor = context.getSymbols().getCompilerService()
               .getRemoteActionParameterVisitor();
         TypeInfoVisitor<Boolean> returnVisitor = context.getSymbols().getCompilerService()
               .getRemoteActionReturnVisitor();
         AnnotationRuleUtil
               .validate(context, AnnotationTypeInfos.REMOTE_ACTION, parameterVisitor, returnVisitor);
      }

   }

   public void validate(FieldContext context) {
   }

   public void validate(TypeContext context) {
   }

   private static class ReturnTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
      private final AccessEvaluator evaluator;

      private ReturnTypeVisitor(AccessEvaluator evaluator) {
         this.evaluator = evaluator;
      }

      /**
       * Any type kind without its own visit method is rejected.
       */
      protected Boolean _default(TypeInfo type) {
         return false;
      }

      public Boolean visit(StandardTypeInfo type) {
         // && binds tighter than ||, so this reads ((source-based and serializable) or evaluator
         // approves) and not dynamic. A dynamic basic type therefore fails even when
         // hasRemoteAction is true.
         return (RemoteActionContextRule.isApexSourceBasedAndNotException(type) && isSerializableOrNotConnectApi(
               type) || this.evaluator.hasRemoteAction(type)) && !type.getBasicType().isDynamic();
      }

      public Boolean visit(ScalarTypeInfo type) {
         // Scalars, including void, are accepted, as are the generic SObject and Object basic
         // types.
         return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT ||
               type.getBasicType() == BasicType.OBJECT;
      }

      public Boolean visit(GenericTypeInfo type) {
         // For List and Map, every type argument must pass the serializer test, so Map<K,V> checks
         // both K and V. For Set, only the single element must not be a non-batch-result
         // ConnectApi type, and getOnlyElement throws if there is not exactly one argument. Any
         // other generic falls to the user-type check.
         if (!CollectionTypeInfoUtil.isList(type) && !CollectionTypeInfoUtil.isMap(type)) {
            return CollectionTypeInfoUtil.isSet(type) ?
                  !AnnotationRuleUtil.isConnectApiAndNotBatchResult(Iterables.getOnlyElement(type.getTypeArguments()))
                  : isSupportedReturnUserType(type);
         } else {
            // Type arguments are tested with the helper, not visited with this visitor, so nested
            // element kinds are judged only by the ConnectApi and serializer test.
            return type.getTypeArguments().stream().allMatch(ReturnTypeVisitor::isSerializableOrNotConnectApi);
         }
      }

      private static boolean isSupportedReturnUserType(GenericTypeInfo type) {
         return RemoteActionContextRule.isApexSourceBasedAndNotException(type) && isSerializableOrNotConnectApi(type);
      }

      public Boolean visit(InternalTypeInfo type) {
         // Internal types are not expected here; this throws instead of answering false.
         throw new UnsupportedOperationException();
      }

      public Boolean visit(SObjectTypeInfo type) {
         // Concrete SObject types are always accepted.
         return true;
      }

      private static boolean isSerializableOrNotConnectApi(TypeInfo type) {
         // Passes when the type is not a ConnectApi type (batch results excepted), or when it is
         // one that has a ConnectApi serializer.
         return !AnnotationRuleUtil.isConnectApiAndNotBatchResult(type) ||
               AnnotationRuleUtil.hasConnectSerializer(type);
      }
   }

   private static class ParameterTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
      private final AccessEvaluator evaluator;

      private ParameterTypeVisitor(AccessEvaluator evaluator) {
         this.evaluator = evaluator;
      }

      protected Boolean _default(TypeInfo type) {
         return false;
      }

      public Boolean visit(StandardTypeInfo type) {
         // Unlike the return visitor, there is no hasRemoteAction escape: a parameter must be
         // source-based, deserializable and not dynamic.
         return RemoteActionContextRule.isApexSourceBasedAndNotException(type) &&
               this.isDeserializableOrNotConnectApi(type) && !type.getBasicType().isDynamic();
      }

      public Boolean visit(ScalarTypeInfo type) {
         return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT ||
               type.getBasicType() == BasicType.OBJECT;
      }

      public Boolean visit(GenericTypeInfo type) {
         if (!CollectionTypeInfoUtil.isList(type) && !CollectionTypeInfoUtil.isMap(type)) {
            return CollectionTypeInfoUtil.isSet(type) ?
                  !AnnotationRuleUtil.isConnectApiAndNotBatchResult(Iterables.getOnlyElement(type.getTypeArguments()))
                  : this.isSupportedParameterUserType(type);
         } else {
            return type.getTypeArguments().stream().allMatch(this::isDeserializableOrNotConnectApi);
         }
      }

      private boolean isSupportedParameterUserType(GenericTypeInfo type) {
         return RemoteActionContextRule.isApexSourceBasedAndNotException(type) &&
               this.isDeserializableOrNotConnectApi(type);
      }

      public Boolean visit(InternalTypeInfo type) {
         throw new UnsupportedOperationException();
      }

      public Boolean visit(SObjectTypeInfo type) {
         return true;
      }

      private boolean isDeserializableOrNotConnectApi(TypeInfo type) {
         // The deserializer lookup needs the access evaluator, which is why this helper is an
         // instance method while the serializer check is static.
         return !AnnotationRuleUtil.isConnectApiAndNotBatchResult(type) || AnnotationRuleUtil
               .hasConnectDeserializer(this.evaluator, type);
      }
   }

   private static boolean isApexSourceBasedAndNotException(TypeInfo type) {
      // True only for types from Apex source that are not equivalent to TypeInfos.EXCEPTION.
      return type.getCodeUnitDetails().isApexSourceBased() &&
            !TypeInfoEquivalence.isEquivalent(type, TypeInfos.EXCEPTION);
   }
}
