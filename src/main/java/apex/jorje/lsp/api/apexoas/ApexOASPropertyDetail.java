/*
 * Data holder that describes one Apex property for OAS context: its name, type, document symbol,
 * modifiers, annotations and comment.
 */
package apex.jorje.lsp.api.apexoas;

import java.util.List;

import org.eclipse.lsp4j.DocumentSymbol;

public class ApexOASPropertyDetail {
  public String name;
  public String type;
  public DocumentSymbol documentSymbol;
  public List<String> modifiers;
  public List<ApexAnnotationDetail> annotations;
  public String comment;

  /**
   * The symbol and the lists are stored by reference.
   */
  public ApexOASPropertyDetail(String name, String type, DocumentSymbol documentSymbol, List<String> modifiers,
                               List<ApexAnnotationDetail> annotations, String comment) {
    this.name = name;
    this.type = type;
    this.documentSymbol = documentSymbol;
    this.modifiers = modifiers;
    this.annotations = annotations;
    this.comment = comment;
  }
}
