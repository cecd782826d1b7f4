/*
 * Type identity record: Apex and bytecode names, namespace, parent, enclosing type and interfaces.
 * It also holds reverse lists of children, of implementors and of the methods and parameters that
 * use the type. Adding an interface also takes a resource file.
 */
package apex.jorje.lsp.api.db.interfaces;

import java.util.List;

public interface IApexTypeId extends IApexNode {
  String getApexName();

  String getBytecodeName();

  String getApexNamespace();

  void setApexNamespace(String namespace);

  IApexTypeId getParent();

  void setParent(IApexTypeId parent);

  List<IApexTypeId> getInterfaces();

  void addInterface(IApexResourceFile file, IApexTypeId interfaceId);

  List<IApexTypeId> getChildren();

  List<IApexTypeId> getImplementors();

  IApexType getType();

  IApexTypeId getEnclosingType();

  void setEnclosingType(IApexTypeId enclosingType);

  List<IApexMethod> getUsedAsMethodReturnType();

  List<IApexMethodParameter> getUsedAsMethodParameter();
}
