package apex.jorje.lsp.api.db.interfaces;

import apex.jorje.data.Location;

/**
 * A use of a symbol at a location in a document.
 */
public interface IApexReference extends Location, IApexNode {
  String getSymbolName();

  /**
   * @return File URI within the environment
   */
  String getDocUri();
}
