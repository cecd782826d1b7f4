/*
 * Forwards workspace configuration and watched-file notifications to a shared listener dispatcher
 * after logging them. Workspace symbol search returns null.
 */
package apex.jorje.lsp.impl.services;

import apex.jorje.lsp.impl.workspace.ServerSetup;
import apex.jorje.lsp.impl.workspace.WorkspaceChangeListenerDispatcher;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.WorkspaceSymbol;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class StandardWorkspaceService implements WorkspaceService {

  private static final Logger logger = LoggerFactory.getLogger(StandardWorkspaceService.class);
  /**
   * Receives every workspace notification this service gets, on the calling thread.
   */
  private final WorkspaceChangeListenerDispatcher dispatcher;

  @Inject
  public StandardWorkspaceService(
      WorkspaceChangeListenerDispatcher dispatcher, Provider<ServerSetup> serverSetupProvider) {
    this.dispatcher = dispatcher;
  }

  @Override
  public CompletableFuture<
          Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>>>
      symbol(WorkspaceSymbolParams workspaceSymbolParams) {
    // Returns null instead of a future for workspace symbol search.
    return null;
  }

  @Override
  public void didChangeConfiguration(DidChangeConfigurationParams params) {
    logger.info("Workspace configuration changed");
    // Logs only a fixed message, not the settings, before passing the params on unchanged.
    dispatcher.didChangeConfiguration(params);
  }

  @Override
  public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
    logger.info("Workspace watched files changed");
    dispatcher.didChangeWatchedFiles(params);
  }
}
