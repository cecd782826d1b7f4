/*
 * Plugs the parser's anonymousUnit rule into ParserWorker, which turns a null result or a failure
 * into an invalid unit.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;

import org.antlr.runtime.RecognitionException;

/**
 * Parses an anonymous block: statements and local declarations, as in "Execute Anonymous".
 */
public final class AnonymousParser extends ParserWorker {
    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    private static final AnonymousParser INSTANCE = new AnonymousParser();

    private AnonymousParser() {
    }

    public static AnonymousParser get() {
        return INSTANCE;
    }

    @Override
    protected CompilationUnit parseUnit(ApexParser parser) throws RecognitionException {
        return parser.anonymousUnit();
    }
}
