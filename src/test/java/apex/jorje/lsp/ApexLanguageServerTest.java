/*
 * Drives the language server end to end through its Guice module, with a workspace in a temporary
 * directory and a stub client that records published diagnostics. One test opens, edits and
 * restores a class, then deletes a file it depends on, checking the diagnostics after each step,
 * and finally runs the grapher. The other test checks the nested outline returned for document
 * symbols. Each test starts its own server through start, which connects the client before sending
 * initialize.
 */
package apex.jorje.lsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.lsp.impl.injection.ApexLanguageServerModule;
import apex.jorje.lsp.impl.services.ApexLanguageServer;

import com.google.inject.Guice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceFolder;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApexLanguageServerTest {
  /**
   * Holds the latest diagnostics per document URI. Each publish replaces the previous list, so a
   * missing key means nothing was published for that document.
   */
  private final Map<String, List<Diagnostic>> diagnostics = new HashMap<>();

  /**
   * In this stub client only publishDiagnostics has an effect, and message requests complete at
   * once with no chosen action.
   */
  private final LanguageClient client = new LanguageClient() {
    @Override public void telemetryEvent(Object object) {}
    @Override public void publishDiagnostics(PublishDiagnosticsParams params) {
      diagnostics.put(params.getUri(), params.getDiagnostics());
    }
    @Override public void showMessage(MessageParams params) {}
    @Override public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams params) {
      return CompletableFuture.completedFuture(null);
    }
    @Override public void logMessage(MessageParams params) {}
  };

  /**
   * Builds a fresh server and connects the stub client. It then initializes with root as the only
   * workspace folder and fails fast unless document symbols are advertised as a plain boolean
   * true.
   */
  private ApexLanguageServer start(Path root) throws Exception {
    ApexLanguageServer server = Guice.createInjector(new ApexLanguageServerModule()).getInstance(ApexLanguageServer.class);
    server.connect(client);
    InitializeParams params = new InitializeParams();
    params.setWorkspaceFolders(List.of(new WorkspaceFolder(root.toUri().toString(), "ws")));
    InitializeResult result = server.initialize(params).get();
    assertTrue(result.getCapabilities().getDocumentSymbolProvider().getLeft());
    return server;
  }

  /**
   * Creates any missing parent directories first, since files sit in nested folders such as
   * force-app/classes, and returns the written path.
   */
  private static Path write(Path root, String file, String text) throws Exception {
    Path path = root.resolve(file);
    Files.createDirectories(path.getParent());
    return Files.writeString(path, text);
  }

  @Test
  void indexesWorkspaceAndPublishesDiagnostics(@TempDir Path root) throws Exception {
    // This project file names force-app as the package directory, which is where Helper and Main
    // are placed.
    write(root, "sfdx-project.json", "{\"packageDirectories\": [{\"path\": \"force-app\", \"default\": true}]}");
    // Account stub in the sObject folder. Main's acct.Name refers to its Name field, and the open
    // below expects no diagnostics.
    write(root, ".sfdx/tools/sobjects/standardObjects/Account.cls", "global class Account {\n    global String Name;\n}");
    Path helper = write(root, "force-app/classes/Helper.cls",
        "public class Helper {\n    public static Integer twice(Integer x) {\n        return x * 2;\n    }\n}");
    String main = "public class Main {\n    public Integer run(Account acct) {\n        String n = acct.Name;\n"
        + "        return Helper.twice(2);\n    }\n}";
    Path mainPath = write(root, "force-app/classes/Main.cls", main);
    String uri = mainPath.toUri().toString();
    ApexLanguageServer server = start(root);

    server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "apex", 1, main)));
    // Comparing with List.of() rather than null proves that an empty diagnostics list was actually
    // published on open.
    assertEquals(List.of(), diagnostics.get(uri));

    // Passes an undeclared variable instead of the literal 2.
    String changed = main.replace("twice(2)", "twice(missing)");
    server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
        new VersionedTextDocumentIdentifier(uri, 2), List.of(new TextDocumentContentChangeEvent(changed))));
    assertEquals(1, diagnostics.get(uri).size(), diagnostics.toString());
    assertEquals(new Position(3, 28), diagnostics.get(uri).get(0).getRange().getStart());

    // Version 3 restores the original text, which must clear the error again.
    server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
        new VersionedTextDocumentIdentifier(uri, 3), List.of(new TextDocumentContentChangeEvent(main))));
    assertEquals(List.of(), diagnostics.get(uri));
    // Deleting Helper on disk and reporting it as a Deleted watched file leaves Main's call to
    // Helper unresolved. Only that the diagnostics are non-empty is checked.
    Files.delete(helper);
    server.getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(
        List.of(new FileEvent(helper.toUri().toString(), FileChangeType.Deleted))));
    assertFalse(diagnostics.get(uri).isEmpty());

    // The grapher runs with no arguments. The test then reads apex-lsp.dot from the current
    // working directory and expects it to name ApexLanguageServer.
    ApexLanguageServerGrapher.main(new String[0]);
    assertTrue(Files.readString(Paths.get("apex-lsp.dot")).contains("ApexLanguageServer"));
  }

  @Test
  void outlinesNestedDeclarations(@TempDir Path root) throws Exception {
    String source = "public class Outer {\n    private Integer count;\n    public String name { get; set; }\n"
        + "    public Outer() {}\n    public void run() {}\n    public enum Color { RED, GREEN }\n"
        + "    public class Inner {\n        void go() {}\n    }\n}";
    String uri = write(root, "Outer.cls", source).toUri().toString();
    ApexLanguageServer server = start(root);
    server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "apex", 1, source)));

    List<DocumentSymbol> symbols = server.getTextDocumentService()
        .documentSymbol(new DocumentSymbolParams(new TextDocumentIdentifier(uri))).get()
        .stream().map(Either::getRight).collect(Collectors.toList());
    assertEquals(1, symbols.size());
    DocumentSymbol outer = symbols.get(0);
    assertEquals("Outer", outer.getName());
    assertEquals(SymbolKind.Class, outer.getKind());
    assertEquals(0, outer.getRange().getStart().getLine());
    assertEquals(9, outer.getRange().getEnd().getLine());
    // Direct children appear in source order, one per member; go is nested under Inner rather than
    // listed here.
    assertEquals(List.of("count", "name", "Outer", "run", "Color", "Inner"),
        outer.getChildren().stream().map(DocumentSymbol::getName).collect(Collectors.toList()));
    assertEquals(List.of(SymbolKind.Field, SymbolKind.Property, SymbolKind.Constructor, SymbolKind.Method,
        SymbolKind.Enum, SymbolKind.Class),
        outer.getChildren().stream().map(DocumentSymbol::getKind).collect(Collectors.toList()));
    // Index 4 is Color and index 5 is Inner, following the child order above. Enum constants
    // become children of the enum.
    DocumentSymbol color = outer.getChildren().get(4);
    assertEquals(List.of("RED", "GREEN"), color.getChildren().stream().map(DocumentSymbol::getName).collect(Collectors.toList()));
    assertEquals("go", outer.getChildren().get(5).getChildren().get(0).getName());
  }
}
