package apex.jorje.lsp.impl.connection;

import apex.jorje.lsp.Configuration;
import apex.jorje.lsp.api.connection.ConnectionStreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Stdin/stdout, or a socket to localhost when the port system property is set.
 */
public class StandardConnectionStreamProvider implements ConnectionStreamProvider {
  private InputStream inputStream;
  private OutputStream outputStream;

  @Override
  public void initialize() throws IOException {
    String port = System.getProperty(Configuration.LAUNCHER_PORT_PARAM);
    if (port != null) {
      Socket socket = new Socket("localhost", Integer.parseInt(port.trim()));
      inputStream = socket.getInputStream();
      outputStream = socket.getOutputStream();
    } else {
      inputStream = System.in;
      outputStream = System.out;
      // stdout carries the protocol: stray prints go to stderr instead.
      System.setOut(System.err);
    }
  }

  @Override
  public InputStream getInputStream() {
    return inputStream;
  }

  @Override
  public OutputStream getOutputStream() {
    return outputStream;
  }
}
