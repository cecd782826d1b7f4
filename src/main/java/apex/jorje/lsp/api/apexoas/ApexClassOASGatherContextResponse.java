package apex.jorje.lsp.api.apexoas;

import java.util.List;

/** The OpenAPI context of one class: its details, methods and properties. */
public class ApexClassOASGatherContextResponse {
  public final ApexOASClassDetail classDetail;
  public final List<ApexOASMethodDetail> methods;
  public final List<ApexOASPropertyDetail> properties;

  public ApexClassOASGatherContextResponse(ApexOASClassDetail classDetail, List<ApexOASMethodDetail> methods,
      List<ApexOASPropertyDetail> properties) {
    this.classDetail = classDetail;
    this.methods = methods;
    this.properties = properties;
  }
}
