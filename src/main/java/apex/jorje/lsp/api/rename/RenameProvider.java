package apex.jorje.lsp.api.rename;

import apex.jorje.lsp.impl.telemetry.TelemetryData;

import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.WorkspaceEdit;

public interface RenameProvider {

  /** Renames the symbol at its declaration and every reference; an empty edit when it cannot. */
  WorkspaceEdit provideRename(RenameParams params, TelemetryData telemetryData);
}
