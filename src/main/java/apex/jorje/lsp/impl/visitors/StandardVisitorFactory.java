/*
 * Supplies a new outline visitor for each call, the same kind whatever the document.
 */
package apex.jorje.lsp.impl.visitors;

import apex.jorje.lsp.api.visitors.VisitorFactory;

import java.net.URI;

public class StandardVisitorFactory implements VisitorFactory {
  @Override
  public StandardDocumentSymbolVisitor createDocumentSymbolVisitor(URI uri) {
    return new StandardDocumentSymbolVisitor();
  }
}
