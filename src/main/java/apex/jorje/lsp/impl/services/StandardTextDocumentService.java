/*
 * Handles language-server text-document requests by handing each one to an injected strategy or
 * provider. Each handled request runs in an async future that times the work, sends telemetry, and
 * returns an empty or null default if the delegate throws. Open, change, close and save
 * notifications go straight to the document handler on the calling thread. For anonymous Apex
 * documents, completion, hover, definition and references first wrap the stored source in a
 * generated class under a unique temporary URI and move the position down one line. They then run
 * the delegate on that copy, move returned locations in the copy back to the original URI, and
 * remove the copy in the finally block. Document symbols come from compiling the stored document
 * with a symbol visitor.
 */
package apex.jorje.lsp.impl.services;

import apex.jorje.lsp.api.codeActions.CodeActionsProvider;
import apex.jorje.lsp.api.codeLenses.CodeLensProvider;
import apex.jorje.lsp.api.completions.CompletionStrategy;
import apex.jorje.lsp.api.definition.DefinitionStrategy;
import apex.jorje.lsp.api.document.Document;
import apex.jorje.lsp.api.document.DocumentLifecycleHandler;
import apex.jorje.lsp.api.hover.HoverProvider;
import apex.jorje.lsp.api.references.ReferenceStrategy;
import apex.jorje.lsp.api.rename.RenameProvider;
import apex.jorje.lsp.api.services.ApexCompilerService;
import apex.jorje.lsp.api.telemetry.TelemetryHandler;
import apex.jorje.lsp.api.visitors.VisitorFactory;
import apex.jorje.lsp.api.workspace.ApexDocumentService;
import apex.jorje.lsp.impl.telemetry.TelemetryData;
import apex.jorje.lsp.impl.telemetry.TelemetryFactory;
import apex.jorje.lsp.impl.utils.SourceFiles;
import apex.jorje.lsp.impl.visitors.StandardDocumentSymbolVisitor;
import apex.jorje.semantic.compiler.CodeUnit;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentHighlight;
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice makes one instance per injector, so the services and the ParamCreator fields below are
 * shared by concurrent requests; per-request state is kept apart only by the random temporary
 * URIs.
 */
@Singleton
public class StandardTextDocumentService implements TextDocumentService {

  /**
   * Used for info-level request logs and debug-level lifecycle logs.
   */
  private static final Logger logger = LoggerFactory.getLogger(StandardTextDocumentService.class);

  /**
   * Document store: it holds the anonymous sources read by createParams, the temporary wrapped
   * copies written and removed here, and the documents read by documentSymbol.
   */
  private final ApexDocumentService sourceService;
  private final ApexCompilerService compilerService;
  private final DocumentLifecycleHandler documentHandler;
  private final DefinitionStrategy definitionStrategy;
  private final ReferenceStrategy referenceStrategy;
  private final VisitorFactory visitorFactory;
  private final CompletionStrategy completionAggregator;
  private final CodeActionsProvider codeActionProvider;
  private final CodeLensProvider codeLensProvider;
  private final RenameProvider renameProvider;
  private final HoverProvider hoverProvider;
  /**
   * Not injected: the constructor takes it from TelemetryFactory, so tests cannot substitute it
   * through the constructor.
   */
  private final TelemetryHandler telemetryHandler;

  @Inject
  public StandardTextDocumentService(
      ApexDocumentService sourceService,
      ApexCompilerService compilerService,
      DocumentLifecycleHandler documentHandler,
      CompletionStrategy completionAggregator,
      DefinitionStrategy definitionStrategy,
      ReferenceStrategy referenceStrategy,
      VisitorFactory visitorFactory,
      CodeActionsProvider codeActionProvider,
      CodeLensProvider codeLensProvider,
      RenameProvider renameProvider,
      HoverProvider hoverProvider) {

    this.sourceService = sourceService;
    this.compilerService = compilerService;
    this.documentHandler = documentHandler;
    this.completionAggregator = completionAggregator;
    this.definitionStrategy = definitionStrategy;
    this.referenceStrategy = referenceStrategy;
    this.visitorFactory = visitorFactory;
    this.codeActionProvider = codeActionProvider;
    this.codeLensProvider = codeLensProvider;
    this.renameProvider = renameProvider;
    this.hoverProvider = hoverProvider;

    // Each request below builds its own TelemetryData and sends it through this handler in a
    // finally block, so one send happens per request whether the delegate succeeds or fails.
    this.telemetryHandler = TelemetryFactory.getTelemetryHandler();
  }

  @Override
  public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(
      CompletionParams params) {
    logger.info(
        "Completion requested for {} at {}", params.getTextDocument().getUri(), params.getPosition());
    // computeAsync supplies a cancel checker, but none of the request lambdas here query it, so a
    // cancelled request still runs to the end.
    return CompletableFutures.computeAsync(
        cancelChecker -> {
          Stopwatch stopwatch = Stopwatch.createStarted();
          TelemetryData telemetryData = new TelemetryData("Completion");
          // The temporary URI is built for every request, but it is only used when createParams
          // finds an anonymous Apex document and stores the wrapped copy under it.
          URI tempUri = createTempUri("completion", params.getPosition());
          // For anonymous Apex this also writes the wrapped source to the store as a side effect,
          // so the finally block must remove it; for other documents the result is empty and the
          // original params are used.
          Optional<CompletionParams> anonParams = createParams(params, tempUri, createCompletion);
          try {
            // The list is marked complete (isIncomplete false), so the client filters this result
            // itself instead of asking again as the user types.
            return Either.forRight(
                new CompletionList(
                    false, completionAggregator.provideCompletions(anonParams.orElse(params))));

          } catch (Exception e) {
            // The exception is recorded rather than rethrown, so the future completes normally and
            // control falls through to the empty result after the finally block.
            telemetryData.add(e);
          } finally {
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);

            // Cleanup depends on the same presence test as the store in createParams: nothing is
            // stored when the document is not anonymous or its source is missing.
            if (anonParams.isPresent()) {
              cleanupAnonParams(tempUri);
            }
          }

          // Reached only after an exception, because the try block always returns.
          return Either.forLeft(ImmutableList.of());
        });
  }

  @Override
  public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem completionItem) {
    return null;
  }

  @Override
  public CompletableFuture<Hover> hover(HoverParams params) {
    logger.info(
        "Hover requested for {} at {}", params.getTextDocument().getUri(), params.getPosition());
    return CompletableFutures.computeAsync(
        cancelChecker -> {
          Stopwatch stopwatch = Stopwatch.createStarted();
          TelemetryData telemetryData =
              new TelemetryData("Hover");

          URI tempUri = createTempUri("hover", params.getPosition());
          // Hover results are passed back as the provider returns them; no line offset is applied
          // here, unlike definition and references.
          Optional<TextDocumentPositionParams> hoverParams = createParams(params, tempUri, createAnon);
          try {
            // With wrapped params, the provider sees the temporary class and the position moved
            // down one line.
            return hoverProvider.provideHover(hoverParams.orElse(params));
          } catch (Exception e) {
            telemetryData.add(e);

          } finally {
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);

            if (hoverParams.isPresent()) {
              cleanupAnonParams(tempUri);
            }
          }

          return new Hover();
        });
  }

  @Override
  public CompletableFuture<SignatureHelp> signatureHelp(SignatureHelpParams textDocumentPositionParams) {
    return null;
  }

  @Override
  public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
      DefinitionParams params) {
    logger.info(
        "Definition requested for {} at {}",
        params.getTextDocument().getUri(),
        params.getPosition());
    return CompletableFutures.computeAsync(
        cancelChecker -> {
          Stopwatch stopwatch = Stopwatch.createStarted();
          TelemetryData telemetryData =
              new TelemetryData("Definition");

          URI tempUri = createTempUri("definition", params.getPosition());
          Optional<TextDocumentPositionParams> anonParams = createParams(params, tempUri, createAnon);

          try {
            // Definitions from the wrapped copy point at the temporary URI and its shifted lines,
            // so adjustLocations maps them back before the client sees them.
            if (anonParams.isPresent()) {
              List<? extends Location> locations = definitionStrategy.provideDefinition(anonParams.get());
              return Either.forLeft(adjustLocations(params.getTextDocument().getUri(), tempUri, locations));
            }

            return Either.forLeft(definitionStrategy.provideDefinition(params));
          } catch (Exception e) {
            telemetryData.add(e);

          } finally {
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);

            if (anonParams.isPresent()) {
              cleanupAnonParams(tempUri);
            }
          }

          // Failure result: a left side holding null, not an empty list.
          return Either.forLeft(null);
        });
  }

  @Override
  public CompletableFuture<List<? extends Location>> references(ReferenceParams referenceParams) {
    logger.info(
        "References requested for {} at {}", referenceParams.getTextDocument().getUri(), referenceParams.getPosition());

    return CompletableFutures.computeAsync(
        cancelChecker -> {
          Stopwatch stopwatch = Stopwatch.createStarted();
          TelemetryData telemetryData =
              new TelemetryData("References");

          URI tempUri = createTempUri("reference", referenceParams.getPosition());
          Optional<ReferenceParams> anonParams = createParams(referenceParams, tempUri, createReference);
          try {
            // Same mapping as definition; the ReferenceParams copy keeps the original context, so
            // includeDeclaration still applies.
            if (anonParams.isPresent()) {
              List<? extends Location> locations = referenceStrategy.provideReferences(anonParams.get());
              return adjustLocations(referenceParams.getTextDocument().getUri(), tempUri, locations);
            }
            return referenceStrategy.provideReferences(referenceParams);
          } catch (Exception e) {
            telemetryData.add(e);
          } finally {
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);
            if (anonParams.isPresent()) {
              cleanupAnonParams(tempUri);
            }
          }
          // Empty list after a failure in the strategy.
          return ImmutableList.of();
        });
  }

  @Override
  public CompletableFuture<List<? extends DocumentHighlight>> documentHighlight(
      DocumentHighlightParams params) {
    return null;
  }

  @Override
  public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
      DocumentSymbolParams params) {
    // This part runs on the calling thread; a malformed URI string makes URI.create throw here,
    // before any future exists.
    URI uri = URI.create(params.getTextDocument().getUri());
    Optional<Document> optDoc = sourceService.retrieve(uri);

    List<DocumentSymbol> symbols = new ArrayList<>();

    if (optDoc.isPresent()) {
      Document doc = optDoc.get();
      // Compilation and the visitor walk also run synchronously on the calling thread; only
      // reading the collected symbols is deferred to the common pool.
      StandardDocumentSymbolVisitor visitor = generateDocumentSymbols(uri, doc);

      // Collect the symbols asynchronously
      return CompletableFuture.supplyAsync(
          () -> {
            Stopwatch stopwatch = Stopwatch.createStarted();
            TelemetryData telemetryData = new TelemetryData("DocumentSymbol");

            try {
              // Each DocumentSymbol goes on the right side of the Either, so the response is
              // always the hierarchical form and never SymbolInformation.
              return visitor.getDocumentSymbol().stream().map(s -> Either.<SymbolInformation, DocumentSymbol>forRight(s)).collect(Collectors.toList());

            } catch (Exception e) {
              telemetryData.add(e);
            } finally {
              stopwatch.stop();
              telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
              telemetryHandler.send(telemetryData);
            }

            return ImmutableList.of();
          });
    }
    // Reached only when the document is not in the store; symbols is still empty, so this is a
    // completed future holding an empty list.
    return CompletableFuture.completedFuture(
      symbols.stream()
        .map(s -> Either.<SymbolInformation, DocumentSymbol>forRight(s))
        .collect(Collectors.toList()));
  }

  @Override
  public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(
      CodeActionParams codeActionParams) {
    logger.info(
        "CodeActions requested for {} at {}",
        codeActionParams.getTextDocument().getUri(),
        codeActionParams.getRange());
    // Unlike completion or hover, code actions get no anonymous-Apex wrapping and receive the
    // telemetry object so the provider can add to it.
    return CompletableFutures.computeAsync(
        cancelChecker -> {
          Stopwatch stopwatch = Stopwatch.createStarted();
          TelemetryData telemetryData =
              new TelemetryData("CodeAction");

          try {
            return codeActionProvider.provideCodeActions(codeActionParams, telemetryData);
          } catch (Exception e) {
            telemetryData.add(e);
          } finally {
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);
          }

          return ImmutableList.of();
        });
  }

  @Override
  public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams codeLensParams) {
    logger.info("CodeLens requested for {}", codeLensParams.getTextDocument().getUri());

    return CompletableFutures.computeAsync(
        cancelChecker -> {
          Stopwatch stopwatch = Stopwatch.createStarted();
          TelemetryData telemetryData = new TelemetryData("CodeLens");

          try {
            // Code lenses are computed on the document as given, with no temporary copy.
            return codeLensProvider.provideCodeLenses(codeLensParams);
          } catch (Exception e) {
            telemetryData.add(e);
          } finally {
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);
          }

          return ImmutableList.of();
        });
  }

  @Override
  public CompletableFuture<CodeLens> resolveCodeLens(CodeLens codeLens) {
    return null;
  }

  @Override
  public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams documentFormattingParams) {
    return null;
  }

  @Override
  public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams documentRangeFormattingParams) {
    return null;
  }

  @Override
  public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams documentOnTypeFormattingParams) {
    return null;
  }

  @Override
  public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
    logger.info("Rename requested for {} at {}", params.getTextDocument().getUri(), params.getPosition());

    return CompletableFutures.computeAsync(
        cancelChecker -> {
          Stopwatch stopwatch = Stopwatch.createStarted();
          TelemetryData telemetryData = new TelemetryData("Rename");

          try {
            // The provider gets the telemetry object too; there is no anonymous-Apex wrapping for
            // rename.
            return renameProvider.provideRename(params, telemetryData);
          } catch (Exception e) {
            telemetryData.add(e);
          } finally {
            stopwatch.stop();
            telemetryData.addExecutionTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            telemetryHandler.send(telemetryData);
          }

          // An empty edit after a failure, so the client applies no changes.
          return new WorkspaceEdit();
        });
  }

  @Override
  public void didOpen(DidOpenTextDocumentParams params) {
    logger.debug("Document {} opened", params.getTextDocument().getUri());
    // Lifecycle notifications are forwarded synchronously with no telemetry or exception handling;
    // anything the handler throws reaches the caller.
    documentHandler.handleDidOpen(params);
  }

  @Override
  public void didChange(DidChangeTextDocumentParams params) {
    logger.debug("Document {} changed", params.getTextDocument().getUri());
    documentHandler.handleDidChange(params);
  }

  @Override
  public void didClose(DidCloseTextDocumentParams params) {
    logger.debug("Document {} closed", params.getTextDocument().getUri());
    documentHandler.handleDidClose(params);
  }

  @Override
  public void didSave(DidSaveTextDocumentParams params) {
    logger.debug("Document {} saved", params.getTextDocument().getUri());
    documentHandler.handleDidSave(params);
  }

  @VisibleForTesting
  public StandardDocumentSymbolVisitor generateDocumentSymbols(URI uri, Document doc) {
    StandardDocumentSymbolVisitor visitor = visitorFactory.createDocumentSymbolVisitor(uri);
    // The document is set before compiling so the visitor can refer to it while additionalValidate
    // walks the compiled unit.
    visitor.setDocument(doc);

    // Compiles the document on the calling thread; documentSymbol pays this cost before it creates
    // its future.
    CodeUnit codeUnit = compilerService.compile(doc);
    codeUnit.additionalValidate(visitor);

    return visitor;
  }

  /**
   * Returns empty for non-anonymous URIs and for anonymous URIs with no stored source, and in both
   * cases stores nothing; otherwise it stores the wrapped source under tempUri and returns params
   * that point there.
   */
  private <T extends TextDocumentPositionParams> Optional<T> createParams(T params,
      URI tempUri, ParamCreator<T> creator) {
    String uri = params.getTextDocument().getUri();

    if (SourceFiles.isAnonApex(uri)) {
      Optional<Document> anonSource = sourceService.retrieve(URI.create(uri));
      if (!anonSource.isPresent()) {
        return Optional.empty();
      }

      // The creator points the copy at tempUri and moves the position down one line to match the
      // wrapper header.
      T newParams = creator.create(params, tempUri);

      String tempSource = createFauxApexClass(anonSource.get().getSource());
      sourceService.store(tempUri, tempSource);

      return Optional.of(newParams);
    }
    return Optional.empty();
  }

  // Wraps anonymous Apex in a class and method so that it can be compiled.
  private String createFauxApexClass(String body) {
    return String.format("public class AnonApex { private void anon() {\n%s\n}}", body);
  }

  @FunctionalInterface
  interface ParamCreator<T extends TextDocumentPositionParams> {
    T create(T params, URI tempUri);
  }

  /**
   * Keeps the completion context so trigger characters and the trigger kind reach the aggregator
   * unchanged.
   */
  private final ParamCreator<CompletionParams> createCompletion =
      (params, tempUri) ->
          new CompletionParams(
              new TextDocumentIdentifier(tempUri.toASCIIString()),
              createPosition(params.getPosition()),
              params.getContext());

  /**
   * Shared by hover and definition, which both need only a document and a position.
   */
  private final ParamCreator<TextDocumentPositionParams> createAnon =
      (params, tempUri) ->
          new TextDocumentPositionParams(
              new TextDocumentIdentifier(tempUri.toASCIIString()), createPosition(params.getPosition()));

  /**
   * ReferenceParams is built field by field so that the original context, including
   * includeDeclaration, is carried over.
   */
  private final ParamCreator<ReferenceParams> createReference =
      (params, tempUri) -> {
        ReferenceParams referenceParams = new ReferenceParams(params.getContext());
        referenceParams.setTextDocument(new TextDocumentIdentifier(tempUri.toASCIIString()));
        referenceParams.setPosition(createPosition(params.getPosition()));
        return referenceParams;
      };

  // Shifts the position down one line to account for the generated class and method header.
  private Position createPosition(Position paramPosition) {
    // For example, (3, 5) in the anonymous source becomes (4, 5); the character is unchanged
    // because the header ends in a newline.
    return new Position(paramPosition.getLine() + 1, paramPosition.getCharacter());
  }

  private List<? extends Location> adjustLocations(
      String originalUri, URI tempUri, List<? extends Location> locations) {
    // Compared as the same ASCII string that the creators put in TextDocumentIdentifier, so
    // results in the temporary copy match exactly.
    String uri = tempUri.toASCIIString();

    return locations
        .stream()
        .map(
            location -> {
              // Locations in other files pass through unchanged; only those in the temporary copy
              // are moved back to the original document.
              if (location.getUri().equals(uri)) {
                return offsetLocation(originalUri, location);
              }
              return location;
            })
        .collect(Collectors.toList());
  }

  /**
   * Moves both ends up one line and swaps in the original URI, so (4, 2)-(4, 9) in the wrapper
   * becomes (3, 2)-(3, 9) in the anonymous file.
   */
  private Location offsetLocation(String originalUri, Location originalLocation) {
    Range locRange = originalLocation.getRange();
    return new Location(
        originalUri,
        new Range(
            new Position(locRange.getStart().getLine() - 1, locRange.getStart().getCharacter()),
            new Position(locRange.getEnd().getLine() - 1, locRange.getEnd().getCharacter())));
  }

  private void cleanupAnonParams(URI tempUri) {
    // Called from the finally blocks, so the temporary copy is removed whether the delegate
    // returned or threw.
    sourceService.remove(tempUri);
  }

  private URI createTempUri(String messageType, Position position) {
    // A missing position is treated as (0, 0), as in 0-0; the random last segment keeps
    // overlapping requests of one type at one position apart.
    Position pos = position == null ? new Position(0, 0) : position;

    return URI.create(
        String.format("file:///AnonApex/%s/%d-%d/%s", messageType, pos.getLine(), pos.getCharacter(), UUID.randomUUID()));
  }
}
