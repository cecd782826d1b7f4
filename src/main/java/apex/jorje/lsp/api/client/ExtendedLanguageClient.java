package apex.jorje.lsp.api.client;

import org.eclipse.lsp4j.services.LanguageClient;

/** The remote client proxy that the launcher creates. */
public interface ExtendedLanguageClient extends LanguageClient {}
