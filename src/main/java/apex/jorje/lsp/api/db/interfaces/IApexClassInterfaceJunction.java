package apex.jorje.lsp.api.db.interfaces;

/**
 * This interface represents the link table needed by H2 to model implemented interface by a class
 */
public interface IApexClassInterfaceJunction extends IApexNode {
  /**
   * @return The apex class that implements an interface
   */
  IApexTypeId getImplementingClass();

  /**
   * @return The interface that is implemented by a class
   */
  IApexTypeId getImplementedInterface();
}
