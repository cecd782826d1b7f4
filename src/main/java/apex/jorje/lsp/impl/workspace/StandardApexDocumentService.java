/*
 * Serves document text, preferring text stored in memory and otherwise reading file URIs from
 * disk. store and remove change only the in-memory copy, so after remove a file URI is read from
 * disk again.
 */
package apex.jorje.lsp.impl.workspace;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.workspace.ApexDocumentService;

import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class StandardApexDocumentService implements ApexDocumentService {
  private static final Logger logger = LoggerFactory.getLogger(StandardApexDocumentService.class);

  private final Map<URI, String> sources = new ConcurrentHashMap<>();

  @Override
  public Optional<Document> retrieve(URI uri) {
    String source = sources.get(uri);
    if (source != null) {
      return Optional.of(new Document(uri, source));
    }
    // Only file URIs can be read from disk; a document under any other scheme exists only while
    // stored.
    if (!"file".equals(uri.getScheme())) {
      return Optional.empty();
    }
    try {
      Path path = Paths.get(uri);
      // The file is read as UTF-8 only when it is a regular file; a missing file or a directory
      // gives empty.
      return Files.isRegularFile(path)
          ? Optional.of(new Document(uri, Files.readString(path, StandardCharsets.UTF_8)))
          : Optional.empty();
    } catch (IOException | RuntimeException e) {
      // Read failures are logged and turned into an empty result instead of being thrown.
      logger.warn("Cannot read {}", uri, e);
      return Optional.empty();
    }
  }

  @Override
  public void store(URI uri, String source) {
    sources.put(uri, source);
  }

  @Override
  public void remove(URI uri) {
    sources.remove(uri);
  }
}
