/*
 * Result of an eligibility check for one class. It holds an overall eligible flag, a separate
 * isApexOasEligible flag, the resource URI, an optional class symbol and per-symbol eligibility
 * entries.
 */
package apex.jorje.lsp.api.apexoas;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.lsp4j.DocumentSymbol;

public class ApexClassOASEligibleResponse {
  public Boolean getEligible() {
    return isEligible;
  }

  public void setEligible(Boolean isEligible) {
    this.isEligible = isEligible;
  }

  public String getResourceUri() {
    return resourceUri;
  }

  public void setResourceUri(String resourceUri) {
    this.resourceUri = resourceUri;
  }

  @Nullable
  public List<SymbolEligibility> getSymbols() {
    return symbols;
  }

  /**
   * Accepts an ArrayList, while the getter returns a List.
   */
  public void setSymbols(@Nullable ArrayList<SymbolEligibility> symbols) {
    this.symbols = symbols;
  }

  /**
   * isApexOasEligible comes before isEligible, the reverse of the getter and setter pair. symbols
   * starts as an empty list here, but it stays null with the no-argument constructor.
   */
  public ApexClassOASEligibleResponse(Boolean isApexOasEligible, Boolean isEligible, String resourceUri) {
    this.isEligible = isEligible;
    this.isApexOasEligible = isApexOasEligible;
    this.resourceUri = resourceUri;
    this.symbols = new ArrayList<>();
  }

  public ApexClassOASEligibleResponse() {
  }

  public Boolean isEligible;
  public Boolean isApexOasEligible;
  public String resourceUri;
  @Nullable
  public DocumentSymbol classSymbol;
  @Nullable
  public List<SymbolEligibility> symbols;
  /**
   * Because the field is transient, Gson leaves the originating request out of the serialized
   * reply.
   */
  public transient ApexClassOASEligibleRequest request;

  public void setRequest(ApexClassOASEligibleRequest request) {
    this.request = request;
  }
}
