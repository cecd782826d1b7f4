/*
 * Wires the Apex language server for Guice. Each service interface that the server and its
 * providers inject is mapped to its standard implementation, the client comes from the launcher,
 * and one executor is made on first use. The bindings themselves are unscoped. Implementation
 * classes marked @Singleton, such as the server, the compiler service and the hover, reference and
 * rename providers, are still built once, so every consumer shares the same index and locator.
 */
package apex.jorje.lsp.impl.injection;

import apex.jorje.lsp.ApexLanguageServerLauncher;
import apex.jorje.lsp.api.codeActions.CodeActionsProvider;
import apex.jorje.lsp.api.codeLenses.CodeLensProvider;
import apex.jorje.lsp.api.completions.CompletionStrategy;
import apex.jorje.lsp.api.connection.ConnectionStreamProvider;
import apex.jorje.lsp.api.definition.DefinitionStrategy;
import apex.jorje.lsp.api.document.DocumentLifecycleHandler;
import apex.jorje.lsp.api.hover.HoverProvider;
import apex.jorje.lsp.api.references.ReferenceStrategy;
import apex.jorje.lsp.api.rename.RenameProvider;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.visitors.ApexOASEligibleSymbolVisitorFactory;
import apex.jorje.lsp.api.visitors.VisitorFactory;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.apexoas.StandardApexOASEligibleSymbolVisitorFactory;
import apex.jorje.lsp.impl.codeActions.StandardCodeActionsProvider;
import apex.jorje.lsp.impl.codeLenses.StandardCodeLensProvider;
import apex.jorje.lsp.impl.completions.StandardCompletionStrategy;
import apex.jorje.lsp.impl.connection.StandardConnectionStreamProvider;
import apex.jorje.lsp.impl.definition.StandardDefinitionStrategy;
import apex.jorje.lsp.impl.document.StandardDocumentLifecycleHandler;
import apex.jorje.lsp.impl.hover.StandardHoverProvider;
import apex.jorje.lsp.impl.references.StandardReferenceStrategy;
import apex.jorje.lsp.impl.rename.StandardRenameProvider;
import apex.jorje.lsp.impl.services.ApexLanguageServer;
import apex.jorje.lsp.impl.services.StandardApexCompilerService;
import apex.jorje.lsp.impl.visitors.StandardVisitorFactory;
import apex.jorje.lsp.impl.workspace.StandardApexDocumentService;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;

/** Binds the server and every service it injects; configure only declares bindings. */
public class ApexLanguageServerModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(LanguageServer.class).to(ApexLanguageServer.class);
    // Guice never constructs the client: each injection of LanguageClient calls get on
    // ApexLanguageServerLauncher, which is bound as its provider.
    bind(LanguageClient.class).toProvider(ApexLanguageServerLauncher.class);
    bind(ConnectionStreamProvider.class).to(StandardConnectionStreamProvider.class);
    bind(ApexDocumentService.class).to(StandardApexDocumentService.class);
    // The compiler service holds the workspace index, so it must be a single instance; that rests
    // on the @Singleton annotation on StandardApexCompilerService, not on this line.
    bind(ApexCompilerService.class).to(StandardApexCompilerService.class);
    bind(DocumentLifecycleHandler.class).to(StandardDocumentLifecycleHandler.class);
    bind(VisitorFactory.class).to(StandardVisitorFactory.class);
    bind(HoverProvider.class).to(StandardHoverProvider.class);
    bind(DefinitionStrategy.class).to(StandardDefinitionStrategy.class);
    bind(ReferenceStrategy.class).to(StandardReferenceStrategy.class);
    bind(CompletionStrategy.class).to(StandardCompletionStrategy.class);
    bind(RenameProvider.class).to(StandardRenameProvider.class);
    bind(CodeLensProvider.class).to(StandardCodeLensProvider.class);
    bind(CodeActionsProvider.class).to(StandardCodeActionsProvider.class);
    bind(ApexOASEligibleSymbolVisitorFactory.class).to(StandardApexOASEligibleSymbolVisitorFactory.class);
  }

  /** Non-daemon threads: the JSON-RPC listener keeps the process alive. */
  @Provides
  @Singleton
  ExecutorService executorService() {
    // A cached pool starts a new thread whenever no idle one is free and keeps idle threads for
    // sixty seconds, so it sets no upper bound on concurrent threads. The @Singleton annotation
    // makes every injection share this one pool.
    return Executors.newCachedThreadPool();
  }
}
