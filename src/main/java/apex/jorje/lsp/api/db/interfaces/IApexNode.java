/*
 * Shared base of the stored records: paired read and write lock calls, plus the underlying node.
 */
package apex.jorje.lsp.api.db.interfaces;

public interface IApexNode {
  <T extends AutoCloseable> T acquireReadLock();

  void acquireWriteLock();

  void releaseReadLock();

  void releaseWriteLock();

  IApexNode getNode();
}
