/*
 * Answers a hover request by asking the shared SymbolLocator for the target at the cursor. When
 * that target carries an occurrence, the symbol's description is wrapped in an apex-fenced
 * Markdown block, and its range covers the occurrence in the target document's source.
 */
package apex.jorje.lsp.impl.hover;

import apex.jorje.lsp.api.hover.HoverProvider;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.lsp.impl.utils.SymbolLocator;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.MarkupKind;
import org.eclipse.lsp4j.TextDocumentPositionParams;

/** Shows the declaration of the name under the cursor as Apex. */
@Singleton
public class StandardHoverProvider implements HoverProvider {

  private final SymbolLocator locator;

  @Inject
  public StandardHoverProvider(SymbolLocator locator) {
    this.locator = locator;
  }

  @Override
  public Hover provideHover(TextDocumentPositionParams params) {
    // A missing target, or a target without an occurrence, yields null, which LSP clients read as
    // nothing to show.
    return locator
        .find(params.getTextDocument().getUri(), params.getPosition())
        .filter(target -> target.occurrence != null)
        .map(target -> new Hover(
            new MarkupContent(MarkupKind.MARKDOWN,
                "```apex\n" + SymbolLocator.describe(target.occurrence.symbol) + "\n```"),
            SourceFiles.toRange(target.document.getSource(), target.occurrence.loc)))
        .orElse(null);
  }
}
