/*
 * Collects the properties of one telemetry event under a fixed name. add and getProperties share
 * the object's lock, and getProperties returns a copy, so a handler can read it while requests
 * keep adding.
 */
package apex.jorje.lsp.impl.telemetry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** One telemetry record: a name and its properties, in the order they were added. */
public class TelemetryData {
  private static final Logger logger = LoggerFactory.getLogger(TelemetryData.class);

  private final String name;
  private final Map<String, Object> properties = new LinkedHashMap<>();

  public TelemetryData(String name) {
    this.name = name;
  }

  public synchronized void add(String key, Object value) {
    properties.put(key, value);
  }

  public void add(Throwable error) {
    addError(error.getClass().getSimpleName(), error);
  }

  public void addError(String title, Throwable error) {
    logger.warn("{}: {}", name, title, error);
    // Every error uses the key "error", so a later error replaces an earlier one in the record,
    // though each is still logged as a warning.
    add("error", title + ": " + error);
  }

  public void addExecutionTime(long millis) {
    add("executionTime", millis);
  }

  public String getName() {
    return name;
  }

  public synchronized Map<String, Object> getProperties() {
    return new LinkedHashMap<>(properties);
  }
}
