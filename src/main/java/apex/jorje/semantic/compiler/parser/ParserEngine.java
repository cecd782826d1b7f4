/*
 * Lexes and parses Apex source into a ParserOutput through one of two shared engines, one for each
 * ParserWorker kind. parse wraps the source body, version, hidden-token behaviour and SOQL parser
 * choice into a SourceVersion key. For the named engine, that key goes to one of two bounded
 * caches, chosen by whether the source is file based, and their loaders call getParseTree. The
 * anonymous engine calls getParseTree directly. getParseTree builds the lexer, the optional
 * hidden-token decorator, the token stream and the parser, then lets the worker run the grammar.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexLexer;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.parser.impl.CaseInsensitiveReaderStream;
import apex.jorje.parser.impl.HiddenTokenDecorator;
import apex.jorje.parser.impl.TokenSourceDecorator;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.Version;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.TokenStream;

public class ParserEngine {
    // Only parse results of the named engine are cached; anonymous sources are parsed each time.
    private static final ParserEngine ANONYMOUS = new ParserEngine(AnonymousParser.get());
    private static final ParserEngine NAMED = new ParserEngine(NamedParser.get());
    /**
     * Holds at most 1000 trees and drops an entry one minute after its last access. While an entry
     * is cached, callers parsing an equal key get the same ParserOutput instance.
     */
    private static final LoadingCache<SourceVersion, ParserOutput> DATABASE_TREE_CACHE = CacheBuilder.newBuilder()
        .maximumSize(1000)
        .expireAfterAccess(1, TimeUnit.MINUTES)
        .build(
            new CacheLoader<SourceVersion, ParserOutput>() {
                @Override
                public ParserOutput load(SourceVersion sourceVersion) {
                    return NAMED.getParseTree(sourceVersion);
                }
            });

    /**
     * Same limits as the database cache, but kept apart so that file based sources and database
     * sources never share entries.
     */
    private static final LoadingCache<SourceVersion, ParserOutput> FILE_BASED_TREE_CACHE = CacheBuilder.newBuilder()
        .maximumSize(1000)
        .expireAfterAccess(1, TimeUnit.MINUTES)
        .build(
            new CacheLoader<SourceVersion, ParserOutput>() {
                @Override
                public ParserOutput load(SourceVersion sourceVersion) {
                    return NAMED.getParseTree(sourceVersion);
                }
            });

    private final ParserWorker worker;

    private ParserEngine(ParserWorker worker) {
        this.worker = worker;
    }

    /**
     * A null type throws NullPointerException from the switch, and no value of the current enum
     * reaches the default branch.
     */
    public static ParserEngine get(Type type) {
        switch (type) {
        case ANONYMOUS:
            return ANONYMOUS;
        case NAMED:
            return NAMED;
        default:
            throw new UnexpectedCodePathException();
        }
    }

    public ParserOutput parse(SourceFile source) {
        // Defaults: hidden tokens are not collected and the new SOQL parser is used.
        return parse(source, HiddenTokenBehavior.IGNORE, SoqlParserType.NEW);
    }

    public ParserOutput parse(SourceFile source, HiddenTokenBehavior hiddenTokenBehavior, SoqlParserType soqlParserType) {
        SourceVersion sourceVersion = new SourceVersion(
            source.getBody(), source.getVersion(), hiddenTokenBehavior, soqlParserType);

        // Identity check against the singleton: only the named engine consults a cache.
        if (this == NAMED) {
            return source.isFileBased()
                ? FILE_BASED_TREE_CACHE.getUnchecked(sourceVersion)
                : DATABASE_TREE_CACHE.getUnchecked(sourceVersion);
        } else {
            return getParseTree(sourceVersion);
        }
    }

    private ParserOutput getParseTree(SourceVersion sourceVersion) {
        // Case insensitive input stream over the source body
        final CharStream stream = CaseInsensitiveReaderStream.create(sourceVersion.sourceBody);
        final ApexLexer lexer = new ApexLexer(stream);
        // Hidden tokens are gathered only when COLLECT_COMMENTS is asked for. Otherwise the bare
        // lexer serves as its own decorator, and the lexer's own getHiddenTokenMap result goes
        // into the output.
        final TokenSourceDecorator tokenSourceDecorator = sourceVersion.hiddenTokenBehavior == HiddenTokenBehavior.COLLECT_COMMENTS
            ? new HiddenTokenDecorator(lexer)
            : lexer;

        final TokenStream tokenStream = new CommonTokenStream(tokenSourceDecorator);
        final ApexParser parser = new ApexParser(tokenStream);
        parser.setVersion(sourceVersion.version);
        // The parser's version and SOQL mode are set before worker.parse receives the parser, so
        // the parse that the worker runs sees them.
        parser.setNewSoqlParserEnabled(sourceVersion.soqlParserType == SoqlParserType.NEW);

        final CompilationUnit unit = worker.parse(parser);
        return ParserOutput.createFromAntlr(parser, lexer, unit, tokenSourceDecorator.getHiddenTokenMap());
    }

    public enum Type {
        ANONYMOUS, NAMED
    }

    public enum HiddenTokenBehavior {
        COLLECT_COMMENTS, IGNORE
    }

    public enum SoqlParserType {
        OLD,
        NEW
    }

    private static class SourceVersion {
        private final String sourceBody;
        private final Version version;
        private final HiddenTokenBehavior hiddenTokenBehavior;
        private final SoqlParserType soqlParserType;

        private SourceVersion(
            String sourceBody,
            Version version,
            HiddenTokenBehavior hiddenTokenBehavior,
            SoqlParserType soqlParserType
        ) {
            this.sourceBody = sourceBody;
            this.version = version;
            this.hiddenTokenBehavior = hiddenTokenBehavior;
            this.soqlParserType = soqlParserType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(sourceBody, version, hiddenTokenBehavior, soqlParserType);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof SourceVersion)) {
                return false;
            }

            SourceVersion sourceVersion = (SourceVersion) o;

            // All four fields must match for a cache hit. The version and the two enums are
            // compared by identity, and the body by string equality.
            return Objects.equals(sourceVersion.sourceBody, sourceBody)
                && sourceVersion.version == version
                && sourceVersion.hiddenTokenBehavior == hiddenTokenBehavior
                && sourceVersion.soqlParserType == soqlParserType;
        }
    }
}
