/*
 * Data holder that describes one Apex method for OAS context: its name, return type, parameter
 * types, modifiers, annotations and comment.
 */
package apex.jorje.lsp.api.apexoas;

import java.util.List;

public class ApexOASMethodDetail {
  public String name;
  public String returnType;
  public String comment;
  public List<String> parameterTypes;
  public List<String> modifiers;
  public List<ApexAnnotationDetail> annotations;

  /**
   * The comment comes last among the arguments, and the lists are kept as given.
   */
  public ApexOASMethodDetail(String name, String returnType, List<String> parameterTypes,
      List<String> modifiers, List<ApexAnnotationDetail> annotations, String comment) {
    this.name = name;
    this.returnType = returnType;
    this.parameterTypes = parameterTypes;
    this.modifiers = modifiers;
    this.annotations = annotations;
    this.comment = comment;
  }
}
