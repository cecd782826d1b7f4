/*
 * Holds the process-wide telemetry handler. Events go to the client that connect last set, and
 * they are dropped while no client is set.
 */
package apex.jorje.lsp.impl.telemetry;

import apex.jorje.lsp.api.telemetry.TelemetryHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.lsp4j.services.LanguageClient;

/** Hands out the one handler; it sends telemetry/event once a client is connected. */
public final class TelemetryFactory {
  private static volatile LanguageClient client;

  private static final TelemetryHandler HANDLER =
      data -> {
        // Reading the volatile field once makes the null check and the call use the same client.
        LanguageClient c = client;
        if (c != null) {
          Map<String, Object> event = new LinkedHashMap<>();
          event.put("name", data.getName());
          event.put("properties", data.getProperties());
          c.telemetryEvent(event);
        }
      };

  private TelemetryFactory() {}

  public static TelemetryHandler getTelemetryHandler() {
    return HANDLER;
  }

  public static void setClient(LanguageClient languageClient) {
    client = languageClient;
  }
}
