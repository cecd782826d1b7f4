/*
 * Starts the Apex language server. It builds the Guice injector from ApexLanguageServerModule,
 * takes the server, the connection streams and an executor from it, and wires them into an LSP4J
 * launcher whose remote client proxy is kept in a static field. Startup timings for injector
 * creation, launch, connect and the total run go into a shared static TelemetryData, which main's
 * finally block sends when a telemetry handler exists. The class is also a Guice Provider of
 * LanguageClient that hands out that static proxy, so it has a client to return only after launch
 * has stored one.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.api.client.ExtendedLanguageClient;
import apex.jorje.lsp.api.connection.ConnectionStreamProvider;
import apex.jorje.lsp.impl.debug.DebugOptions;
import apex.jorje.lsp.impl.injection.ApexLanguageServerModule;
import apex.jorje.lsp.impl.services.ApexLanguageServer;
import apex.jorje.lsp.impl.telemetry.TelemetryData;
import apex.jorje.lsp.impl.telemetry.TelemetryFactory;
import apex.jorje.lsp.impl.utils.StopwatchStepper;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Provider;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexLanguageServerLauncher implements Provider<LanguageClient> {
    private static final TelemetryData telemetryData = new TelemetryData(ApexLanguageServerLauncher.class.getSimpleName());
    private static final Logger logger = LoggerFactory.getLogger(ApexLanguageServerLauncher.class);

    /**
     * Wraps each message consumer the launcher builds. When protocol tracing is on, every message
     * is logged at info level and then passed on; otherwise the consumer is returned unchanged.
     * The tracing flag is read when a consumer is wrapped, not for each message.
     */
    private static final Function<MessageConsumer, MessageConsumer> CONSUMER_WRAPPER = consumer -> {
        MessageConsumer result = consumer;
        if(DebugOptions.shouldTraceProtocol()) {
            result = (message -> {
                logger.info(String.valueOf(message));
                consumer.consume(message);
            });
        }

        return result;
    };

    /**
     * Remote proxy to the client. It is null until launch assigns it, and get() returns whatever
     * it holds at that moment.
     */
    private static ExtendedLanguageClient client;

    /**
     * Failures during injection or launch are caught here and not rethrown. An IOException is
     * logged and also recorded as a telemetry error, while any other exception is only logged.
     */
    public static void main(String[] args) {
        String errorTitle = null;
        StopwatchStepper stopwatchStepper = new StopwatchStepper().start();

        try {
            stopwatchStepper.mark("createInjector_start");
            Injector injector = Guice.createInjector(new ApexLanguageServerModule());
            stopwatchStepper.mark("createInjector_end");

            // The server, stream provider and executor all come from one injector. The executor is
            // taken as a Provider, so launch gets the instance only when it builds the launcher.
            LanguageServer languageServer = injector.getInstance(LanguageServer.class);
            ConnectionStreamProvider streamProvider = injector.getInstance(ConnectionStreamProvider.class);
            Provider<ExecutorService> executorServiceProvider = injector.getProvider(ExecutorService.class);

            launch(languageServer, streamProvider, executorServiceProvider);
        } catch (IOException ioe) {
            errorTitle = "Failed to connect to language server protocol";
            logger.error(errorTitle, ioe);

            telemetryData.addError(errorTitle, ioe);
        } catch (Exception e) {
            errorTitle = "Language server failed to initialize";
            logger.error(errorTitle, e);
        } finally {
            // Runs on failure as well, so timings and any recorded error are still reported.
            stopwatchStepper.stop();

            telemetryData.add("injectorTime", stopwatchStepper.timeBetweenMarks("createInjector_start", "createInjector_end"));
            telemetryData.addExecutionTime(stopwatchStepper.elapsed(TimeUnit.MILLISECONDS));
            // With no handler, the telemetry is simply dropped.
            Optional.ofNullable(TelemetryFactory.getTelemetryHandler()).ifPresent(handler -> handler.send(telemetryData));
        }
    }

    /**
     * The timings recorded here land in the same static telemetryData that main sends afterwards.
     */
    private static void launch(LanguageServer languageServer,
                               ConnectionStreamProvider streamProvider,
                               Provider<ExecutorService> executorServiceProvider) throws IOException {
        StopwatchStepper stopwatchStepper = new StopwatchStepper().start();
        try {
            // The streams must be set up before the launcher reads them on the next line.
            streamProvider.initialize();
            Launcher<ExtendedLanguageClient> launcher = Launcher.createLauncher(
                                languageServer,
                                ExtendedLanguageClient.class,
                                streamProvider.getInputStream(),
                                streamProvider.getOutputStream(),
                                executorServiceProvider.get(),
                                CONSUMER_WRAPPER);
            // Assigned before connect, so get() already returns the proxy while the server is
            // connecting.
            client = launcher.getRemoteProxy();

            stopwatchStepper.mark("connect_start");
            // Only an ApexLanguageServer is handed the client; any other LanguageServer runs
            // without it.
            if (languageServer instanceof ApexLanguageServer) {
                ((ApexLanguageServer) languageServer).connect(client);
            }
            stopwatchStepper.mark("connect_end");

            logger.info("Starting Apex Language Server Protocol");
            // The Future returned by startListening is not awaited here, so launch and main return
            // once listening has begun, and telemetry is sent at that point.
            launcher.startListening();
        } finally {
            stopwatchStepper.stop();

            // launchTime covers stream setup, launcher creation and connect, while connectTime
            // covers only the connect call.
            telemetryData.add("launchTime", stopwatchStepper.elapsed(TimeUnit.MILLISECONDS));
            telemetryData.add("connectTime", stopwatchStepper.timeBetweenMarks("connect_start", "connect_end"));
        }
    }

    /**
     * Returns null if launch has not yet stored a client.
     */
    @Override
    public LanguageClient get() {
        return client;
    }
}
