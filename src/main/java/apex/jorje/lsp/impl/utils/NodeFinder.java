/*
 * Indexes one compiled unit for position lookups. The visitor keeps a stack of open spans for
 * types, methods and blocks; each recorded name widens every open span to its end, and closing a
 * span widens its parent. So a span covers all names inside it even when its own location is
 * short. Locals take the innermost open span as parent and stay visible until that span's end.
 * Lookups scan the flat occurrence list, and key turns a symbol into a string that stays equal
 * across separate compiles.
 */
package apex.jorje.lsp.impl.utils;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * The one way the request providers find what is under the cursor: walks a compiled unit through
 * CodeUnit.additionalValidate and records every name that validation resolved (its location and
 * its symbol, a Member or a TypeInfo), the locals with the span they are visible in, and the
 * declared types with their spans.
 */
public class NodeFinder extends AstVisitor<Scope> {

  /** A name in the source and the symbol it stands for (a Member or a TypeInfo). */
  public static final class Occurrence {
    public final Location loc;
    public final Object symbol;
    public final boolean declaration;

    Occurrence(Location loc, Object symbol, boolean declaration) {
      this.loc = loc;
      this.symbol = symbol;
      this.declaration = declaration;
    }
  }

  /** A source range whose end grows with every name recorded inside it. */
  public static final class Span {
    public final Object owner;
    public final int start;
    /**
     * Not final, because add and close keep extending it while the span is open.
     */
    public int end;
    /** For a local: the block it is declared in, whose end is its end. */
    private final Span parent;

    Span(Object owner, int start, int end, Span parent) {
      this.owner = owner;
      this.start = start;
      this.end = end;
      this.parent = parent;
    }

    public boolean contains(int offset) {
      // For example, a local declared at 120 in a block whose end grew to 300 contains 250 and 300
      // but not 100 or 310. A local declared with no open span has parent null and end
      // Integer.MAX_VALUE, so it runs to the end of the file.
      return start <= offset && offset <= (parent == null ? end : parent.end);
    }
  }

  public final List<Occurrence> occurrences = new ArrayList<>();
  /** Locals and parameters: owner is the Variable, start its declaration. */
  public final List<Span> locals = new ArrayList<>();
  /** Declared types: owner is the TypeInfo. */
  public final List<Span> types = new ArrayList<>();

  /**
   * The types, methods and blocks currently entered; each visit that pushes is paired with a
   * visitEnd that pops.
   */
  private final Deque<Span> open = new ArrayDeque<>();

  public static NodeFinder of(CodeUnit unit) {
    NodeFinder finder = new NodeFinder();
    if (unit != null && unit.getNode() != null) {
      unit.additionalValidate(finder);
    }
    return finder;
  }

  /** The innermost name whose location holds offset (also just after its last character). */
  public Occurrence at(int offset) {
    // Because the comparison is strict, a tie in length keeps the first recorded name. For
    // example, names at 10..20 and 14..18 with offset 16 give 14..18, while offset 20 matches only
    // 10..20.
    Occurrence best = null;
    for (Occurrence o : occurrences) {
      if (o.loc.getStartIndex() <= offset && offset <= o.loc.getEndIndex()
          && (best == null || o.loc.getEndIndex() - o.loc.getStartIndex()
              < best.loc.getEndIndex() - best.loc.getStartIndex())) {
        best = o;
      }
    }
    return best;
  }

  /** The name that ends exactly at offset. */
  public Occurrence endingAt(int offset) {
    // Returns the first match in recording order, or null when no name ends there.
    for (Occurrence o : occurrences) {
      if (o.loc.getEndIndex() == offset) {
        return o;
      }
    }
    return null;
  }

  /** A key naming the same symbol across compiles of its files. */
  public static String key(Object symbol) {
    // Generic arguments are dropped and the name is lowercased, since Apex names ignore case; for
    // example, List<Account> keys as "T:list".
    if (symbol instanceof TypeInfo) {
      String name = ((TypeInfo) symbol).getApexName();
      int generic = name.indexOf('<');
      return "T:" + (generic < 0 ? name : name.substring(0, generic)).toLowerCase(Locale.ROOT);
    }
    Member member = (Member) symbol;
    String owner = member.getDefiningType() == null ? "" : key(member.getDefiningType());
    String name = member.getName().toLowerCase(Locale.ROOT);
    switch (member.getMemberType()) {
      case METHOD:
        StringBuilder key = new StringBuilder("M:").append(owner).append('.').append(name).append('(');
        // Parameter types keep overloads apart; for example, foo(Integer) on type Acme keys as
        // "M:T:acme.foo(T:integer,)", trailing comma included.
        for (TypeInfo type : ((apex.jorje.semantic.symbol.member.method.MethodInfo) member).getParameterTypes()) {
          key.append(key(type)).append(',');
        }
        return key.append(')').toString();
      case LOCAL:
        // The declaration offset separates locals with the same name, so this key changes whenever
        // text before the declaration is edited.
        return "L:" + owner + '.' + name + '@' + member.getLoc().getStartIndex();
      // Any other member type keys by its owner and lowercased name alone.
      default:
        return "F:" + owner + '.' + name;
    }
  }

  @Override
  protected boolean defaultVisit() {
    return true;
  }

  private void add(Location loc, Object symbol, boolean declaration) {
    if (loc == null || symbol == null || loc.getStartIndex() < 0) {
      return;
    }
    // Unresolved types are dropped, so a lookup never lands on a type that was not bound.
    if (symbol instanceof TypeInfo && !((TypeInfo) symbol).isResolved()) {
      return;
    }
    occurrences.add(new Occurrence(loc, symbol, declaration));
    // Every open span is widened, not just the innermost, so each enclosing type, method and block
    // covers this name.
    for (Span span : open) {
      span.end = Math.max(span.end, loc.getEndIndex());
    }
  }

  private void addMember(Member member) {
    if (member != null) {
      add(member.getLoc(), member, true);
    }
  }

  private void addTypeRef(TypeRef ref, TypeInfo type) {
    if (ref != null && !ref.getNames().isEmpty()) {
      // Only the last identifier of a qualified type reference is recorded, so in a.b.C only C
      // maps to the type.
      add(Iterables.getLast(ref.getNames()).getLoc(), type, false);
    }
  }

  private void addLocal(Variable variable) {
    if (variable != null && variable.getLoc() != null && variable.getLoc().getStartIndex() >= 0) {
      add(variable.getLoc(), variable, true);
      // Visible from its declaration to the end of the innermost open block (or method).
      locals.add(new Span(variable, variable.getLoc().getStartIndex(), Integer.MAX_VALUE, open.peek()));
    }
  }

  private boolean openType(AstNode node, TypeInfo type) {
    // The declaration location comes from the type's code unit details. When those are absent, add
    // records nothing and only the span is opened.
    Location loc = type.getCodeUnitDetails() == null ? null : type.getCodeUnitDetails().getLoc();
    add(loc, type, true);
    Span span = openSpan(type, node.getLoc() != null && node.getLoc().getStartIndex() >= 0 ? node.getLoc() : loc);
    types.add(span);
    return true;
  }

  private Span openSpan(Object owner, Location loc) {
    // With no usable location, the span copies the range of the enclosing open span, or 0..0 at
    // the top level, and later names widen it.
    Span span = loc != null && loc.getStartIndex() >= 0
        ? new Span(owner, loc.getStartIndex(), loc.getEndIndex(), null)
        : new Span(owner, open.isEmpty() ? 0 : open.peek().start, open.isEmpty() ? 0 : open.peek().end, null);
    open.push(span);
    return span;
  }

  private void close() {
    Span span = open.pop();
    if (!open.isEmpty()) {
      // A child whose end grew past its parent's stretches the parent, so a block's growth reaches
      // its method and type.
      open.peek().end = Math.max(open.peek().end, span.end);
    }
  }

  @Override
  public boolean visit(UserClass node, Scope scope) {
    return openType(node, node.getDefiningType());
  }

  @Override
  public void visitEnd(UserClass node, Scope scope) {
    close();
  }

  @Override
  public boolean visit(UserInterface node, Scope scope) {
    return openType(node, node.getDefiningType());
  }

  @Override
  public void visitEnd(UserInterface node, Scope scope) {
    close();
  }

  @Override
  public boolean visit(UserEnum node, Scope scope) {
    return openType(node, node.getDefiningType());
  }

  @Override
  public void visitEnd(UserEnum node, Scope scope) {
    close();
  }

  @Override
  public boolean visit(UserTrigger node, Scope scope) {
    return openType(node, node.getDefiningType());
  }

  @Override
  public void visitEnd(UserTrigger node, Scope scope) {
    close();
  }

  @Override
  public boolean visit(Method node, Scope scope) {
    addMember(node.getMethodInfo());
    // The span is pushed before the children are visited, so parameters recorded inside the method
    // take it as parent and stay visible to its end.
    openSpan(node, node.getLoc());
    return true;
  }

  @Override
  public void visitEnd(Method node, Scope scope) {
    close();
  }

  @Override
  public boolean visit(BlockStatement node, Scope scope) {
    openSpan(node, node.getLoc());
    return true;
  }

  @Override
  public void visitEnd(BlockStatement node, Scope scope) {
    close();
  }

  @Override
  public boolean visit(Field node, Scope scope) {
    addMember(node.getFieldInfo());
    return true;
  }

  @Override
  public boolean visit(Property node, Scope scope) {
    addMember(node.getFieldInfo());
    return true;
  }

  @Override
  public boolean visit(Parameter node, Scope scope) {
    addTypeRef(node.getTypeRef(), node.getType());
    addLocal(node.getVariable());
    return true;
  }

  @Override
  public boolean visit(VariableDeclarationStatements node, Scope scope) {
    addTypeRef(node.getTypeRef(), node.getType());
    return true;
  }

  @Override
  public boolean visit(NewObjectExpression node, Scope scope) {
    addTypeRef(node.getTypeRef(), node.getType());
    return true;
  }

  @Override
  public boolean visit(VariableDeclaration node, Scope scope) {
    addLocal(node.getLocalInfo());
    return true;
  }

  @Override
  public boolean visit(VariableExpression node, Scope scope) {
    add(node.getIdentifier().getLoc(), node.getVariable(), false);
    return true;
  }

  @Override
  public boolean visit(MethodCallExpression node, Scope scope) {
    add(node.getMethodName().getLoc(), node.getMethodInfo(), false);
    return true;
  }

  @Override
  public boolean visit(ReferenceExpression node, Scope scope) {
    // The first getStaticNumberOfNamesBound() names are a type name, the rest the variables bound.
    List<Identifier> names = node.getNames();
    // A missing variable list is read as empty, so at most the static type name is recorded.
    List<Variable> variables = node.getVariables() == null ? List.of() : node.getVariables();
    int statics = node.getStaticNumberOfNamesBound();
    if (statics > 0 && statics <= names.size()) {
      // When every name is static, the whole reference is a type and the node's type is used.
      // Otherwise the type is the first bound variable's defining type, or null, which add drops.
      // For example, for Acct.total with one static name, Acct is recorded as the defining type of
      // the first variable, and then total as that variable.
      TypeInfo type = statics == names.size() ? node.getType()
          : variables.isEmpty() ? null : variables.get(0).getDefiningType();
      add(names.get(statics - 1).getLoc(), type, false);
    }
    // The loop is bounded by both lists, so extra names or extra variables are ignored rather than
    // paired wrongly.
    for (int i = 0; i < variables.size() && statics + i < names.size(); i++) {
      add(names.get(statics + i).getLoc(), variables.get(i), false);
    }
    return true;
  }
}
