/*
 * Offers a quick fix that adds a stub private method to a class for each compiler diagnostic that
 * reports a missing method. provideCodeActions compiles the document and walks its tree to collect
 * every method call that has no resolved method info. It then matches each diagnostic message in
 * the request context against MISSING. A matched message is paired with a collected call whose
 * name, defining type and start position all agree with it. Each stub is inserted just before the
 * closing brace of the call's defining type, which is found through ApexOASService.symbol. Its
 * return type comes from how the call's result is used, and its parameter types come from the
 * argument expressions.
 */
package apex.jorje.lsp.impl.codeActions;

import apex.jorje.lsp.api.codeActions.CodeActionsProvider;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.visitors.VisitorFactory;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.apexoas.ApexOASService;
import apex.jorje.lsp.impl.telemetry.TelemetryData;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.inject.Inject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionKind;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/** "Declare missing method" for each call that the compiler finds no method of the current class for. */
public class StandardCodeActionsProvider implements CodeActionsProvider {
  /** The label method.does.not.exist. */
  private static final Pattern MISSING =
      Pattern.compile("Method does not exist or incorrect signature: (\\w+)\\(.*\\) from the type (.+)");

  @Inject private ApexDocumentService documents;
  @Inject private ApexCompilerService compiler;
  @Inject private VisitorFactory visitors;

  @Override
  public List<Either<Command, CodeAction>> provideCodeActions(CodeActionParams params, TelemetryData telemetryData) {
    List<Either<Command, CodeAction>> actions = new ArrayList<>();
    String uri = params.getTextDocument().getUri();
    // An unknown URI yields an empty list rather than an error.
    Document doc = documents.retrieve(URI.create(uri)).orElse(null);
    if (doc == null) {
      return actions;
    }
    CodeUnit unit = compiler.compile(doc);
    List<MethodCallExpression> calls = new ArrayList<>();
    // additionalValidate runs this visitor over the compiled tree. Returning true from
    // defaultVisit and from visit keeps the walk going into child nodes, so nested calls are
    // reached too.
    unit.additionalValidate(new AstVisitor<Scope>() {
      @Override
      protected boolean defaultVisit() {
        return true;
      }

      @Override
      public boolean visit(MethodCallExpression node, Scope scope) {
        // A call with no method info is one the compiler could not bind, and only such calls can
        // be tied to a missing-method diagnostic.
        if (node.getMethodInfo() == null) {
          calls.add(node);
        }
        return true;
      }
    });
    // Only the diagnostics the client sent with the request are considered, and each one is tried
    // against every unbound call.
    for (Diagnostic diagnostic : params.getContext().getDiagnostics()) {
      Matcher missing = MISSING.matcher(diagnostic.getMessage());
      // A message that does not match iterates over an empty list and so produces no action. For a
      // match, group 1 is the method name and group 2 the type name. For example, "Method does not
      // exist or incorrect signature: foo(Integer) from the type MyClass" gives foo and MyClass.
      for (MethodCallExpression call : missing.matches() ? calls : List.<MethodCallExpression>of()) {
        TypeInfo owner = call.getDefiningType();
        // All three checks must hold to tie a diagnostic to one call: same name, same owner text
        // through String.valueOf, and a call start equal to the diagnostic's range start. Two
        // calls to the same missing method therefore match only their own diagnostics, by
        // position.
        if (missing.group(1).equals(call.getMethodName().getValue()) && missing.group(2).equals(String.valueOf(owner))
            && SourceFiles.toRange(doc.getSource(), call.getLoc()).getStart().equals(diagnostic.getRange().getStart())) {
          Position end = ApexOASService.symbol(visitors, unit, owner).getRange().getEnd();
          Position brace = new Position(end.getLine(), end.getCharacter() - 1);
          // The stub is private with an empty body; its parameters are named arg0, arg1 and so on,
          // in call order.
          String edit = "\n    private " + returnType(call) + " " + missing.group(1) + "(" + arguments(call) + ") {}\n";
          CodeAction action = new CodeAction("Declare missing method");
          action.setKind(CodeActionKind.QuickFix);
          // Attaching the diagnostic ties this fix to that one error.
          action.setDiagnostics(List.of(diagnostic));
          // A zero-width range at the brace makes the edit a pure insertion into the requesting
          // document.
          action.setEdit(new WorkspaceEdit(Map.of(uri, List.of(new TextEdit(new Range(brace, brace), edit)))));
          actions.add(Either.forRight(action));
          // One telemetry entry is recorded per action offered, under the key declaredMethod.
          telemetryData.add("declaredMethod", missing.group(1));
        }
      }
    }
    return actions;
  }

  /** What the call's use expects: the declared or assigned variable's type, else void. */
  private static String returnType(MethodCallExpression call) {
    TypeInfo type = null;
    // A call that initializes a declared variable takes that local's type; for example, Integer n
    // = foo(); gives Integer.
    if (call.getDefiningNode() instanceof VariableDeclaration d && d.getLocalInfo() != null) {
      type = d.getLocalInfo().getType();
    } else if (call.getDefiningNode() instanceof AssignmentExpression a && a.getLeft() != call) {
      type = a.getLeft().getType();
    }
    // A call used as a bare statement, or in any other context, gets void.
    return type == null ? "void" : type.getApexName();
  }

  /**
   * Each argument becomes a parameter typed from its expression. An argument with no type, or of
   * the null type, becomes Object; for example, foo(5, null) gives "Integer arg0, Object arg1".
   */
  private static String arguments(MethodCallExpression call) {
    List<String> arguments = new ArrayList<>();
    for (Expression argument : call.getParameters()) {
      TypeInfo type = argument.getType();
      // arguments.size() is read before the add, so it gives the zero-based index of this
      // argument.
      arguments.add((type == null || type.getBasicType() == BasicType.NULL ? "Object" : type.getApexName()) + " arg" + arguments.size());
    }
    // A call with no arguments yields an empty string, so the stub gets empty parentheses.
    return String.join(", ", arguments);
  }
}
