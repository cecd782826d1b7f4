/*
 * Holds the workspace root and the client's OpenAPI filter settings, each stored as a string array
 * under its key. updateSettings rewrites all twelve keys from one settings object, and the getters
 * read them back. The root field is volatile and the map is concurrent, so values written on one
 * thread are seen by readers on others.
 */
package apex.jorje.lsp.impl.workspace;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Singleton;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The workspace root and the client settings: the OpenAPI filters, read from the
 * initializationOptions and from configuration changes under keys named as the getters. An
 * absent key gives null: no filter.
 */
@Singleton
public class ServerSetup {
  /**
   * Only these keys are read; any other key in a settings object is ignored.
   */
  private static final String[] KEYS = {
    "apexOASClassDefinitionModifiers", "apexOASClassAccessModifiers",
    "apexOASMethodAccessModifiers", "apexOASMethodDefinitionModifiers",
    "apexOASClassRestAnnotations", "apexOASMethodRestAnnotations", "apexOASMethodAnnotations",
    "apexOASPropAccessModifiers", "apexOASPropDefinitionModifiers",
    "generalClassAccessModifiers", "generalMethodAccessModifiers", "generalPropAccessModifiers"
  };

  private volatile Path root;
  /**
   * An absent key means no filter for it; the map never holds null values.
   */
  private final Map<String, String[]> settings = new ConcurrentHashMap<>();

  public Path getRoot() {
    return root;
  }

  public void setRoot(Path root) {
    this.root = root;
  }

  /** Replaces the filters with those of a settings object (JSON, or anything Gson can turn into it). */
  public void updateSettings(Object options) {
    // A null argument, or one that isn't a JSON object, leaves every setting as it was.
    if (options == null) {
      return;
    }
    JsonElement json = options instanceof JsonElement ? (JsonElement) options : new Gson().toJsonTree(options);
    if (!json.isJsonObject()) {
      return;
    }
    JsonObject object = json.getAsJsonObject();
    for (String key : KEYS) {
      JsonElement value = object.get(key);
      // Each update covers every key, so a key that is missing or null clears that filter even if
      // an earlier update set it.
      if (value == null || value.isJsonNull()) {
        settings.remove(key);
      } else if (value.isJsonArray()) {
        // An array keeps its elements in order, e.g. ["global", "public"].
        settings.put(key, new Gson().fromJson(value, String[].class));
      } else {
        // A single value becomes a one-element array: "global" gives ["global"].
        settings.put(key, new String[] {value.getAsString()});
      }
    }
  }

  public String[] getApexOASClassDefinitionModifiers() {
    // The getters return the stored array itself, or null when unset.
    return settings.get("apexOASClassDefinitionModifiers");
  }

  public String[] getApexOASClassAccessModifiers() {
    return settings.get("apexOASClassAccessModifiers");
  }

  public String[] getApexOASMethodAccessModifiers() {
    return settings.get("apexOASMethodAccessModifiers");
  }

  public String[] getApexOASMethodDefinitionModifiers() {
    return settings.get("apexOASMethodDefinitionModifiers");
  }

  public String[] getApexOASClassRestAnnotations() {
    return settings.get("apexOASClassRestAnnotations");
  }

  public String[] getApexOASMethodRestAnnotations() {
    return settings.get("apexOASMethodRestAnnotations");
  }

  public String[] getApexOASMethodAnnotations() {
    return settings.get("apexOASMethodAnnotations");
  }

  public String[] getApexOASPropAccessModifiers() {
    return settings.get("apexOASPropAccessModifiers");
  }

  public String[] getApexOASPropDefinitionModifiers() {
    return settings.get("apexOASPropDefinitionModifiers");
  }

  public String[] getGeneralClassAccessModifiers() {
    return settings.get("generalClassAccessModifiers");
  }

  public String[] getGeneralMethodAccessModifiers() {
    return settings.get("generalMethodAccessModifiers");
  }

  public String[] getGeneralPropAccessModifiers() {
    return settings.get("generalPropAccessModifiers");
  }
}
