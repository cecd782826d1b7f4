/*
 * Computes the completion items offered at the position given in the request.
 */
package apex.jorje.lsp.api.completions;

import java.util.List;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;

public interface CompletionStrategy {

  List<CompletionItem> provideCompletions(CompletionParams params);
}
