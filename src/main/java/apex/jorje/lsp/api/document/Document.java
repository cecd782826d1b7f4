package apex.jorje.lsp.api.document;

import java.net.URI;

/** The text of one document, as open in the editor or read from disk. */
public final class Document {
  private final URI uri;
  private final String source;

  public Document(URI uri, String source) {
    this.uri = uri;
    this.source = source;
  }

  public URI getUri() {
    return uri;
  }

  public String getSource() {
    return source;
  }
}
