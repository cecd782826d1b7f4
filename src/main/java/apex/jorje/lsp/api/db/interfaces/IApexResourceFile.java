/*
 * Scanned source file record: filename, declared types, last scan time as a long, error and
 * file-based flags, and delete.
 */
package apex.jorje.lsp.api.db.interfaces;

import java.util.List;

public interface IApexResourceFile extends IApexNode {
  List<IApexType> getTypes();

  String getFilename();

  void setFilename(String filename);

  long getTimeLastScanned();

  void setTimeLastScanned(long timeLastScanned);

  void setError(boolean error);

  boolean isFileBased();

  void setFileBased(boolean fileBased);

  boolean hasError();

  void delete();
}
