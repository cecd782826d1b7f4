package apex.jorje.lsp.api.references;

import java.util.List;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.ReferenceParams;

public interface ReferenceStrategy {

  /** Every use of the symbol under the cursor, and its declaration when the context asks. */
  List<? extends Location> provideReferences(ReferenceParams params);
}
