/*
 * Creates a document-symbol visitor bound to the URI of one document.
 */
package apex.jorje.lsp.api.visitors;

import apex.jorje.lsp.impl.visitors.StandardDocumentSymbolVisitor;

import java.net.URI;

public interface VisitorFactory {
  StandardDocumentSymbolVisitor createDocumentSymbolVisitor(URI uri);
}
