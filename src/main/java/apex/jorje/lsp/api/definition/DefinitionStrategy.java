package apex.jorje.lsp.api.definition;

import java.util.List;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.TextDocumentPositionParams;

public interface DefinitionStrategy {

  /** The declaration of the symbol under the cursor, in any file of the workspace. */
  List<? extends Location> provideDefinition(TextDocumentPositionParams params);
}
