/*
 * Keeps the document service in step with the client's open, change, save and close notifications,
 * and sends diagnostics after open, change and save. Open URIs are tracked in a concurrent set so
 * that republishOpenDocuments can recompile and republish each of them. publishDiagnostics
 * compiles the stored text and turns every compiler error into an Error diagnostic with source
 * "apex". Closing drops the stored text and reindexes an Apex file from disk.
 */
package apex.jorje.lsp.impl.document;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.document.DocumentLifecycleHandler;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.services.ApexLanguageServer;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.semantic.compiler.CodeUnit;

import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * Stores the text of open documents, compiles them after open, change and save, and publishes
 * their syntax and semantic errors.
 */
@Singleton
public class StandardDocumentLifecycleHandler implements DocumentLifecycleHandler {
  private final ApexDocumentService documentService;
  private final ApexCompilerService compilerService;
  /**
   * A Provider, so the server is looked up each time diagnostics are sent rather than once at
   * construction.
   */
  private final Provider<ApexLanguageServer> server;
  /**
   * A concurrent key set, so adds and removes during a republish pass do not throw.
   */
  private final Set<URI> openDocuments = ConcurrentHashMap.newKeySet();

  @Inject
  public StandardDocumentLifecycleHandler(
      ApexDocumentService documentService, ApexCompilerService compilerService, Provider<ApexLanguageServer> server) {
    this.documentService = documentService;
    this.compilerService = compilerService;
    this.server = server;
  }

  @Override
  public void handleDidOpen(DidOpenTextDocumentParams params) {
    URI uri = URI.create(params.getTextDocument().getUri());
    // The text is stored first, because publishDiagnostics reads it back from the service.
    documentService.store(uri, params.getTextDocument().getText());
    openDocuments.add(uri);
    publishDiagnostics(uri);
  }

  @Override
  public void handleDidChange(DidChangeTextDocumentParams params) {
    URI uri = URI.create(params.getTextDocument().getUri());
    // Full sync: the last change holds the whole text.
    documentService.store(uri, Iterables.getLast(params.getContentChanges()).getText());
    publishDiagnostics(uri);
  }

  @Override
  public void handleDidSave(DidSaveTextDocumentParams params) {
    URI uri = URI.create(params.getTextDocument().getUri());
    // A save that carries no text keeps the stored text and just compiles it again.
    if (params.getText() != null) {
      documentService.store(uri, params.getText());
    }
    publishDiagnostics(uri);
  }

  @Override
  public void handleDidClose(DidCloseTextDocumentParams params) {
    URI uri = URI.create(params.getTextDocument().getUri());
    // After close, the URI is left out of republishing, and with no stored text publishDiagnostics
    // would return early for it.
    openDocuments.remove(uri);
    documentService.remove(uri);
    // The index goes back to the text on disk (the file may be gone).
    if (SourceFiles.isApexFile(uri.toString())) {
      compilerService.reindex(uri);
    }
  }

  @Override
  public void republishOpenDocuments() {
    // Each open URI is compiled and published again in turn.
    openDocuments.forEach(this::publishDiagnostics);
  }

  private void publishDiagnostics(URI uri) {
    LanguageClient client = server.get().getClient();
    Optional<Document> document = documentService.retrieve(uri);
    // Anonymous Apex is compiled only wrapped, for requests: it has no diagnostics of its own.
    if (client == null || document.isEmpty() || SourceFiles.isAnonApex(uri.toString())) {
      return;
    }
    String source = document.get().getSource();
    CodeUnit unit = compilerService.compile(document.get());
    // Every error becomes one Error diagnostic; an empty list is still sent, which under the
    // protocol clears earlier diagnostics for the URI.
    List<Diagnostic> diagnostics = unit.getErrors().getErrors().stream()
        .map(error -> new Diagnostic(
            SourceFiles.toRange(source, error.getLoc()), error.getError(), DiagnosticSeverity.Error, "apex"))
        .collect(Collectors.toList());
    client.publishDiagnostics(new PublishDiagnosticsParams(uri.toString(), diagnostics));
  }
}
