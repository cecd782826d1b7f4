package apex.jorje.lsp.api.document;

import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;

/** Keeps the open texts in the store and publishes their diagnostics. */
public interface DocumentLifecycleHandler {
  void handleDidOpen(DidOpenTextDocumentParams params);

  void handleDidChange(DidChangeTextDocumentParams params);

  void handleDidSave(DidSaveTextDocumentParams params);

  void handleDidClose(DidCloseTextDocumentParams params);

  /** Recompiles every open document and publishes its diagnostics again (after the index changed). */
  void republishOpenDocuments();
}
