package apex.jorje.lsp.api.apexoas;

import java.util.Map;

/** An annotation of a declaration, with its parameters by name. */
public class ApexAnnotationDetail {
  public final String name;
  public final Map<String, String> parameters;

  public ApexAnnotationDetail(String name, Map<String, String> parameters) {
    this.name = name;
    this.parameters = parameters;
  }
}
