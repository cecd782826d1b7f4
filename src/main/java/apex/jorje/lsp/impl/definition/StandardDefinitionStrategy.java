/*
 * Answers go-to-definition by finding the symbol occurrence under the cursor and asking the
 * locator where it is declared, which gives one location or none.
 */
package apex.jorje.lsp.impl.definition;

import apex.jorje.lsp.api.definition.DefinitionStrategy;
import apex.jorje.lsp.impl.utils.SymbolLocator;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.TextDocumentPositionParams;

/** The declaration of the name under the cursor, in whichever source of the index holds it. */
@Singleton
public class StandardDefinitionStrategy implements DefinitionStrategy {

  private final SymbolLocator locator;

  @Inject
  public StandardDefinitionStrategy(SymbolLocator locator) {
    this.locator = locator;
  }

  @Override
  public List<? extends Location> provideDefinition(TextDocumentPositionParams params) {
    // No target, a target without an occurrence, or no declaration each give an empty list;
    // otherwise the list holds exactly the one declaration.
    return locator
        .find(params.getTextDocument().getUri(), params.getPosition())
        .filter(target -> target.occurrence != null)
        .flatMap(target -> locator.declaration(target, target.occurrence.symbol))
        .<List<Location>>map(ImmutableList::of)
        .orElse(ImmutableList.of());
  }
}
