/*
 * Adds run-test lenses to a test class: one over the whole class that runs all its tests, and one
 * over each test method that runs just that method. The document is compiled on every request.
 * Only a compiled node that is a user class marked as a test yields any lenses. Each command
 * carries the class name as its argument, plus the method name for a single test.
 */
package apex.jorje.lsp.impl.codeLenses;

import apex.jorje.lsp.api.codeLenses.CodeLensProvider;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;

import com.google.inject.Inject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;

/** "Run All Tests" on a test class and "Run Test" on each of its test methods. */
public class StandardCodeLensProvider implements CodeLensProvider {
  @Inject private ApexDocumentService documents;
  @Inject private ApexCompilerService compiler;

  @Override
  public List<CodeLens> provideCodeLenses(CodeLensParams params) {
    List<CodeLens> lenses = new ArrayList<>();
    Document doc = documents.retrieve(URI.create(params.getTextDocument().getUri())).orElse(null);
    // A missing document leaves node null, which fails the instanceof check below and so returns
    // an empty list.
    Compilation node = doc == null ? null : compiler.compile(doc).getNode();
    if (!(node instanceof UserClass) || !node.getDefiningType().getModifiers().isTest()) {
      return lenses;
    }
    String name = node.getName().getValue();
    lenses.add(new CodeLens(SourceFiles.toRange(doc.getSource(), node.getLoc()),
        new Command("Run All Tests", "apex.test.class.run", List.of(name)), null));
    for (Method method : node.getMethods()) {
      // Methods of a test class that are not themselves marked as tests get no lens.
      if (method.getMethodInfo().getModifiers().isTest()) {
        lenses.add(new CodeLens(SourceFiles.toRange(doc.getSource(), method.getLoc()),
            new Command("Run Test", "apex.test.method.run", List.of(name, method.getName().getValue())), null));
      }
    }
    return lenses;
  }
}
