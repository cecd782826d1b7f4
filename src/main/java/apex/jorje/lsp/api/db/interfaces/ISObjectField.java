/*
 * Field record that adds a primary key flag and a one-byte category.
 */
package apex.jorje.lsp.api.db.interfaces;

public interface ISObjectField extends IApexField, IApexNode {
  boolean isPrimaryKey();

  void setIsPrimaryKey(boolean isPrimaryKey);

  byte getCategory();

  void setCategory(byte category);
}
