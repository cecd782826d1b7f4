package apex.jorje.lsp.api.db.interfaces;

/**
 * A parameter of a method, by its type.
 */
public interface IApexMethodParameter extends IApexNode {
  IApexTypeId getType();
}
