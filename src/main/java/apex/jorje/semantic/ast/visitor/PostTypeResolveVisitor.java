/*
 * Walks the tree after types are resolved, and returns true from defaultVisit so that children of
 * every node are visited. For each type declaration it creates virtual methods, collects the
 * errors in a multimap keyed by defining type, and attaches that type's entry to the node. Classes
 * and interfaces also get parent-visibility checks, and classes with resolved parents get
 * interface and static-clash checks. On the way out (visitEnd) it validates modifiers and
 * annotations of types, fields, properties, parameters and locals, and resolves modifier nodes. It
 * also registers locals, catch variables, method parameters and a per-type 'this' in the scope's
 * variable table.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.ParentVisibility;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.compilation.VirtualMethodsCreator;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.LocalContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.ParameterContext;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.HashMap;
import java.util.Map;

public class PostTypeResolveVisitor extends AstVisitor<SymbolScope> {
  /**
   * Holds one 'this' local per defining type, reused by every instance method of that type, so
   * each of them registers the same object.
   */
  private final Map<TypeInfo, LocalInfo> typeToThis;
  /**
   * Filled by every VirtualMethodsCreator call made by this visitor and never cleared. Each visit
   * reads only the entry for its own defining type.
   */
  private final ListMultimap<TypeInfo, CompilationException> errors;

  public PostTypeResolveVisitor() {
    this.errors = ArrayListMultimap.create();
    this.typeToThis = new HashMap<>();
  }

  @Override
  public boolean defaultVisit() {
    return true;
  }

  @Override
  public boolean visit(AnonymousClass node, SymbolScope scope) {
    VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
    scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));
    return true;
  }

  @Override
  public boolean visit(UserClass node, SymbolScope scope) {
    ParentVisibility.validate(scope, node);

    VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
    scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));

    // Interface-implementation and static-clash checks run only when the class's parent types have
    // resolved.
    if (node.getDefiningType().parents().isResolved()) {
      InterfaceImplementationValidator.get().validateInterfaceImplementations(node, scope);
      PostTypeResolveVisitorUtil.validateNoStaticMethodClashes(node, scope);
    }

    return true;
  }

  @Override
  public void visitEnd(UserClass node, SymbolScope scope) {
    // Runs after the class's children have been visited, and the same TypeContext is used for both
    // the modifier rules and IsTestValidation.
    TypeContext key = new TypeContext(node, scope);
    PostTypeResolveVisitorUtil.validateOneAnnotationPerType(node, scope);
    node.getModifiers().validateModifiers(key);

    IsTestValidation.validate(key, node);
  }

  @Override
  public boolean visit(UserEnum node, SymbolScope scope) {
    VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
    scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));
    return true;
  }

  @Override
  public void visitEnd(UserEnum node, SymbolScope scope) {
    // Enums get the same annotation and modifier checks as classes, but no test validation.
    AnnotationContext key = new TypeContext(node, scope);
    PostTypeResolveVisitorUtil.validateOneAnnotationPerType(node, scope);
    node.getModifiers().validateModifiers(key);
  }

  @Override
  public boolean visit(UserInterface node, SymbolScope scope) {
    TypeInfo definingType = node.getDefiningType();

    ParentVisibility.validate(scope, node);

    VirtualMethodsCreator.create(errors, scope.getSymbols(), definingType);
    scope.getErrors().markInvalid(node, errors.get(definingType));
    // The hierarchy validator writes its errors straight into the scope's errors, not into the
    // multimap.
    InterfaceHierarchyValidator.get().validate(node, scope.getErrors());
    return true;
  }

  @Override
  public void visitEnd(UserInterface node, SymbolScope scope) {
    AnnotationContext key = new TypeContext(node, scope);
    PostTypeResolveVisitorUtil.validateOneAnnotationPerType(node, scope);
    node.getModifiers().validateModifiers(key);
  }

  @Override
  public boolean visit(UserTrigger node, SymbolScope scope) {
    VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
    scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));
    return true;
  }

  @Override
  public boolean visit(VariableDeclaration node, SymbolScope scope) {
    // visit initializer
    return true;
  }

  @Override
  public void visitEnd(VariableDeclaration node, SymbolScope scope) {
    // Creates the local first, because the modifier rules below read modifiers from getLocalInfo.
    node.createLocal(scope);

    AnnotationContext context = new LocalContext(node, scope);
    for (ModifierOrAnnotationTypeInfo modifier : node.getLocalInfo().getModifiers().all()) {
      modifier.getRuleGroup().validate(context);
    }
  }

  @Override
  public boolean visit(VariableDeclarationStatements node, SymbolScope scope) {
    // The declared type is resolved on entry, before any child node is visited.
    node.resolveType(scope.getSymbols());
    return true;
  }

  @Override
  public boolean visit(CatchBlockStatement node, SymbolScope scope) {
    // The catch variable is created on entry, before the catch body is walked.
    node.createLocal(scope);
    return true;
  }

  @Override
  public void visitEnd(Property node, SymbolScope scope) {
    AnnotationContext key = FieldContext.createProperty(node, scope);
    node.getModifiersNode().validateModifiers(key);
  }

  @Override
  public void visitEnd(Field node, SymbolScope scope) {
    AnnotationContext key = FieldContext.createField(node, scope);
    node.getModifiers().validateModifiers(key);
  }

  @Override
  public void visitEnd(Parameter node, SymbolScope scope) {
    AnnotationContext key = new ParameterContext(node, scope);
    node.getModifiers().validateModifiers(key);
  }

  @Override
  public boolean visit(Method node, SymbolScope scope) {
    // only user defined methods get their modifiers validated
    if (node.getMethodInfo().getGenerated().isUserDefined()) {
      AnnotationContext key = new MethodContext(node, scope);
      node.getModifiersNode().validateModifiers(key);
    }
    // register 'this' (shared per defining type) and the parameters as variables
    if (!node.getMethodInfo().getModifiers().has(ModifierTypeInfos.STATIC)) {
      LocalInfo local;
      // Reuses the 'this' local stored for this defining type, or builds one and stores it the
      // first time.
      if (typeToThis.containsKey(node.getMethodInfo().getDefiningType())) {
        local = typeToThis.get(node.getMethodInfo().getDefiningType());
      } else {
        local = LocalInfo.buildThis(node.getMethodInfo().getDefiningType());
        typeToThis.put(node.getMethodInfo().getDefiningType(), local);

      }
      // Adding to the variable table returns a result, and any error in it is recorded at the
      // local's location.
      scope.getErrors().addIfError(node, local.getLoc(), scope.getSymbols().variables().add(local));
    }
    for (Parameter param : node.getMethodInfo().getParameters()) {
      // A parameter that fails to register, for example because of a duplicate name, is reported
      // at that parameter's location.
      scope.getErrors().addIfError(node, param.getLoc(), scope.getSymbols().variables().add(param.getVariable()));
    }
    return true;
  }

  @Override
  public boolean visit(BridgeMethodCreator node, SymbolScope scope) {
    // Bridge methods are created in the symbol table before the node's children are walked.
    node.createMethods(scope.getSymbols());

    return true;
  }

  @Override
  public void visitEnd(ModifierNode node, SymbolScope scope) {
    // Modifier nodes are resolved on the way out, after their children.
    node.resolve();
  }
}
