/*
 * Eligibility result for one document symbol within a class, carrying the same two flags as the
 * class-level response.
 */
package apex.jorje.lsp.api.apexoas;

import org.eclipse.lsp4j.DocumentSymbol;

public class SymbolEligibility {
    public Boolean isEligible;
    public Boolean isApexOasEligible;
    public DocumentSymbol docSymbol;

    public SymbolEligibility() {
    }

    /**
     * isApexOasEligible comes before isEligible, the reverse of the field order.
     */
    public SymbolEligibility(Boolean isApexOasEligible, Boolean isEligible, DocumentSymbol docSymbol) {
        this.isEligible = isEligible;
        this.isApexOasEligible = isApexOasEligible;
        this.docSymbol = docSymbol;
    }
}
