/*
 * Tree navigation: children by index, the parent node, and an ancestor of a requested class.
 */
package apex.jorje.lsp.api.db.interfaces;

public interface IApexTreeNode extends IApexNode {
  int getChildrenCount();

  IApexTreeNode getChild(int idx);

  <T extends IApexTreeNode> T getAncestorOfType(Class<T> clazz);

  IApexTreeNode getParentNode();
}
