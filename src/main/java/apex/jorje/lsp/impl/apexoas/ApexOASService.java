/*
 * Answers two requests by compiling documents taken from the document store. isEligible runs an
 * eligibility visitor over each compiled document and fills in a response that starts as false,
 * false. gatherContext builds the class detail, method details and property details of one
 * document, linking properties and inner types to symbols from the standard symbol visitor.
 * Leading comments are found by reparsing the source with comments kept as hidden tokens.
 */
package apex.jorje.lsp.impl.apexoas;

import static apex.jorje.lsp.impl.visitors.ApexOASEligibleSymbolVisitor.access;
import static apex.jorje.lsp.impl.visitors.ApexOASEligibleSymbolVisitor.definition;

import apex.jorje.lsp.api.apexoas.ApexAnnotationDetail;
import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleRequest;
import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleResponse;
import apex.jorje.lsp.api.apexoas.ApexClassOASGatherContextResponse;
import apex.jorje.lsp.api.apexoas.ApexOASClassDetail;
import apex.jorje.lsp.api.apexoas.ApexOASEligiblePayload;
import apex.jorje.lsp.api.apexoas.ApexOASInterface;
import apex.jorje.lsp.api.apexoas.ApexOASMethodDetail;
import apex.jorje.lsp.api.apexoas.ApexOASPropertyDetail;
import apex.jorje.lsp.api.db.interfaces.IApexMethod;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.visitors.ApexOASEligibleSymbolVisitorFactory;
import apex.jorje.lsp.api.visitors.VisitorFactory;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.db.MemoryIndex;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.lsp.impl.visitors.ApexOASEligibleSymbolVisitor;
import apex.jorje.lsp.impl.visitors.StandardDocumentSymbolVisitor;
import apex.jorje.parser.impl.HiddenToken;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserEngine;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;

/** The apexoas requests, answered from the compiled documents. */
public class ApexOASService {
  @Inject private ApexDocumentService documents;
  @Inject private ApexCompilerService compiler;
  @Inject private ApexOASEligibleSymbolVisitorFactory eligibility;
  @Inject private VisitorFactory visitors;

  public List<ApexClassOASEligibleResponse> isEligible(ApexOASEligiblePayload payload) {
    List<ApexClassOASEligibleResponse> responses = new ArrayList<>();
    for (ApexClassOASEligibleRequest request : payload.payload) {
      // Every request gets a response; when its document cannot be retrieved, that response stays
      // as constructed.
      ApexClassOASEligibleResponse response = new ApexClassOASEligibleResponse(false, false, request.resourceUri);
      response.setRequest(request);
      URI uri = URI.create(request.resourceUri);
      documents.retrieve(uri).ifPresent(doc -> {
        // The visitor is given the response and the document before additionalValidate walks the
        // compiled unit with it.
        ApexOASEligibleSymbolVisitor visitor = eligibility.createOasEligibilityVisitor(uri, response);
        visitor.setDocument(doc);
        compiler.compile(doc).additionalValidate(visitor);
      });
      responses.add(response);
    }
    return responses;
  }

  public ApexClassOASGatherContextResponse gatherContext(String resourceUri) {
    // An unknown URI yields null, not an empty response, so callers must check for it.
    Document doc = documents.retrieve(URI.create(resourceUri)).orElse(null);
    if (doc == null) {
      return null;
    }
    CodeUnit unit = compiler.compile(doc);
    Compilation node = unit.getNode();
    DocumentSymbol symbol = symbol(visitors, unit, node.getDefiningType());
    // Names and types come from the index's first type, while modifiers and locations come from
    // the AST. Both lists are read at the same index i, so they must list methods in the same
    // order, and the AST list must be at least as long as the indexed one.
    List<IApexMethod> indexed = MemoryIndex.load(resourceUri, true, node).getTypes().get(0).getMethods();
    List<ApexOASMethodDetail> methods = new ArrayList<>();
    for (int i = 0; i < indexed.size(); i++) {
      IApexMethod m = indexed.get(i);
      Method method = node.getMethods().get(i);
      ModifierGroup group = method.getMethodInfo().getModifiers();
      methods.add(new ApexOASMethodDetail(m.getMethodName(), m.getReturnType().getApexName(),
          m.getParameters().stream().map(p -> p.getType().getApexName()).collect(Collectors.toList()),
          MemoryIndex.keywords(group), annotations(group), comment(doc.getSource(), group, method.getDeclarationLoc().getStartIndex())));
    }
    List<ApexOASPropertyDetail> properties = new ArrayList<>();
    for (Property property : node.getProperties()) {
      ModifierGroup group = property.getFieldInfo().getModifiers();
      // A child symbol whose selection range equals this range becomes the property's symbol; with
      // no such child, or no class symbol, it is null.
      Range name = SourceFiles.toRange(doc.getSource(), property.getLoc());
      properties.add(new ApexOASPropertyDetail(property.getName().getValue(), property.getFieldInfo().getType().getApexName(),
          symbol == null ? null : Iterables.find(symbol.getChildren(), s -> s.getSelectionRange().equals(name), null),
          MemoryIndex.keywords(group), annotations(group), comment(doc.getSource(), group, property.getLoc().getStartIndex())));
    }
    return new ApexClassOASGatherContextResponse(detail(node.getDefiningType(), unit), methods, properties);
  }

  /**
   * Recursive through the superclass chain; returns null once a type has no superclass.
   */
  private ApexOASClassDetail detail(TypeInfo type, CodeUnit unit) {
    if (type == null) {
      return null;
    }
    ModifierGroup group = type.getModifiers();
    // Code units are matched by their top-level type, so for Outer.Inner the search uses Outer.
    TypeInfo top = type;
    while (top.getEnclosingType() != null) {
      top = top.getEnclosingType();
    }
    String name = top.getApexName();
    // Names are compared case-insensitively, as Apex names are. The freshly compiled unit is
    // searched before the index, so it wins over an indexed unit of the same name.
    CodeUnit own = Iterables.find(Iterables.concat(List.of(unit), compiler.getCodeUnits()),
        u -> u.getType() != null && u.getType().getApexName().equalsIgnoreCase(name), null);
    DocumentSymbol symbol = own == null ? null : symbol(visitors, own, type);
    // Only class, interface and enum children count as inner types.
    List<DocumentSymbol> inner = symbol == null ? List.of() : symbol.getChildren().stream()
        .filter(s -> s.getKind() == SymbolKind.Class || s.getKind() == SymbolKind.Interface || s.getKind() == SymbolKind.Enum)
        .collect(Collectors.toList());
    TypeInfo superType = type.parents().superType();
    // The class comment is read from the unit that declares the type, because a superclass may
    // live in another file.
    return new ApexOASClassDetail(type.getApexName(),
        type.parents().immediateInterfaces().stream().map(i -> new ApexOASInterface(i.getApexName())).collect(Collectors.toList()),
        detail(superType, unit), annotations(group), definition(group), List.of(access(group)), inner,
        own == null ? null : comment(own.getSourceFile().getBody(), group, type.getCodeUnitDetails().getLoc().getStartIndex()));
  }

  /**
   * Runs the symbol visitor over the unit's own source, then searches the tree breadth-first (the
   * list grows while it is scanned) for the symbol whose selection range equals the type's
   * location. Returns null when none does.
   */
  public static DocumentSymbol symbol(VisitorFactory visitors, CodeUnit unit, TypeInfo type) {
    URI uri = URI.create(unit.getSourceFile().getKnownName());
    String body = unit.getSourceFile().getBody();
    StandardDocumentSymbolVisitor visitor = visitors.createDocumentSymbolVisitor(uri);
    visitor.setDocument(new Document(uri, body));
    unit.additionalValidate(visitor);
    Range name = SourceFiles.toRange(body, type.getCodeUnitDetails().getLoc());
    List<DocumentSymbol> open = new ArrayList<>(visitor.getDocumentSymbol());
    for (int i = 0; i < open.size(); i++) {
      if (open.get(i).getSelectionRange().equals(name)) {
        return open.get(i);
      }
      // Null children are treated as none.
      open.addAll(open.get(i).getChildren() == null ? List.of() : open.get(i).getChildren());
    }
    return null;
  }

  private static List<ApexAnnotationDetail> annotations(ModifierGroup group) {
    // Annotations with no type are dropped. Parameters keep source order, and a repeated name
    // keeps its last value, so @A(x=1, x=2) maps x to 2.
    return group.getAnnotations().stream().filter(a -> a.getType() != null)
        .map(a -> new ApexAnnotationDetail(a.getType().getApexName(), a.getParameters().stream().collect(Collectors.toMap(
            AnnotationParameter::getName, AnnotationParameter::getValue, (x, y) -> y, LinkedHashMap::new))))
        .collect(Collectors.toList());
  }

  /** The comment just before a declaration and its modifiers. */
  private static String comment(String body, ModifierGroup group, int start) {
    // Modifiers can come before the declaration start, so the earlier index is used; a negative
    // modifier index is ignored.
    if (group.getLoc() != null && group.getLoc().getStartIndex() >= 0) {
      start = Math.min(start, group.getLoc().getStartIndex());
    }
    // lowerEntry takes the hidden token whose key is the greatest one below start.
    Map.Entry<Integer, HiddenToken> comment = ParserEngine.get(ParserEngine.Type.NAMED)
        .parse(SourceFile.builder().setBody(body).build(), ParserEngine.HiddenTokenBehavior.COLLECT_COMMENTS,
            ParserEngine.SoqlParserType.NEW)
        .getHiddenTokenMap().lowerEntry(start);
    // The comment is kept only if it ends at or before start with nothing but whitespace in
    // between. A comment, then a blank line, then the declaration returns the comment text; any
    // code in between gives null.
    return comment != null && comment.getValue().getLocation().getEndIndex() <= start
        && body.substring(comment.getValue().getLocation().getEndIndex(), start).isBlank()
        ? comment.getValue().getValue() : null;
  }
}
