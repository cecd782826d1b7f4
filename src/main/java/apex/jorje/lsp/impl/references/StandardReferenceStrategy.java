/*
 * Finds every reference to the symbol under the cursor through the shared SymbolLocator. When the
 * cursor resolves to no occurrence, it returns an empty immutable list.
 */
package apex.jorje.lsp.impl.references;

import apex.jorje.lsp.api.references.ReferenceStrategy;
import apex.jorje.lsp.impl.utils.SymbolLocator;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.ReferenceParams;

/** Every use of the symbol under the cursor across the index. */
@Singleton
public class StandardReferenceStrategy implements ReferenceStrategy {

  private final SymbolLocator locator;

  @Inject
  public StandardReferenceStrategy(SymbolLocator locator) {
    this.locator = locator;
  }

  @Override
  public List<? extends Location> provideReferences(ReferenceParams params) {
    // A request without a context is treated as excluding the declaration, so the result then
    // holds only the uses.
    boolean includeDeclaration = params.getContext() != null && params.getContext().isIncludeDeclaration();
    return locator
        .find(params.getTextDocument().getUri(), params.getPosition())
        .filter(target -> target.occurrence != null)
        .map(target -> locator.references(target, target.occurrence.symbol, includeDeclaration))
        .orElse(ImmutableList.of());
  }
}
