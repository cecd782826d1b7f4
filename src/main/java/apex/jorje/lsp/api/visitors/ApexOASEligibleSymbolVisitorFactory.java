package apex.jorje.lsp.api.visitors;

import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleResponse;
import apex.jorje.lsp.impl.visitors.ApexOASEligibleSymbolVisitor;

import java.net.URI;

/**
 * A factory to create the corresponding ApexOASEligibleSymbolVisitor for different platforms
 * (IDEs)
 */
public interface ApexOASEligibleSymbolVisitorFactory {
    /**
     * Creates the corresponding ApexOASEligibleSymbolVisitor based on the class name
     */
    ApexOASEligibleSymbolVisitor createOasEligibilityVisitor(
            URI uri, ApexClassOASEligibleResponse response);
}
