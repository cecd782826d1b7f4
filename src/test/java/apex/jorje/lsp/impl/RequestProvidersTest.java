/*
 * Checks hover, go to definition, references, completion and rename against two workspace classes
 * and an sObject stub, each test starting from a fresh server built by start. Positions sent to
 * the server and read from its answers are zero-based line and character pairs, so each assertion
 * can be traced against the MAIN and UTIL text. Completion tests replace Main's text through
 * didChange before asking. The anonymous test opens a script that exists only in the editor.
 */
package apex.jorje.lsp.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.lsp.impl.injection.ApexLanguageServerModule;
import apex.jorje.lsp.impl.services.ApexLanguageServer;

import com.google.inject.Guice;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hover, definition, references, completion and rename through the real module. */
class RequestProvidersTest {
  private static final String MAIN = "public class Main {\n"
      + "    public Integer run(Account acct) {\n"
      + "        String name = acct.Name;\n"
      + "        Util.counter = Util.twice(name.length());\n"
      + "        return Util.counter;\n"
      + "    }\n"
      + "}";
  private static final String UTIL = "public class Util {\n"
      + "    public static Integer counter = 0;\n"
      + "    public static Integer twice(Integer x) {\n"
      + "        return x * 2 + counter;\n"
      + "    }\n"
      + "    public Integer size() { return 1; }\n"
      + "}";

  @TempDir Path root;
  /**
   * Text document service of the server started for the current test.
   */
  private TextDocumentService docs;
  private String main;
  private String util;
  private String account;

  /**
   * Runs before every test. It writes the project file, the Account stub, Util and Main, starts a
   * server rooted at the temporary directory, and opens Main with the MAIN text that every test
   * starts from.
   */
  @BeforeEach
  void start() throws Exception {
    write("sfdx-project.json", "{\"packageDirectories\": [{\"path\": \"force-app\"}]}");
    account = write(".sfdx/tools/sobjects/standardObjects/Account.cls", "global class Account {\n    global String Name;\n}");
    util = write("force-app/classes/Util.cls", UTIL);
    main = write("force-app/classes/Main.cls", MAIN);
    ApexLanguageServer server = Guice.createInjector(new ApexLanguageServerModule()).getInstance(ApexLanguageServer.class);
    server.connect(new LanguageClient() {
      @Override public void telemetryEvent(Object object) {}
      @Override public void publishDiagnostics(PublishDiagnosticsParams params) {}
      @Override public void showMessage(MessageParams params) {}
      @Override public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams params) {
        return CompletableFuture.completedFuture(null);
      }
      @Override public void logMessage(MessageParams params) {}
    });
    InitializeParams params = new InitializeParams();
    params.setRootUri(root.toUri().toString());
    server.initialize(params).get();
    docs = server.getTextDocumentService();
    open(main, MAIN);
  }

  /**
   * Creates parent folders, writes the file and returns its URI, the form every request and
   * assertion uses.
   */
  private String write(String file, String text) throws Exception {
    Path path = root.resolve(file);
    Files.createDirectories(path.getParent());
    return Files.writeString(path, text).toUri().toString();
  }

  private void open(String uri, String text) {
    docs.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "apex", 1, text)));
  }

  private String hover(String uri, int line, int character) throws Exception {
    return docs.hover(new HoverParams(new TextDocumentIdentifier(uri), new Position(line, character)))
        .get().getContents().getRight().getValue();
  }

  private List<? extends Location> definition(String uri, int line, int character) throws Exception {
    return docs.definition(new DefinitionParams(new TextDocumentIdentifier(uri), new Position(line, character))).get().getLeft();
  }

  /**
   * Formats a location as file name:line:character, for example "Util.cls:2:26", so results
   * compare as short strings.
   */
  private static String at(Location loc) {
    return loc.getUri().substring(loc.getUri().lastIndexOf('/') + 1) + ":" + loc.getRange().getStart().getLine()
        + ":" + loc.getRange().getStart().getCharacter();
  }

  /**
   * Replaces Main's whole text with text, always as version 2. It then asks for completion at the
   * zero-based position and formats each item as label|kind|detail.
   */
  private List<String> complete(String text, int line, int character) throws Exception {
    docs.didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(main, 2),
        List.of(new TextDocumentContentChangeEvent(text))));
    List<CompletionItem> items = docs.completion(new CompletionParams(new TextDocumentIdentifier(main),
        new Position(line, character))).get().getRight().getItems();
    return items.stream().map(i -> i.getLabel() + "|" + i.getKind() + "|" + i.getDetail()).collect(Collectors.toList());
  }

  @Test
  void hoverDefinitionAndReferences() throws Exception {
    assertTrue(hover(main, 3, 36).contains("String name"));
    assertTrue(hover(main, 3, 29).contains("Integer Util.twice(Integer x)"));
    assertTrue(hover(main, 3, 23).contains("class Util"));

    assertEquals(List.of("Util.cls:2:26"), definition(main, 3, 29).stream().map(RequestProvidersTest::at).collect(Collectors.toList()));
    assertEquals(List.of("Account.cls:0:13"), definition(main, 1, 25).stream().map(RequestProvidersTest::at).collect(Collectors.toList()));
    assertEquals(List.of("Account.cls:1:18"), definition(main, 2, 28).stream().map(RequestProvidersTest::at).collect(Collectors.toList()));

    ReferenceParams params = new ReferenceParams(new TextDocumentIdentifier(main), new Position(4, 22), new ReferenceContext(true));
    assertEquals(List.of("Main.cls:3:13", "Main.cls:4:20", "Util.cls:1:26", "Util.cls:3:23"),
        docs.references(params).get().stream().map(RequestProvidersTest::at).sorted().collect(Collectors.toList()));
    params.setContext(new ReferenceContext(false));
    // Without the declaration, only the three uses remain.
    assertEquals(3, docs.references(params).get().size());
  }

  @Test
  void completion() throws Exception {
    List<String> afterString = complete(MAIN.replace("return Util.counter;", "name.\n        return 1;"), 4, 13);
    assertTrue(afterString.contains("length|Method|Integer length()"), afterString.toString());
    // After the class name only static members appear: twice and counter, but not the instance
    // method size.
    List<String> statics = complete(MAIN.replace("return Util.counter;", "Util.\n        return 1;"), 4, 13);
    assertTrue(statics.contains("twice|Method|Integer twice(Integer x)"), statics.toString());
    assertTrue(statics.contains("counter|Field|Integer"), statics.toString());
    assertTrue(statics.stream().noneMatch(s -> s.startsWith("size|")), statics.toString());
    // Character 10 ends the partial word na, which should offer the local variable name.
    List<String> local = complete(MAIN.replace("return Util.counter;", "na\n        return 1;"), 4, 10);
    assertTrue(local.contains("name|" + CompletionItemKind.Variable + "|String"), local.toString());
  }

  @Test
  void renameAcrossFiles() throws Exception {
    // Renames twice from its call site in Main. Main gets one edit at character 28, where the name
    // starts, and the declaration in Util at 2:26 gets the new text.
    Map<String, List<TextEdit>> changes = docs.rename(new RenameParams(new TextDocumentIdentifier(main), new Position(3, 29), "triple"))
        .get().getChanges();
    assertEquals(1, changes.get(main).size());
    assertEquals(new Position(3, 28), changes.get(main).get(0).getRange().getStart());
    assertEquals(new Position(2, 26), changes.get(util).get(0).getRange().getStart());
    assertEquals("triple", changes.get(util).get(0).getNewText());
    assertEquals(Map.of(), docs.rename(new RenameParams(new TextDocumentIdentifier(main), new Position(2, 10), "Text"))
        .get().getChanges());
  }

  @Test
  void anonymousApex() throws Exception {
    // This file is never written to disk; the script exists only as the opened document.
    String anon = root.resolve("scripts/run.apex").toUri().toString();
    open(anon, "String s = 'x';\nInteger n = s.length();");
    assertTrue(hover(anon, 1, 12).contains("String s"));
    assertEquals(List.of("run.apex:0:7"), definition(anon, 1, 12).stream().map(RequestProvidersTest::at).collect(Collectors.toList()));
  }
}
