/*
 * Builds a workspace edit that replaces the symbol under the cursor, at its declaration and at
 * every reference, with the new name, grouping the edits by document URI. Each refusal returns an
 * empty edit and records its reason in the request's telemetry under the key "rename".
 */
package apex.jorje.lsp.impl.rename;

import apex.jorje.lsp.api.rename.RenameProvider;
import apex.jorje.lsp.impl.telemetry.TelemetryData;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.lsp.impl.utils.SymbolLocator;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;

/**
 * Renames the symbol under the cursor at its declaration and every reference. A symbol declared
 * outside the workspace's classes and triggers (a built-in type, an SObject) gets no edit.
 */
@Singleton
public class StandardRenameProvider implements RenameProvider {

  private final SymbolLocator locator;

  @Inject
  public StandardRenameProvider(SymbolLocator locator) {
    this.locator = locator;
  }

  @Override
  public WorkspaceEdit provideRename(RenameParams params, TelemetryData telemetryData) {
    Optional<SymbolLocator.Target> target =
        locator.find(params.getTextDocument().getUri(), params.getPosition());
    // An empty WorkspaceEdit rather than null gives the client a valid result that changes
    // nothing.
    if (target.isEmpty() || target.get().occurrence == null) {
      telemetryData.add("rename", "no symbol at the position");
      return new WorkspaceEdit();
    }
    Object symbol = target.get().occurrence.symbol;
    Optional<Location> declaration = locator.declaration(target.get(), symbol);
    // Only a declaration whose URI passes SourceFiles.isApexFile can be renamed; a missing
    // declaration also stops here, before any edit is built.
    if (declaration.isEmpty() || !SourceFiles.isApexFile(declaration.get().getUri())) {
      telemetryData.add("rename", "cannot rename " + SymbolLocator.describe(symbol));
      return new WorkspaceEdit();
    }
    // LinkedHashMap keeps documents in the order their first reference comes back from the
    // locator, and edits within a document keep the locator's order.
    Map<String, List<TextEdit>> changes = new LinkedHashMap<>();
    for (Location location : locator.references(target.get(), symbol, true)) {
      changes.computeIfAbsent(location.getUri(), uri -> new ArrayList<>())
          .add(new TextEdit(location.getRange(), params.getNewName()));
    }
    return new WorkspaceEdit(changes);
  }
}
