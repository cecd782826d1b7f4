/*
 * Routes workspace notifications from the client. Configuration changes go straight to server
 * setup. A batch of watched-file events is filtered to Apex files: deletions leave the compiler
 * index, and every other event type is reindexed. After the whole batch, open documents are
 * republished at most once.
 */
package apex.jorje.lsp.impl.workspace;

import apex.jorje.lsp.api.document.DocumentLifecycleHandler;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.impl.utils.SourceFiles;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;

import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;

/** Settings changes go to ServerSetup; watched class and trigger files update the index. */
@Singleton
public class WorkspaceChangeListenerDispatcher {
  private final ServerSetup serverSetup;
  private final ApexCompilerService compilerService;
  private final DocumentLifecycleHandler documentHandler;

  @Inject
  public WorkspaceChangeListenerDispatcher(
      ServerSetup serverSetup, ApexCompilerService compilerService, DocumentLifecycleHandler documentHandler) {
    this.serverSetup = serverSetup;
    this.compilerService = compilerService;
    this.documentHandler = documentHandler;
  }

  public void didChangeConfiguration(DidChangeConfigurationParams params) {
    serverSetup.updateSettings(params.getSettings());
  }

  public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
    // Lets the republish run once per batch rather than once per event, and skips it entirely when
    // the batch held no Apex files.
    boolean changed = false;
    for (FileEvent event : params.getChanges()) {
      // The check runs on the raw URI string, so non-Apex URIs are never parsed. A malformed
      // string that passes it makes URI.create throw an IllegalArgumentException, which ends the
      // loop before any republish.
      if (!SourceFiles.isApexFile(event.getUri())) {
        continue;
      }
      URI uri = URI.create(event.getUri());
      if (event.getType() == FileChangeType.Deleted) {
        compilerService.removeFromIndex(uri);
      } else {
        // Both created and changed files take this branch, so a new file is indexed the same way
        // as an edited one.
        compilerService.reindex(uri);
      }
      changed = true;
    }
    // Open documents may use what changed: their diagnostics are refreshed.
    if (changed) {
      documentHandler.republishOpenDocuments();
    }
  }
}
