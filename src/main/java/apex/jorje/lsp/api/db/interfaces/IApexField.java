/*
 * Field record accessors: its name, one modifiers string, a member type string and the type id of
 * its declared type.
 */
package apex.jorje.lsp.api.db.interfaces;

public interface IApexField extends IApexNode {
  String getFieldName();

  void setFieldName(String fieldName);

  String getModifiers();

  void setModifiers(String modifiers);

  String getMemberType();

  void setMemberType(String memberType);

  IApexTypeId getType();

  void setType(IApexTypeId type);
}
