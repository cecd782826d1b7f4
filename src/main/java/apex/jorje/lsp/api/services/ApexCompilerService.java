package apex.jorje.lsp.api.services;

import apex.jorje.lsp.api.document.Document;
import apex.jorje.semantic.compiler.CodeUnit;

import java.net.URI;
import java.nio.file.Path;
import java.util.List;

/** Compiles documents against the workspace index and keeps that index. */
public interface ApexCompilerService {
  /**
   * Compiles the document, seeing the other units of the index; the unit of a .cls/.trigger
   * document replaces its entry in the index.
   */
  CodeUnit compile(Document document);

  /**
   * Rebuilds the index: every .cls/.trigger under the package directories of root's
   * sfdx-project.json (the whole root without one), and the SObject faux classes.
   */
  void indexWorkspace(Path root);

  /** Recompiles the unit of uri from the document store; drops it when the file is gone. */
  void reindex(URI uri);

  void removeFromIndex(URI uri);

  /** Every unit of the index: the workspace's, then the SObject faux classes'. */
  List<CodeUnit> getCodeUnits();
}
