/*
 * Plugs the parser's compilationUnit rule into ParserWorker, which turns a null result or a
 * failure into an invalid unit.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;

import org.antlr.runtime.RecognitionException;

/**
 * Parses a class, interface, enum or trigger.
 */
public final class NamedParser extends ParserWorker {
    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    private static final NamedParser INSTANCE = new NamedParser();

    private NamedParser() {
    }

    public static NamedParser get() {
        return INSTANCE;
    }

    @Override
    protected CompilationUnit parseUnit(ApexParser parser) throws RecognitionException {
        return parser.compilationUnit();
    }
}
