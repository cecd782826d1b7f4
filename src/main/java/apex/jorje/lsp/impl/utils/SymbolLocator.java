package apex.jorje.lsp.impl.utils;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;

/**
 * What the request providers share: the compiled document of a request with the symbol under its
 * cursor (found by NodeFinder), the declaration and the uses of a symbol across the index, and
 * the declaration of a symbol as text.
 */
@Singleton
public class SymbolLocator {

  private final ApexDocumentService documentService;
  private final ApexCompilerService compilerService;

  @Inject
  public SymbolLocator(ApexDocumentService documentService, ApexCompilerService compilerService) {
    this.documentService = documentService;
    this.compilerService = compilerService;
  }

  /** A request's document, compiled, and the name under the cursor (null when there is none). */
  public static final class Target {
    public final Document document;
    public final CodeUnit unit;
    public final NodeFinder finder;
    public final int offset;
    public final NodeFinder.Occurrence occurrence;

    Target(Document document, CodeUnit unit, int offset) {
      this.document = document;
      this.unit = unit;
      this.finder = NodeFinder.of(unit);
      this.offset = offset;
      this.occurrence = finder.at(offset);
    }
  }

  public Optional<Target> find(String uri, Position position) {
    return documentService.retrieve(URI.create(uri)).map(doc ->
        new Target(doc, compilerService.compile(doc), toOffset(doc.getSource(), position)));
  }

  /** Compiles text as the document uri against the index, leaving the index as it is. */
  public CodeUnit compile(String uri, String text) {
    SourceFile source = SourceFile.builder().setBody(text).setKnownName(uri).build();
    return ApexCompiler.compile(ImmutableList.of(source), compilerService.getCodeUnits(), false).get(0);
  }

  /** The units of the index, with the given one in place of the index's unit of the same file. */
  public List<CodeUnit> units(CodeUnit current) {
    String name = current.getSourceFile().getKnownName();
    List<CodeUnit> units = new ArrayList<>();
    units.add(current);
    for (CodeUnit unit : compilerService.getCodeUnits()) {
      if (!Objects.equals(unit.getSourceFile().getKnownName(), name)) {
        units.add(unit);
      }
    }
    return units;
  }

  /**
   * Where the symbol is declared: in the unit of the index (or target's own) holding its top type,
   * at the symbol's location, else (an SObject and its fields) at that unit's declaration of it.
   */
  public Optional<Location> declaration(Target target, Object symbol) {
    TypeInfo type = symbol instanceof TypeInfo ? (TypeInfo) symbol : ((Member) symbol).getDefiningType();
    if (type == null) {
      return Optional.empty();
    }
    apex.jorje.data.Location loc = !(symbol instanceof TypeInfo) ? ((Member) symbol).getLoc()
        : type.getCodeUnitDetails() == null ? null : type.getCodeUnitDetails().getLoc();
    while (type.getEnclosingType() != null) {
      type = type.getEnclosingType();
    }
    String typeKey = NodeFinder.key(type);
    String key = NodeFinder.key(symbol);
    for (CodeUnit unit : units(target.unit)) {
      if (unit.getType() != null && typeKey.equals(NodeFinder.key(unit.getType()))) {
        if (loc == null || loc.getStartIndex() < 0) {
          loc = null;
          for (NodeFinder.Occurrence o : (unit == target.unit ? target.finder : NodeFinder.of(unit)).occurrences) {
            if (o.declaration && key.equals(NodeFinder.key(o.symbol))) {
              loc = o.loc;
              break;
            }
          }
        }
        SourceFile source = unit.getSourceFile();
        return Optional.ofNullable(loc).map(l -> new Location(source.getKnownName(), SourceFiles.toRange(source.getBody(), l)));
      }
    }
    return Optional.empty();
  }

  /** Every name standing for the symbol in the index (declarations only when asked). */
  public List<Location> references(Target target, Object symbol, boolean includeDeclaration) {
    String key = NodeFinder.key(symbol);
    Map<String, Location> found = new LinkedHashMap<>();
    for (CodeUnit unit : units(target.unit)) {
      NodeFinder finder = unit == target.unit ? target.finder : NodeFinder.of(unit);
      SourceFile source = unit.getSourceFile();
      for (NodeFinder.Occurrence o : finder.occurrences) {
        if ((includeDeclaration || !o.declaration) && key.equals(NodeFinder.key(o.symbol))) {
          found.putIfAbsent(source.getKnownName() + '@' + o.loc.getStartIndex(),
              new Location(source.getKnownName(), SourceFiles.toRange(source.getBody(), o.loc)));
        }
      }
    }
    return new ArrayList<>(found.values());
  }

  public static int toOffset(String source, Position position) {
    int offset = 0;
    for (int line = 0; line < position.getLine(); line++) {
      int next = source.indexOf('\n', offset);
      if (next < 0) {
        return source.length();
      }
      offset = next + 1;
    }
    int lineEnd = source.indexOf('\n', offset);
    return Math.min(offset + position.getCharacter(), lineEnd < 0 ? source.length() : lineEnd);
  }

  public static String typeName(TypeInfo type) {
    return type == null ? "void" : type.getApexName();
  }

  /** The declaration as text: "String name", "Integer Foo.bar(String s)", "class Foo". */
  public static String describe(Object symbol) {
    if (symbol instanceof TypeInfo) {
      TypeInfo type = (TypeInfo) symbol;
      UnitType unitType = type.getUnitType();
      String kind = unitType == UnitType.INTERFACE || unitType == UnitType.ENUM || unitType == UnitType.TRIGGER
          ? unitType.name().toLowerCase(Locale.ROOT) : "class";
      return kind + " " + type.getApexName();
    }
    Member member = (Member) symbol;
    String owner = typeName(member.getDefiningType());
    switch (member.getMemberType()) {
      case LOCAL:
        return typeName(((Variable) member).getType()) + " " + member.getName();
      case METHOD:
        MethodInfo method = (MethodInfo) member;
        String head = method.isConstructor() ? owner : typeName(method.getReturnType()) + " " + owner + "." + member.getName();
        return head + "(" + parameters(method) + ")";
      default:
        return typeName(((Variable) member).getType()) + " " + owner + "." + member.getName();
    }
  }

  public static String parameters(MethodInfo method) {
    List<Parameter> parameters = method.getParameters();
    List<TypeInfo> types = method.getParameterTypes();
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < types.size(); i++) {
      shown.add(parameters != null && parameters.size() == types.size()
          ? typeName(types.get(i)) + " " + parameters.get(i).getName().getValue()
          : typeName(types.get(i)));
    }
    return String.join(", ", shown);
  }
}
