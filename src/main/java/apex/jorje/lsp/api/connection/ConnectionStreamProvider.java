package apex.jorje.lsp.api.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The streams the protocol is spoken on; initialize opens them. */
public interface ConnectionStreamProvider {
  void initialize() throws IOException;

  InputStream getInputStream();

  OutputStream getOutputStream();
}
