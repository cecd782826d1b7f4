/*
 * Declares the JSON-RPC requests in the apexoas segment. LSP4J prefixes each method name with that
 * segment, giving apexoas/isEligible and apexoas/gatherContext.
 */
package apex.jorje.lsp.api.apexoas;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("apexoas")
public interface OASService {
  @JsonRequest
    CompletableFuture<List<ApexClassOASEligibleResponse>> isEligible(ApexOASEligiblePayload request);

    @JsonRequest
    CompletableFuture<ApexClassOASGatherContextResponse> gatherContext(String resourceUri);
}
