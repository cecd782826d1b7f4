/*
 * Receives collected telemetry, one TelemetryData per send call.
 */
package apex.jorje.lsp.api.telemetry;

import apex.jorje.lsp.impl.telemetry.TelemetryData;

public interface TelemetryHandler {
  void send(TelemetryData data);
}
