/*
 * Works out whether a document's top class, and the methods and properties its request asks for,
 * can be offered for OpenAPI generation, writing the answers into the response while the base
 * visitor builds the outline. The first class visited becomes the top class. Its access keyword,
 * its modifiers from the index and its annotations set the two class-level flags, and each
 * member's flags also require them. Members are recorded by the range of their name. When the top
 * class closes, those records are paired with the outline children whose selection range is equal,
 * in the children's position order.
 */
package apex.jorje.lsp.impl.visitors;

import apex.jorje.data.Location;
import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleResponse;
import apex.jorje.lsp.api.apexoas.SymbolEligibility;
import apex.jorje.lsp.api.db.interfaces.IApexMethod;
import apex.jorje.lsp.api.db.interfaces.IApexType;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.impl.apexoas.ApexOASClientConfig;
import apex.jorje.lsp.impl.db.MemoryIndex;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/** Fills the eligibility response of a document's top class and the members its request asks for. */
public class ApexOASEligibleSymbolVisitor extends StandardDocumentSymbolVisitor {
  /**
   * Only these four keywords count as access; every other keyword counts as definition.
   */
  private static final Set<String> ACCESS = Set.of("public", "private", "protected", "global");

  private final ApexClassOASEligibleResponse response;
  private final ApexOASClientConfig config;
  /**
   * Eligibility for each member, keyed by the range of its name. It is computed the same way as
   * the outline's selection ranges, which is what lets visitEnd pair the two.
   */
  private final Map<Range, SymbolEligibility> members = new LinkedHashMap<>();
  private String source;
  /**
   * Type of the first class visited. Members count only when their defining type is this very
   * object, so members of nested classes are left out.
   */
  private TypeInfo top;
  private IApexType type;
  /**
   * Set when the top class has the REST resource annotation; it picks which method annotation
   * filter applies.
   */
  private boolean restClass;

  public ApexOASEligibleSymbolVisitor(ApexClassOASEligibleResponse response, ApexOASClientConfig config) {
    this.response = response;
    this.config = config;
  }

  @Override
  public void setDocument(Document document) {
    super.setDocument(document);
    source = document.getSource();
  }

  /** The access keyword of a group (private when none is written). */
  public static String access(ModifierGroup group) {
    // Takes the first access keyword in the group's order, so [global, static] gives global and
    // [static] alone gives private.
    return MemoryIndex.keywords(group).stream().filter(ACCESS::contains).findFirst().orElse("private");
  }

  public static List<String> definition(ModifierGroup group) {
    return MemoryIndex.keywords(group).stream().filter(k -> !ACCESS.contains(k)).collect(Collectors.toList());
  }

  private static String annotations(ModifierGroup group) {
    // Annotations are joined into one space-separated string of their Apex names, skipping any
    // without a resolved type; the configured predicate tests that whole string.
    return group.getAnnotations().stream().filter(a -> a.getType() != null)
        .map(a -> a.getType().getApexName()).collect(Collectors.joining(" "));
  }

  @Override
  public boolean visit(UserClass node, Scope scope) {
    // Only the first class reaches here while top is unset, so inner classes visited later don't
    // replace it.
    if (top == null) {
      top = node.getDefiningType();
      type = MemoryIndex.load(response.resourceUri, true, node).getTypes().get(0);
      ModifierGroup group = top.getModifiers();
      restClass = group.has(AnnotationTypeInfos.REST_RESOURCE);
      response.isEligible = config.generalClassAccessModifiers.test(access(group));
      // The OpenAPI flag needs all three filters to pass; the general flag needs only the access
      // filter.
      response.isApexOasEligible = config.apexOASClassAccessModifiers.test(access(group))
          && config.apexOASClassDefinitionModifiers.test(type.getModifiers())
          && config.apexOASClassRestAnnotations.test(annotations(group));
    }
    return super.visit(node, scope);
  }

  @Override
  public void visitEnd(UserClass node, Scope scope) {
    // The base call closes the type first and sorts its children by position, so the list below
    // comes out in source order.
    super.visitEnd(node, scope);
    if (node.getDefiningType() == top) {
      response.classSymbol = getDocumentSymbol().get(0);
      List<SymbolEligibility> symbols = new ArrayList<>();
      for (DocumentSymbol child : response.classSymbol.getChildren()) {
        // Outline children with no record here (fields, nested types, members not asked for,
        // compiler-made methods) are dropped.
        SymbolEligibility member = members.get(child.getSelectionRange());
        if (member != null) {
          member.docSymbol = child;
          symbols.add(member);
        }
      }
      response.symbols = symbols;
    }
  }

  @Override
  public boolean visit(Method node, Scope scope) {
    if (node.getDefiningType() == top && node.getMethodInfo().getGenerated() == Generated.USER
        && asked(response.request.includeAllMethods, response.request.methodNames, node.getName().getValue(), node.getDeclarationLoc())) {
      // Matches the index method by the very same location object as the declaration; get throws
      // when none matches.
      IApexMethod method = type.getMethods().stream()
          .filter(m -> m.getLocation() == node.getDeclarationLoc()).findFirst().get();
      ModifierGroup group = node.getMethodInfo().getModifiers();
      // A method that fails either exclusion is ineligible under both flags.
      boolean kept = config.excludeConstructor.test(method) && config.excludeInternalMethods.test(method);
      Predicate<String> annotationFilter = restClass ? config.apexOASMethodRestAnnotations : config.apexOASMethodAnnotations;
      add(node.getName().getLoc(),
          kept && response.isApexOasEligible && config.apexOASMethodAccessModifiers.test(access(group))
              && config.apexOASMethodDefinitionModifiers.test(method.getModifiers())
              && annotationFilter.test(annotations(group)),
          kept && response.isEligible && config.generalMethodAccessModifiers.test(access(group)));
    }
    return super.visit(node, scope);
  }

  @Override
  public boolean visit(Property node, Scope scope) {
    if (node.getDefiningType() == top
        && asked(response.request.includeAllProperties, response.request.propertyNames, node.getName().getValue(), node.getLoc())) {
      ModifierGroup group = node.getFieldInfo().getModifiers();
      // Unlike methods, the definition filter sees every keyword joined by spaces, access
      // included: public static gives "public static".
      add(node.getName().getLoc(),
          response.isApexOasEligible && config.apexOASPropAccessModifiers.test(access(group))
              && config.apexOASPropDefinitionModifiers.test(String.join(" ", MemoryIndex.keywords(group))),
          response.isEligible && config.generalPropAccessModifiers.test(access(group)));
    }
    return super.visit(node, scope);
  }

  private void add(Location name, boolean apexOasEligible, boolean eligible) {
    members.put(SourceFiles.toRange(source, name), new SymbolEligibility(apexOasEligible, eligible, null));
  }

  /**
   * A member is asked for when all is true (null counts as false), when its name equals a listed
   * name ignoring case, or when the request position lies in its declaration range with both ends
   * included. For a range from (3,2) to (5,3), position (5,3) is inside and (5,4) is not.
   */
  private boolean asked(Boolean all, List<String> names, String name, Location declaration) {
    Position at = response.request.position;
    Range range = SourceFiles.toRange(source, declaration);
    return Boolean.TRUE.equals(all) || names != null && names.stream().anyMatch(name::equalsIgnoreCase)
        || at != null && !before(at, range.getStart()) && !before(range.getEnd(), at);
  }

  private static boolean before(Position a, Position b) {
    // Strict, so equal positions are not before each other; this is what makes both ends of the
    // range count.
    return a.getLine() < b.getLine() || a.getLine() == b.getLine() && a.getCharacter() < b.getCharacter();
  }
}
