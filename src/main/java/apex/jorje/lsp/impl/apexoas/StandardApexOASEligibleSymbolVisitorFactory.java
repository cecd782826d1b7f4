/*
 * Builds the OAS eligibility visitor for a request from the given response and a client config
 * that the injected provider supplies afresh on every call.
 */
package apex.jorje.lsp.impl.apexoas;

import apex.jorje.lsp.api.apexoas.ApexClassOASEligibleResponse;
import apex.jorje.lsp.api.visitors.ApexOASEligibleSymbolVisitorFactory;
import apex.jorje.lsp.impl.visitors.ApexOASEligibleSymbolVisitor;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.net.URI;

/** Each visitor gets a config built from the settings of the moment. */
public class StandardApexOASEligibleSymbolVisitorFactory implements ApexOASEligibleSymbolVisitorFactory {
  /**
   * A provider rather than a config, so each visitor gets the config the provider yields at
   * creation time instead of the one present at injection.
   */
  @Inject private Provider<ApexOASClientConfig> config;

  @Override
  public ApexOASEligibleSymbolVisitor createOasEligibilityVisitor(URI uri, ApexClassOASEligibleResponse response) {
    return new ApexOASEligibleSymbolVisitor(response, config.get());
  }
}
