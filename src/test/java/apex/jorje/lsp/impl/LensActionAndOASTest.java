/*
 * Exercises code lenses, the quick fix that declares a missing method, and the apexoas eligibility
 * and context requests on a server built from the real module. Files are written flat into a
 * per-test temporary root, and start initializes a fresh server with the given JSON options. A
 * reflective proxy stands in for the client so that only published diagnostics are kept. The
 * eligibility test compares the same class under default and customized options.
 */
package apex.jorje.lsp.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleRequest;
import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleResponse;
import apex.jorje.lsp.api.apexoas.ApexClassOASGatherContextResponse;
import apex.jorje.lsp.api.apexoas.ApexOASEligiblePayload;
import apex.jorje.lsp.impl.injection.ApexLanguageServerModule;
import apex.jorje.lsp.impl.services.ApexLanguageServer;

import com.google.gson.JsonParser;
import com.google.inject.Guice;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.services.LanguageClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Code lenses, the missing-method quick fix and the apexoas requests, through the real module. */
class LensActionAndOASTest {
  /**
   * JUnit injects a new temporary directory for each test method, and write resolves every file
   * against it.
   */
  @TempDir Path root;
  private final Map<String, List<Diagnostic>> diagnostics = new HashMap<>();

  private ApexLanguageServer start(String options) throws Exception {
    ApexLanguageServer server = Guice.createInjector(new ApexLanguageServerModule()).getInstance(ApexLanguageServer.class);
    // In this proxy client, publishDiagnostics stores the list by URI and every other client call
    // returns null.
    server.connect((LanguageClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {LanguageClient.class},
        (proxy, method, args) -> method.getName().equals("publishDiagnostics")
            ? diagnostics.put(((PublishDiagnosticsParams) args[0]).getUri(), ((PublishDiagnosticsParams) args[0]).getDiagnostics()) : null));
    InitializeParams params = new InitializeParams();
    // The workspace is given here as a root URI, not as workspace folders.
    params.setRootUri(root.toUri().toString());
    // Options are passed as parsed JSON. Gson's lenient parsing accepts the single-quoted keys and
    // values used in the eligibility test.
    params.setInitializationOptions(JsonParser.parseString(options));
    // Fails unless code actions are advertised as a plain boolean true.
    assertTrue(server.initialize(params).get().getCapabilities().getCodeActionProvider().getLeft());
    return server;
  }

  private String write(String file, String text) throws Exception {
    return Files.writeString(root.resolve(file), text).toUri().toString();
  }

  @Test
  void lensesAndDeclareMissingMethod() throws Exception {
    // Declares three methods: one marked by @isTest, one by testMethod, and a helper with neither,
    // which must get no lens.
    String test = write("FooTest.cls", "@isTest\nprivate class FooTest {\n    @isTest static void one() {}\n"
        + "    static testMethod void two() {}\n    static void helper() {}\n}");
    String plainText = "public class Plain {\n    public void run() {\n        foo(1, 'a');\n    }\n}";
    String plain = write("Plain.cls", plainText);
    ApexLanguageServer server = start("{}");
    List<? extends CodeLens> lenses = server.getTextDocumentService().codeLens(new CodeLensParams(new TextDocumentIdentifier(test))).get();
    // Expects one class-level lens plus one per test method, in source order.
    assertEquals(List.of("Run All Tests", "Run Test", "Run Test"), lenses.stream().map(l -> l.getCommand().getTitle()).collect(Collectors.toList()));
    // The third lens runs method two of class FooTest.
    assertEquals(List.of("FooTest", "two"), lenses.get(2).getCommand().getArguments());
    assertEquals(new Position(1, 14), lenses.get(0).getRange().getStart());
    // A class with no tests gets no lenses at all.
    assertEquals(List.of(), server.getTextDocumentService().codeLens(new CodeLensParams(new TextDocumentIdentifier(plain))).get());

    server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(plain, "apex", 1, plainText)));
    // Copies the published diagnostics into a mutable list and appends a made-up "Variable does
    // not exist" diagnostic. Since exactly one action is expected, that extra diagnostic must
    // produce none.
    List<Diagnostic> found = new ArrayList<>(diagnostics.get(plain));
    found.add(new Diagnostic(new Range(new Position(2, 8), new Position(2, 11)), "Variable does not exist: x"));
    // The request range is taken from the first published diagnostic.
    List<CodeAction> actions = server.getTextDocumentService().codeAction(new CodeActionParams(new TextDocumentIdentifier(plain),
        found.get(0).getRange(), new CodeActionContext(found))).get().stream().map(e -> e.getRight()).collect(Collectors.toList());
    assertEquals(1, actions.size(), found.toString());
    assertEquals("Declare missing method", actions.get(0).getTitle());
    assertEquals(List.of(new TextEdit(new Range(new Position(4, 0), new Position(4, 0)),
        "\n    private void foo(Integer arg0, String arg1) {}\n")), actions.get(0).getEdit().getChanges().get(plain));
  }

  /**
   * Sends one eligibility request for uri; the flag after uri is true exactly when no method list
   * is given. Maps "class <name>" to the class's two flags and each returned symbol's name to its
   * [isApexOasEligible, isEligible] pair, so a whole result compares as one map.
   */
  private Map<String, List<Boolean>> eligible(ApexLanguageServer server, String uri, ArrayList<String> methods) throws Exception {
    ApexClassOASEligibleResponse response = server.isEligible(new ApexOASEligiblePayload(List.of(
        new ApexClassOASEligibleRequest(uri, methods == null, false, null, methods, null)))).get().get(0);
    Map<String, List<Boolean>> result = new HashMap<>();
    result.put("class " + response.classSymbol.getName(), List.of(response.isApexOasEligible, response.isEligible));
    response.symbols.forEach(s -> result.put(s.docSymbol.getName(), List.of(s.isApexOasEligible, s.isEligible)));
    return result;
  }

  @Test
  void oasEligibilityAndContext() throws Exception {
    // Api has a global constructor, an @HttpGet global method and a private helper. The maps below
    // record how each one is judged under different options.
    String api = write("Api.cls", "@RestResource(urlMapping='/api/*')\nglobal class Api {\n    global Api() {}\n"
        + "    @HttpGet\n    global static String get() { return helper(); }\n    private static String helper() { return ''; }\n}");
    write("Base.cls", "public virtual class Base {}");
    write("Shape.cls", "public interface Shape {}");
    String child = write("Child.cls", "/** A child. */\npublic class Child extends Base implements Shape {\n"
        + "    public Integer size { get; set; }\n    // Area of the child.\n    @AuraEnabled\n    public Integer area(String unit) { return 1; }\n}");
    List<Boolean> yes = List.of(true, true);
    List<Boolean> no = List.of(false, false);
    // Under default options the class, get and helper are eligible on both flags, and the
    // constructor on neither.
    assertEquals(Map.of("class Api", yes, "Api", no, "get", yes, "helper", yes), eligible(start("{}"), api, null));
    // Restricting method access modifiers to global and public, and REST annotations to HttpGet,
    // leaves the private helper eligible but no longer OAS-eligible.
    assertEquals(Map.of("class Api", yes, "Api", no, "get", yes, "helper", List.of(false, true)), eligible(start(
        "{'apexOASMethodAccessModifiers': ['global', 'public'], 'apexOASMethodRestAnnotations': ['HttpGet']}"), api, null));
    // With class access modifiers set to public only, the global class Api loses OAS eligibility.
    // Asking for just helper returns only the class and that method.
    ApexLanguageServer server = start("{'apexOASClassAccessModifiers': 'public'}");
    assertEquals(Map.of("class Api", List.of(false, true), "helper", List.of(false, true)),
        eligible(server, api, new ArrayList<>(List.of("helper"))));

    // The same server gathers context for Child. The test checks its doc comment, base class,
    // interface, the line comment above its method, parameter types, annotation and property.
    ApexClassOASGatherContextResponse context = server.gatherContext(child).get();
    assertEquals("Child", context.classDetail.name);
    assertEquals("Shape", context.classDetail.interfaces.get(0).name);
    assertEquals("Base", context.classDetail.extendedClass.name);
    assertEquals("/** A child. */", context.classDetail.comment);
    assertEquals(List.of("public"), context.classDetail.accessModifiers);
    assertEquals("// Area of the child.", context.methods.get(0).comment.trim());
    assertEquals(List.of("String"), context.methods.get(0).parameterTypes);
    assertEquals("AuraEnabled", context.methods.get(0).annotations.get(0).name);
    assertEquals("size", context.properties.get(0).documentSymbol.getName());
  }
}
