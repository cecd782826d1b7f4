/*
 * Holds two checks that PostTypeResolveVisitor runs on a type's method table.
 * validateOneAnnotationPerType looks at user-written methods only. It flags the type when more
 * than one method carries the same HTTP, invocable or test-setup annotation, when remote actions
 * share a name and parameter count, or when web service methods share a name ignoring case.
 * validateNoStaticMethodClashes flags an instance method that matches, by name and parameter
 * types, a visible static method of a supertype.
 */
package apex.jorje.semantic.ast.visitor;

import apex.common.base.Result;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.MoreSets;
import com.google.common.collect.Multimap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PostTypeResolveVisitorUtil {
  static void validateOneAnnotationPerType(Compilation node, SymbolScope scope) {
    // Counters start at 0, and computeIfPresent increments only keys already present, so
    // TEST_SETUP is counted only at version V206 or later. Below that version, two @TestSetup
    // methods raise no error.
    Map<StandardAnnotationTypeInfo, Integer> methodModifiers = new HashMap<>();
    methodModifiers.put(AnnotationTypeInfos.HTTP_DELETE, 0);
    methodModifiers.put(AnnotationTypeInfos.HTTP_GET, 0);
    methodModifiers.put(AnnotationTypeInfos.HTTP_PATCH, 0);
    methodModifiers.put(AnnotationTypeInfos.HTTP_POST, 0);
    methodModifiers.put(AnnotationTypeInfos.HTTP_PUT, 0);
    methodModifiers.put(AnnotationTypeInfos.INVOCABLE_METHOD, 0);
    if (VersionUtil.get(node).isGreaterThanOrEqual(Version.V206)) {
      methodModifiers.put(AnnotationTypeInfos.TEST_SETUP, 0);
    }

    // all remote action methods must differ in name or parameter count, else Error
    Multimap<String, Integer> remoteMethodNameParamsMultimap = HashMultimap.create();

    // The set ignores case, so web service methods named getFoo and GETFOO collide.
    Set<String> webServiceMethodNames = MoreSets.newCaseInsensitiveSet();

    Errors errors = scope.getErrors();

    TypeInfo definingType = node.getDefiningType();
    for (MethodInfo m : definingType.methods().all()) {

      // Only check user defined methods
      if (m.getGenerated() != Generated.USER) {
        continue;
      }

      ModifierGroup modifiers = m.getModifiers();

      // Because this is an else-if chain, a method with both HttpGet and HttpPost is counted only
      // under HttpGet.
      if (modifiers.has(AnnotationTypeInfos.HTTP_GET)) {
        methodModifiers.computeIfPresent(AnnotationTypeInfos.HTTP_GET, (x, y) -> y+1);
      } else if (modifiers.has(AnnotationTypeInfos.HTTP_POST)) {
        methodModifiers.computeIfPresent(AnnotationTypeInfos.HTTP_POST, (x, y) -> y+1);
      } else if (modifiers.has(AnnotationTypeInfos.HTTP_PUT)) {
        methodModifiers.computeIfPresent(AnnotationTypeInfos.HTTP_PUT, (x, y) -> y+1);
      } else if (modifiers.has(AnnotationTypeInfos.HTTP_PATCH)) {
        methodModifiers.computeIfPresent(AnnotationTypeInfos.HTTP_PATCH, (x, y) -> y+1);
      } else if (modifiers.has(AnnotationTypeInfos.HTTP_DELETE)) {
        methodModifiers.computeIfPresent(AnnotationTypeInfos.HTTP_DELETE, (x, y) -> y+1);
      }

      if (modifiers.has(AnnotationTypeInfos.INVOCABLE_METHOD)) {
        methodModifiers.computeIfPresent(AnnotationTypeInfos.INVOCABLE_METHOD, (x, y) -> y+1);
      }

      if (modifiers.has(AnnotationTypeInfos.TEST_SETUP)) {
        methodModifiers.computeIfPresent(AnnotationTypeInfos.TEST_SETUP, (x, y) -> y+1);
      }

      if (modifiers.has(AnnotationTypeInfos.REMOTE_ACTION)) {
        // For example, foo(a) and foo(a, b) may coexist, but a second foo(a) reports an error.
        // Only the name and the parameter count are compared, not the parameter types.
        if (remoteMethodNameParamsMultimap.containsEntry(m.getName(), m.getParameters().size())) {
          errors.markInvalid(node, I18nSupport.getLabel("duplicate.remote.action.methods"));
        } else {
          remoteMethodNameParamsMultimap.put(m.getName(), m.getParameters().size());
        }
      }

      if (modifiers.has(ModifierTypeInfos.WEB_SERVICE)) {
        // Each repeat after the first is reported and names the method.
        boolean wasAdded = webServiceMethodNames.add(m.getName());
        if (!wasAdded) {
          errors.markInvalid(node, I18nSupport.getLabel("duplicate.web.service.methods", m));
        }
      }
    }

    // Each annotation counted more than once yields a single error, so three @HttpGet methods
    // produce one error, not two.
    for (Map.Entry<StandardAnnotationTypeInfo, Integer> entry : methodModifiers.entrySet()) {
      if (entry.getValue() > 1) {
        errors.markInvalid(node, I18nSupport.getLabel("invalid.multiple.methods.with.modifier", entry.getKey()));
      }
    }
  }

  static void validateNoStaticMethodClashes(UserClass node, SymbolScope scope) {
    TypeInfo definingType = node.getDefiningType();
    // Each instance method is checked against every supertype, in the iterable's order, until a
    // lookup error or a clash stops the inner loop.
    for (MethodInfo instance : definingType.methods().getInstance()) {
      for (TypeInfo superType : new SuperTypeIterable(definingType)) {
        // The lookup matches the same name and parameter types, among statics only, as seen from
        // this class.
        Result<MethodInfo> inherited = superType.methods().getApproximate(
          node.getDefiningType(),
          instance.getSignature().getName(),
          instance.getSignature().getParameterTypes(),
          MethodLookupMode.STATICS);

        // A failed lookup is recorded and stops the scan of further supertypes for this method.
        if (scope.getErrors().addIfError(node, inherited)) {
          break;
        }

        if (!inherited.isPresent()) {
          continue;
        }

        if (MethodUtil.isInjectedCloneMethod(instance)) {
          continue;
        }

        // Only a static method visible from this class counts as a clash. The first one found is
        // reported, and the remaining supertypes are skipped.
        if (Visibility.isMethodVisible(
          scope.getSymbols().getAccessEvaluator(),
          node.getDefiningType(),
          inherited.get(),
          Visibility.ReferencedFromTestMethod.NO)) {

          scope.getErrors().markInvalid(node, I18nSupport.getLabel(
            "cannot.override.static.method", inherited.get().getSignature(), instance.getSignature()));
          break;
        }
      }
    }
  }
}
