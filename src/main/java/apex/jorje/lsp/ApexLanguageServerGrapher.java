/*
 * Writes a Graphviz picture of the dependency graph built by ApexLanguageServerModule into
 * apex-lsp.dot in the working directory. A first injector is used just to get the grapher, and a
 * second one, built from the server module, is the graph that gets drawn.
 */
package apex.jorje.lsp;

import apex.jorje.lsp.impl.injection.ApexLanguageServerModule;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.grapher.graphviz.GraphvizGrapher;
import com.google.inject.grapher.graphviz.GraphvizModule;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

@SuppressWarnings("ALL")
public class ApexLanguageServerGrapher {
    public static void main (String[] args) throws IOException {
        PrintWriter out = new PrintWriter(new File("apex-lsp.dot"), StandardCharsets.UTF_8);
        Injector injector = Guice.createInjector(new GraphvizModule());

        GraphvizGrapher grapher = injector.getInstance(GraphvizGrapher.class);
        grapher.setOut(out);
        // TB lays the graph out from top to bottom.
        grapher.setRankdir("TB");

        injector = Guice.createInjector(new ApexLanguageServerModule());
        grapher.graph(injector);
    }
}
