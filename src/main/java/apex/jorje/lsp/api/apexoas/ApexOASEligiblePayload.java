/*
 * Wraps the list of per-class eligibility requests sent in one isEligible call. The no-argument
 * constructor leaves the list null.
 */
package apex.jorje.lsp.api.apexoas;

import java.util.List;

public class ApexOASEligiblePayload {
  public List<ApexClassOASEligibleRequest> payload;

  public List<ApexClassOASEligibleRequest> getPayload() {
    return payload;
  }

  public void setPayload(List<ApexClassOASEligibleRequest> payload) {
    this.payload = payload;
  }

  public ApexOASEligiblePayload(List<ApexClassOASEligibleRequest> payload) {
    this.payload = payload;
  }

  public ApexOASEligiblePayload() {
  }
}
