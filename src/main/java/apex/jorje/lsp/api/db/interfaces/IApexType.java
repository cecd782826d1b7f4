package apex.jorje.lsp.api.db.interfaces;

import java.util.List;

/**
 * A type declared in a resource file, listing its methods and fields.
 */
public interface IApexType extends IApexNode {
  IApexResourceFile getFile();

  List<IApexMethod> getMethods();

  List<IApexField> getFields();

  String getModifiers();

  void setModifiers(String modifiers);

  String getUnitType();

  void setUnitType(String unitType);

  IApexTypeId getTypeId();

  /* *
   * This should only be called on creation. IApexType wraps performs the linking
   * of IApexType <-> IApexTypeId
   */
  void setTypeId(IApexTypeId typeId);

  /**
   * Set through setIsSObject rather than derived from the other properties.
   */
  boolean isSObject();

  void setIsSObject(boolean isSObject);
}
