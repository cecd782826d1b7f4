package apex.jorje.lsp.api.workspace;

import apex.jorje.lsp.api.document.Document;

import java.net.URI;
import java.util.Optional;

/** The document store: stored texts (open documents, temporary ones), else the file on disk. */
public interface ApexDocumentService {
  Optional<Document> retrieve(URI uri);

  void store(URI uri, String source);

  void remove(URI uri);
}
