/*
 * Implements the LSP lifecycle and routes requests to the injected text-document and workspace
 * services. initialize records the root and settings, indexes the root synchronously, notes
 * whether the client can register file watchers, and advertises the capabilities. initialized then
 * registers a watcher for class and trigger files when that is allowed. shutdown and exit follow
 * the protocol's exit-code rule, and the OAS requests run off the calling thread.
 */
package apex.jorje.lsp.impl.services;

import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleResponse;
import apex.jorje.lsp.api.apexoas.ApexClassOASGatherContextResponse;
import apex.jorje.lsp.api.apexoas.ApexOASEligiblePayload;
import apex.jorje.lsp.api.apexoas.OASService;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.impl.apexoas.ApexOASService;
import apex.jorje.lsp.impl.telemetry.TelemetryFactory;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CodeLensOptions;
import org.eclipse.lsp4j.CompletionOptions;
import org.eclipse.lsp4j.DidChangeWatchedFilesCapabilities;
import org.eclipse.lsp4j.DidChangeWatchedFilesRegistrationOptions;
import org.eclipse.lsp4j.FileSystemWatcher;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.Registration;
import org.eclipse.lsp4j.RegistrationParams;
import org.eclipse.lsp4j.SaveOptions;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextDocumentSyncOptions;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageClientAware;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server: initialize indexes the workspace before it answers, so that the documents opened
 * afterwards resolve names across its files.
 */
@Singleton
public class ApexLanguageServer implements LanguageServer, LanguageClientAware, OASService {

  private static final Logger logger = LoggerFactory.getLogger(ApexLanguageServer.class);

  private final StandardTextDocumentService textDocumentService;
  private final StandardWorkspaceService workspaceService;
  private final ServerSetup serverSetup;
  private final ApexCompilerService compilerService;
  /**
   * Guice fills this field after the constructor returns, so the constructor must not use it.
   */
  @Inject private ApexOASService oasService;
  /**
   * These fields are written by one call (connect, initialize, shutdown) and read by later calls
   * that may run on other threads; volatile makes each write visible to those reads.
   */
  private volatile LanguageClient client;
  private volatile boolean registerFileWatchers;
  private volatile boolean shutdown;

  @Inject
  public ApexLanguageServer(
      StandardTextDocumentService textDocumentService,
      StandardWorkspaceService workspaceService,
      ServerSetup serverSetup,
      ApexCompilerService compilerService) {
    this.textDocumentService = textDocumentService;
    this.workspaceService = workspaceService;
    this.serverSetup = serverSetup;
    this.compilerService = compilerService;
  }

  @Override
  public CompletableFuture<InitializeResult> initialize(InitializeParams params) {
    Path root = root(params);
    serverSetup.setRoot(root);
    serverSetup.updateSettings(params.getInitializationOptions());
    // With no root the workspace is not indexed here, and units enter the index only as their
    // documents are compiled.
    if (root != null) {
      // Indexing finishes before the result future is created, so the client gets the initialize
      // response only after every class and trigger has been compiled.
      compilerService.indexWorkspace(root);
    }
    DidChangeWatchedFilesCapabilities watch =
        params.getCapabilities() == null || params.getCapabilities().getWorkspace() == null
            ? null
            : params.getCapabilities().getWorkspace().getDidChangeWatchedFiles();
    // Dynamic registration must be explicitly true. A missing capabilities object, workspace
    // section, watch capability or flag each leaves watchers unregistered.
    registerFileWatchers = watch != null && Boolean.TRUE.equals(watch.getDynamicRegistration());

    ServerCapabilities capabilities = new ServerCapabilities();
    TextDocumentSyncOptions sync = new TextDocumentSyncOptions();
    sync.setOpenClose(true);
    // With full sync, each didChange carries the whole text of the document rather than
    // incremental edits.
    sync.setChange(TextDocumentSyncKind.Full);
    sync.setSave(new SaveOptions(true));
    capabilities.setTextDocumentSync(sync);
    capabilities.setDocumentSymbolProvider(true);
    capabilities.setHoverProvider(true);
    capabilities.setDefinitionProvider(true);
    capabilities.setReferencesProvider(true);
    capabilities.setRenameProvider(true);
    // Completion has no resolve step and is triggered automatically after a dot, as in a member
    // access.
    capabilities.setCompletionProvider(new CompletionOptions(false, ImmutableList.of(".")));
    capabilities.setCodeLensProvider(new CodeLensOptions(false));
    capabilities.setCodeActionProvider(true);
    return CompletableFuture.completedFuture(new InitializeResult(capabilities));
  }

  @Override
  public void initialized(InitializedParams params) {
    // The client watches the class and trigger files for us when it can register watchers.
    if (registerFileWatchers && client != null) {
      DidChangeWatchedFilesRegistrationOptions options = new DidChangeWatchedFilesRegistrationOptions(
          ImmutableList.of(new FileSystemWatcher(Either.forLeft("**/*.{cls,trigger}"))));
      client.registerCapability(new RegistrationParams(ImmutableList.of(
          new Registration("apex-watched-files", "workspace/didChangeWatchedFiles", options))));
    }
  }

  @Override
  public CompletableFuture<Object> shutdown() {
    shutdown = true;
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public void exit() {
    logger.info("Exiting Apex Language Server");
    // Per the protocol, exit reports 0 only if shutdown was requested first, and 1 otherwise.
    System.exit(shutdown ? 0 : 1);
  }

  @Override
  public void connect(LanguageClient client) {
    this.client = client;
    TelemetryFactory.setClient(client);
  }

  public LanguageClient getClient() {
    return client;
  }

  @Override
  public TextDocumentService getTextDocumentService() {
    return textDocumentService;
  }

  @Override
  public WorkspaceService getWorkspaceService() {
    return workspaceService;
  }

  @Override
  public CompletableFuture<List<ApexClassOASEligibleResponse>> isEligible(ApexOASEligiblePayload request) {
    // supplyAsync without an executor runs on the common ForkJoinPool, not on the injected
    // ExecutorService.
    return CompletableFuture.supplyAsync(() -> oasService.isEligible(request));
  }

  @Override
  public CompletableFuture<ApexClassOASGatherContextResponse> gatherContext(String resourceUri) {
    return CompletableFuture.supplyAsync(() -> oasService.gatherContext(resourceUri));
  }

  /** The first workspace folder, else the root URI, else the root path. */
  private static Path root(InitializeParams params) {
    if (params.getWorkspaceFolders() != null && !params.getWorkspaceFolders().isEmpty()) {
      return Paths.get(URI.create(params.getWorkspaceFolders().get(0).getUri()));
    }
    if (params.getRootUri() != null) {
      return Paths.get(URI.create(params.getRootUri()));
    }
    // rootPath is a plain file path, so it goes to Paths.get without URI parsing. When none of the
    // three is present, the root is null.
    return params.getRootPath() == null ? null : Paths.get(params.getRootPath());
  }
}
