/*
 * Builds completion items at the cursor by compiling up to three variants of the document text and
 * reading symbols from a NodeFinder over each. At a dotted position, it returns as soon as one
 * variant resolves the receiver before the dot. Otherwise, the variant whose finder holds the most
 * occurrences is used to find enclosing types and locals, or to resolve an unresolved receiver as
 * "this" or as a type name. Items collect in an insertion-ordered map keyed by lowercased label
 * plus detail. Duplicates from several sources are therefore dropped and the first one kept.
 */
package apex.jorje.lsp.impl.completions;

import apex.jorje.lsp.api.completions.CompletionStrategy;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.utils.NodeFinder;
import apex.jorje.lsp.impl.utils.SymbolLocator;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionParams;

/**
 * After "expr." the members of expr's type (static ones after a type name); elsewhere the locals
 * in scope, the members of the enclosing types and the type names. The text is compiled as it is
 * and with the unfinished name (and dot) cut out, so that a document broken at the cursor still
 * resolves the code before it.
 */
@Singleton
public class StandardCompletionStrategy implements CompletionStrategy {

  private final ApexDocumentService documentService;
  private final ApexCompilerService compilerService;
  private final SymbolLocator locator;

  @Inject
  public StandardCompletionStrategy(
      ApexDocumentService documentService, ApexCompilerService compilerService, SymbolLocator locator) {
    this.documentService = documentService;
    this.compilerService = compilerService;
    this.locator = locator;
  }

  @Override
  public List<CompletionItem> provideCompletions(CompletionParams params) {
    String uri = params.getTextDocument().getUri();
    Optional<Document> document = documentService.retrieve(URI.create(uri));
    if (document.isEmpty()) {
      // An unknown document gets no completions.
      return ImmutableList.of();
    }
    String text = document.get().getSource();
    int offset = SymbolLocator.toOffset(text, params.getPosition());
    int start = offset;
    // Walks back over identifier characters to the start of the word being typed. For example, in
    // "acc.name" with the cursor after "na", start lands on "n".
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
      start--;
    }
    int end = offset;
    // end also covers the rest of the word after the cursor, so the whole word is removed from the
    // variants below.
    while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
      end++;
    }
    // Only the part before the cursor filters; it is lowercased because labels are compared
    // lowercased.
    String prefix = text.substring(start, offset).toLowerCase(Locale.ROOT);
    boolean dotted = start > 0 && text.charAt(start - 1) == '.';
    // cut marks where the removed span begins: at the dot when there is one, so the dot goes too.
    int cut = dotted ? start - 1 : start;
    // Dotted variants are the text as is, then the name and dot replaced by ";", then the name and
    // dot simply removed; for "x = acc.na" that gives "x = acc.na", "x = acc;" and "x = acc".
    // Undotted variants are the word removed first, then the text as is.
    List<String> texts = dotted
        ? ImmutableList.of(text, text.substring(0, cut) + ";" + text.substring(end), text.substring(0, cut) + text.substring(end))
        : ImmutableList.of(text.substring(0, cut) + text.substring(end), text);

    // Insertion order is the order sources are added: locals, then enclosing members, then type
    // names.
    Map<String, CompletionItem> items = new LinkedHashMap<>();
    CodeUnit best = null;
    NodeFinder bestFinder = null;
    for (String candidate : texts) {
      CodeUnit unit = locator.compile(uri, candidate);
      NodeFinder finder = NodeFinder.of(unit);
      if (dotted) {
        // Looks for an occurrence that ends where the receiver's last name ends; for a call
        // receiver such as foo().b, that is the end of foo. Offsets before cut are the same in
        // every variant.
        NodeFinder.Occurrence receiver = finder.endingAt(receiverEnd(text, cut));
        if (receiver != null) {
          addReceiverMembers(items, receiver.symbol, prefix);
          // The first variant that resolves the receiver wins, and later variants are not
          // compiled.
          return new ArrayList<>(items.values());
        }
      }
      // Strict greater-than keeps the earlier variant on a tie; the first variant always seeds
      // best.
      if (bestFinder == null || finder.occurrences.size() > bestFinder.occurrences.size()) {
        best = unit;
        bestFinder = finder;
      }
    }

    List<TypeInfo> enclosing = new ArrayList<>();
    // Every type span containing the cut is collected. Each is inserted at index 0, reversing the
    // finder's order, and index 0 is the type "this." completes against.
    for (NodeFinder.Span span : bestFinder.types) {
      if (span.contains(cut)) {
        enclosing.add(0, (TypeInfo) span.owner);
      }
    }
    // With no type span around the cursor, the unit's own type is used as the enclosing type.
    if (enclosing.isEmpty() && best.getType() != null) {
      enclosing.add(best.getType());
    }
    if (dotted) {
      // The receiver did not resolve as a value: "this", else a type name for its statics.
      String name = text.substring(qualifierStart(text, cut), cut).trim();
      // "this." offers only the instance members of the first enclosing type.
      if (name.equalsIgnoreCase("this") && !enclosing.isEmpty()) {
        addMembers(items, enclosing.get(0), false, prefix);
      } else {
        for (TypeInfo type : types(bestFinder)) {
          String apexName = type.getApexName();
          // A type matches by its full name or by a trailing dotted part, case-insensitively; for
          // example, "Inner" matches "Outer.Inner". Only the first match in types() order gives
          // its static members.
          if (apexName.equalsIgnoreCase(name) || apexName.toLowerCase(Locale.ROOT).endsWith("." + name.toLowerCase(Locale.ROOT))) {
            addMembers(items, type, true, prefix);
            break;
          }
        }
      }
      return new ArrayList<>(items.values());
    }

    for (NodeFinder.Span local : bestFinder.locals) {
      // A local is offered only when its span starts before the cut and contains it, so a span
      // starting at or after the cut is skipped.
      if (local.start < cut && local.contains(cut)) {
        add(items, (Variable) local.owner, prefix);
      }
    }
    // null asks for both static and instance members.
    for (TypeInfo type : enclosing) {
      addMembers(items, type, null, prefix);
    }
    // All known type names come last, filtered by the prefix like everything else.
    for (TypeInfo type : types(bestFinder)) {
      add(items, type, prefix);
    }
    return new ArrayList<>(items.values());
  }

  /** Where the receiver's last name ends: before the arguments of a call such as foo(). */
  private static int receiverEnd(String text, int dot) {
    // For a receiver ending in ")", scans backwards keeping depth as closing minus opening
    // parentheses, and returns where depth reaches zero at the matching "(". For example,
    // "foo(a(b))." returns 3, the end of foo. If no match is found, or the receiver does not end
    // in ")", the dot's index is returned.
    int end = dot;
    if (end > 0 && text.charAt(end - 1) == ')') {
      int depth = 0;
      for (int i = end - 1; i >= 0; i--) {
        char c = text.charAt(i);
        depth += c == ')' ? 1 : c == '(' ? -1 : 0;
        if (depth == 0) {
          return i;
        }
      }
    }
    return end;
  }

  /** The start of a dotted name such as Outer.Inner that ends at dot. */
  private static int qualifierStart(String text, int dot) {
    // Stops at the first character that is neither an identifier part nor a dot; for "x =
    // Outer.Inner." it returns the index of "O", and the caller trims the result.
    int start = dot;
    while (start > 0 && (Character.isJavaIdentifierPart(text.charAt(start - 1)) || text.charAt(start - 1) == '.')) {
      start--;
    }
    return start;
  }

  /** The declared types of the document, the top types of the index and the built-in types. */
  private List<TypeInfo> types(NodeFinder finder) {
    // The order matters to the static-member lookup: this document's types first, then each
    // indexed unit's type, then the built-in types.
    List<TypeInfo> types = new ArrayList<>();
    for (NodeFinder.Span span : finder.types) {
      types.add((TypeInfo) span.owner);
    }
    for (CodeUnit unit : compilerService.getCodeUnits()) {
      if (unit.getType() != null) {
        types.add(unit.getType());
      }
    }
    types.addAll(TypeInfos.all());
    return types;
  }

  private void addReceiverMembers(Map<String, CompletionItem> items, Object symbol, String prefix) {
    // A type receiver, such as a class name, gets static members. A method receiver gets the
    // instance members of its return type. Anything else is cast to Variable and gets the instance
    // members of its type.
    if (symbol instanceof TypeInfo) {
      addMembers(items, (TypeInfo) symbol, true, prefix);
    } else if (symbol instanceof MethodInfo) {
      addMembers(items, ((MethodInfo) symbol).getReturnType(), false, prefix);
    } else {
      addMembers(items, ((Variable) symbol).getType(), false, prefix);
    }
  }

  /** The methods, fields and properties of type and its super types: static, instance or (null) both. */
  private void addMembers(Map<String, CompletionItem> items, TypeInfo type, Boolean statics, String prefix) {
    Set<String> seen = new HashSet<>();
    // Walks up the superclass chain and stops at a null or unresolved type, or when an Apex name
    // repeats; the seen set ends the walk if the chain loops back.
    for (TypeInfo t = type; t != null && t.isResolved() && seen.add(t.getApexName()); t = t.parents().superType()) {
      for (MethodInfo method : t.methods().all()) {
        // Constructors, static initializers and property accessors are skipped; the rest must
        // match the requested staticness unless statics is null.
        if (!method.isConstructor() && !method.isStaticInitialization() && !method.isPropertyAccessor()
            && (statics == null || statics == isStatic(method))) {
          add(items, method, prefix);
        }
      }
      for (Variable field : t.fields().all()) {
        if (statics == null || statics == isStatic(field)) {
          add(items, field, prefix);
        }
      }
    }
  }

  private static boolean isStatic(Member member) {
    // A member with no modifier group counts as an instance member.
    return member.getModifiers() != null && member.getModifiers().has(ModifierTypeInfos.STATIC);
  }

  /**
   * Builds one item from a type or a member and keeps it only if its lowercased label starts with
   * the prefix; an empty prefix keeps everything.
   */
  private static void add(Map<String, CompletionItem> items, Object symbol, String prefix) {
    CompletionItem item;
    if (symbol instanceof TypeInfo) {
      TypeInfo type = (TypeInfo) symbol;
      String name = type.getApexName();
      // The label is the last dotted part of the name, so "Outer.Inner" gives "Inner", while the
      // detail keeps the full name.
      item = new CompletionItem(name.substring(name.lastIndexOf('.') + 1));
      item.setKind(type.getUnitType() == UnitType.INTERFACE ? CompletionItemKind.Interface
          : type.getUnitType() == UnitType.ENUM ? CompletionItemKind.Enum : CompletionItemKind.Class);
      item.setDetail(name);
    } else {
      Member member = (Member) symbol;
      item = new CompletionItem(member.getName());
      switch (member.getMemberType()) {
        case METHOD:
          MethodInfo method = (MethodInfo) member;
          item.setKind(CompletionItemKind.Method);
          item.setDetail(SymbolLocator.typeName(method.getReturnType()) + " " + member.getName()
              + "(" + SymbolLocator.parameters(method) + ")");
          break;
        case LOCAL:
          item.setKind(CompletionItemKind.Variable);
          item.setDetail(SymbolLocator.typeName(((Variable) member).getType()));
          break;
        default:
          // Any member type other than method or local is read as a Variable: kind Property for
          // properties and Field otherwise.
          item.setKind(member.getMemberType() == Member.Type.PROPERTY ? CompletionItemKind.Property : CompletionItemKind.Field);
          item.setDetail(SymbolLocator.typeName(((Variable) member).getType()));
      }
    }
    if (item.getLabel().toLowerCase(Locale.ROOT).startsWith(prefix)) {
      // putIfAbsent keeps the first item per key. Overloads with different details each appear,
      // but a member seen again with the same label and detail appears once.
      items.putIfAbsent(item.getLabel().toLowerCase(Locale.ROOT) + ":" + item.getDetail(), item);
    }
  }
}
