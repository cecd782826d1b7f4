/*
 * Builds an outline of a compiled document as the compiler's tree walk calls it. Each class,
 * interface, enum or trigger opens a symbol that collects the members visited before its matching
 * visitEnd, and members become leaf symbols. Open types sit on a stack, and a new symbol goes into
 * the children of the innermost open type, or into the top-level list when none is open. Children
 * are sorted when their type closes, and top-level symbols are sorted when the result is read.
 * setDocument must come first, since every range is computed from its source.
 */
package apex.jorje.lsp.impl.visitors;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.member.method.Generated;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;

/**
 * Collects the outline of a compiled document: its types with their members, nested as in the
 * source and ordered by position.
 */
public class StandardDocumentSymbolVisitor extends AstVisitor<Scope> {
  private static final Comparator<Position> POSITION =
      Comparator.comparingInt(Position::getLine).thenComparingInt(Position::getCharacter);
  /**
   * Orders symbols by the start of their full range, comparing line first and then character.
   */
  private static final Comparator<DocumentSymbol> BY_POSITION =
      Comparator.comparing(s -> s.getRange().getStart(), POSITION);

  private final List<DocumentSymbol> symbols = new ArrayList<>();
  /**
   * Innermost open type on top. Each type visit pushes and its visitEnd pops, so these calls must
   * pair up.
   */
  private final Deque<DocumentSymbol> types = new ArrayDeque<>();
  private Document document;

  public void setDocument(Document document) {
    this.document = document;
  }

  public List<DocumentSymbol> getDocumentSymbol() {
    // Sorts the live list in place and returns it, not a copy.
    symbols.sort(BY_POSITION);
    return symbols;
  }

  @Override
  public boolean visit(UserClass node, Scope scope) {
    return openType(node, SymbolKind.Class);
  }

  @Override
  public void visitEnd(UserClass node, Scope scope) {
    closeType();
  }

  @Override
  public boolean visit(UserInterface node, Scope scope) {
    return openType(node, SymbolKind.Interface);
  }

  @Override
  public void visitEnd(UserInterface node, Scope scope) {
    closeType();
  }

  @Override
  public boolean visit(UserEnum node, Scope scope) {
    return openType(node, SymbolKind.Enum);
  }

  @Override
  public void visitEnd(UserEnum node, Scope scope) {
    closeType();
  }

  @Override
  public boolean visit(UserTrigger node, Scope scope) {
    // Triggers appear with the class kind.
    return openType(node, SymbolKind.Class);
  }

  @Override
  public void visitEnd(UserTrigger node, Scope scope) {
    closeType();
  }

  @Override
  public boolean visit(Method node, Scope scope) {
    // Accessors, initializer blocks and trigger bodies are the compiler's, not declarations.
    if (node.getMethodInfo() == null || node.getMethodInfo().getGenerated() == Generated.USER) {
      add(node.getName(), node.isConstructor() ? SymbolKind.Constructor : SymbolKind.Method, node.getDeclarationLoc());
    }
    // Returning false keeps the walk out of the method body, so nothing declared inside a method
    // enters the outline.
    return false;
  }

  @Override
  public boolean visit(Field node, Scope scope) {
    // Fields of an enum are its values; a field outside any open type stays a plain field.
    boolean enumValue = !types.isEmpty() && types.peek().getKind() == SymbolKind.Enum;
    add(node.getName(), enumValue ? SymbolKind.EnumMember : SymbolKind.Field, node.getLoc());
    return false;
  }

  @Override
  public boolean visit(Property node, Scope scope) {
    add(node.getName(), SymbolKind.Property, node.getLoc());
    return false;
  }

  private boolean openType(Compilation node, SymbolKind kind) {
    // The type's location serves as its name, and its full range runs from the start of the name
    // to the end of its body.
    Range name = SourceFiles.toRange(document.getSource(), node.getLoc());
    Position end = SourceFiles.toPosition(document.getSource(), bodyEnd(node.getLoc().getEndIndex()));
    DocumentSymbol symbol = new DocumentSymbol(node.getName().getValue(), kind, new Range(name.getStart(), end), name);
    symbol.setChildren(new ArrayList<>());
    // The symbol is added before it is pushed, so a type lands in its enclosing type rather than
    // in its own children.
    add(symbol);
    types.push(symbol);
    return true;
  }

  private void closeType() {
    types.pop().getChildren().sort(BY_POSITION);
  }

  private void add(Identifier name, SymbolKind kind, Location declaration) {
    Range selection = SourceFiles.toRange(document.getSource(), name.getLoc());
    Range range = SourceFiles.toRange(document.getSource(), declaration);
    // The declaration range must hold the name.
    if (POSITION.compare(range.getStart(), selection.getStart()) > 0
        || POSITION.compare(range.getEnd(), selection.getEnd()) < 0) {
      // For example, a declaration range ending at (2,4) around a name ending at (2,9) is replaced
      // by the name's range.
      range = selection;
    }
    add(new DocumentSymbol(name.getValue(), kind, range, selection));
  }

  private void add(DocumentSymbol symbol) {
    if (types.isEmpty()) {
      symbols.add(symbol);
    } else {
      types.peek().getChildren().add(symbol);
    }
  }

  /**
   * The index just past the brace that closes the body opened after from, skipping strings and
   * comments; the end of the source when it is not closed.
   */
  private int bodyEnd(int from) {
    String source = document.getSource();
    // Depth counts open braces. The first { after from makes it 1, and the } that brings it back
    // to 0 ends the body. For "A { f() { } } x" scanned from after A, the second } returns the
    // index just past it.
    int depth = 0;
    for (int i = Math.max(from, 0); i < source.length(); i++) {
      char c = source.charAt(i);
      if (c == '\'') {
        // Skips a quoted string up to its closing quote, with a backslash also skipping the next
        // character, so braces and escaped quotes inside it don't count.
        for (i++; i < source.length() && source.charAt(i) != '\''; i++) {
          if (source.charAt(i) == '\\') {
            i++;
          }
        }
      } else if (source.startsWith("//", i)) {
        // Jumps to the newline that ends the line comment, and the loop step moves past it.
        i = source.indexOf('\n', i) < 0 ? source.length() : source.indexOf('\n', i);
      } else if (source.startsWith("/*", i)) {
        // Jumps to the slash that closes the block comment, or to the end of the source when the
        // comment is never closed.
        i = source.indexOf("*/", i + 2) < 0 ? source.length() : source.indexOf("*/", i + 2) + 1;
      } else if (c == '{') {
        depth++;
      } else if (c == '}' && --depth == 0) {
        return i + 1;
      }
    }
    return source.length();
  }
}
