/*
 * Maintains the compiled workspace for the other services. indexWorkspace first compiles the
 * SObject faux classes on their own, then compiles every class and trigger in the package
 * directories against them. compile recompiles one document against that index and replaces the
 * entry for an Apex file, while reindex and removeFromIndex keep entries in step with the document
 * store. Every public method is synchronized, so getCodeUnits never sees a half-built index.
 */
package apex.jorje.lsp.impl.services;

import apex.jorje.lsp.Configuration;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.SourceFile;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the workspace index: the compiled unit of every class and trigger by URI, and the SObject
 * faux classes. All compiles are serialized on this object.
 */
@Singleton
public class StandardApexCompilerService implements ApexCompilerService {

  private static final Logger logger = LoggerFactory.getLogger(StandardApexCompilerService.class);

  private final ApexDocumentService documentService;
  /**
   * Keyed by URI string. indexWorkspace keys by the source file's known name, which toSourceFile
   * sets to that same string, so both paths write the same entry.
   */
  private final Map<String, CodeUnit> units = new LinkedHashMap<>();
  private List<CodeUnit> sObjectUnits = ImmutableList.of();

  @Inject
  public StandardApexCompilerService(ApexDocumentService documentService) {
    this.documentService = documentService;
  }

  @Override
  public synchronized CodeUnit compile(Document document) {
    String uri = document.getUri().toString();
    // The document sees the faux classes first, then every indexed unit, including its own
    // previous compile if it is already indexed.
    List<CodeUnit> visible = new ArrayList<>(sObjectUnits);
    visible.addAll(units.values());
    // Only one source is passed, so the first result is this document's unit.
    CodeUnit unit = ApexCompiler.compile(ImmutableList.of(toSourceFile(document)), visible, false).get(0);
    // Other documents are compiled for the caller but never enter the index.
    if (SourceFiles.isApexFile(uri)) {
      units.put(uri, unit);
    }
    return unit;
  }

  @Override
  public synchronized void indexWorkspace(Path root) {
    Path sobjects = root.resolve(Configuration.SFDX_STORAGE_LOCATION)
        .resolve(Configuration.TOOLS_STORAGE_LOCATION).resolve(Configuration.SOBJECTS_DIR);
    List<Path> fauxClasses = new ArrayList<>(findApexFiles(sobjects.resolve(Configuration.STANDARD_FAUX_CLASSES_DIR)));
    fauxClasses.addAll(findApexFiles(sobjects.resolve(Configuration.CUSTOM_FAUX_CLASSES_DIR)));
    sObjectUnits = ImmutableList.copyOf(ApexCompiler.compile(read(fauxClasses), ImmutableList.of(), true));

    List<Path> files = new ArrayList<>();
    for (Path dir : packageDirectories(root)) {
      files.addAll(findApexFiles(dir));
    }
    // Clearing before the recompile drops the units whose files are no longer found under the
    // package directories.
    units.clear();
    for (CodeUnit unit : ApexCompiler.compile(read(files), sObjectUnits, false)) {
      units.put(unit.getSourceFile().getKnownName(), unit);
    }
    logger.info("Indexed {} files and {} SObject classes under {}", units.size(), sObjectUnits.size(), root);
  }

  @Override
  public synchronized void reindex(URI uri) {
    // A document the store can no longer supply is treated as deleted and leaves the index.
    Optional<Document> document = documentService.retrieve(uri);
    if (document.isPresent()) {
      compile(document.get());
    } else {
      removeFromIndex(uri);
    }
  }

  @Override
  public synchronized void removeFromIndex(URI uri) {
    units.remove(uri.toString());
  }

  @Override
  public synchronized List<CodeUnit> getCodeUnits() {
    // Returns a snapshot, so later index changes do not affect it. Here workspace units come
    // before the faux classes, the reverse of the order compile sees them in.
    return ImmutableList.<CodeUnit>builder().addAll(units.values()).addAll(sObjectUnits).build();
  }

  private static SourceFile toSourceFile(Document document) {
    return SourceFile.builder().setBody(document.getSource()).setKnownName(document.getUri().toString()).build();
  }

  private List<SourceFile> read(List<Path> paths) {
    List<SourceFile> sources = new ArrayList<>();
    for (Path path : paths) {
      // Paths the document service cannot retrieve are skipped without a log line.
      documentService.retrieve(path.toUri()).ifPresent(doc -> sources.add(toSourceFile(doc)));
    }
    return sources;
  }

  /** The package directories named by sfdx-project.json; the root itself when there is none. */
  private static List<Path> packageDirectories(Path root) {
    Path project = root.resolve(Configuration.SFDX_PROJECT_FILE);
    List<Path> dirs = new ArrayList<>();
    if (Files.isRegularFile(project)) {
      try {
        JsonObject json = JsonParser.parseString(Files.readString(project)).getAsJsonObject();
        if (json.has("packageDirectories")) {
          for (JsonElement dir : json.getAsJsonArray("packageDirectories")) {
            // Each entry's path is resolved against the root and normalized; for example, {"path":
            // "force-app"} under /work/app gives /work/app/force-app.
            dirs.add(root.resolve(dir.getAsJsonObject().get("path").getAsString()).normalize());
          }
        }
      } catch (IOException | RuntimeException e) {
        // Malformed JSON or an entry without a string path throws. Directories read before the
        // failure are kept, and if there are none, the root is used.
        logger.warn("Cannot read {}", project, e);
      }
    }
    return dirs.isEmpty() ? ImmutableList.of(root) : dirs;
  }

  /** The .cls and .trigger files under dir, skipping hidden folders such as .sfdx. */
  private static List<Path> findApexFiles(Path dir) {
    if (!Files.isDirectory(dir)) {
      return ImmutableList.of();
    }
    try (Stream<Path> paths = Files.walk(dir)) {
      // Sorting makes the compile order, and with it the index order, the same on every run.
      return paths
          .filter(p -> Files.isRegularFile(p) && SourceFiles.isApexFile(p.toString()))
          .filter(p -> {
            // Relativizing against dir tests only the folders below it, so a hidden dir or a
            // hidden ancestor of dir does not exclude its files.
            for (Path part : dir.relativize(p)) {
              if (part.toString().startsWith(".")) {
                return false;
              }
            }
            return true;
          })
          .sorted()
          .collect(Collectors.toList());
    } catch (IOException e) {
      logger.warn("Cannot list {}", dir, e);
      return ImmutableList.of();
    }
  }
}
