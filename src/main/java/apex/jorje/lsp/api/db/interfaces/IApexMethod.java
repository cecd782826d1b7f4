/*
 * Method record accessors: name, modifiers string, return type id, parameters, source location and
 * defining type. The constructor and test flags are set by calls without arguments, and only the
 * constructor flag can be read here.
 */
package apex.jorje.lsp.api.db.interfaces;

import apex.jorje.data.Location;

import java.util.List;

public interface IApexMethod extends IApexNode {
  String getMethodName();

  void setMethodName(String methodName);

  void setIsConstructor();

  boolean isConstructor();

  String getModifiers();

  void setModifiers(String modifiers);

  IApexTypeId getReturnType();

  void setReturnType(IApexTypeId returnType);

  List<IApexMethodParameter> getParameters();

  Location getLocation();

  void setIsTest();

  /* ---------------------------------------------------
   * Methods required for proper visit of nested nodes
   * ---------------------------------------------------*/

  IApexType getDefiningType();
}
