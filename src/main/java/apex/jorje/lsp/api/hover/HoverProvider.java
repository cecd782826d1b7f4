package apex.jorje.lsp.api.hover;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.TextDocumentPositionParams;

public interface HoverProvider {

  /** The declaration of what is under the cursor, or null when there is nothing there. */
  Hover provideHover(TextDocumentPositionParams params);
}
