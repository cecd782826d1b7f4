package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.services.exception.InternalException;

import org.antlr.runtime.RecognitionException;

/**
 * Runs one top rule of the parser. The result is never null: a parse that fails inside the
 * parser itself is recorded as an internal error and gives an invalid unit.
 */
public abstract class ParserWorker {

    public CompilationUnit parse(ApexParser parser) {
        try {
            final CompilationUnit unit = parseUnit(parser);
            return unit == null ? CompilationUnit._InvalidDeclUnit(Locations.NONE) : unit;
        } catch (RecognitionException | RuntimeException e) {
            parser.getInternalErrors().add(InternalException.create("parser failure", String.valueOf(e)));
            return CompilationUnit._InvalidDeclUnit(Locations.NONE);
        }
    }

    protected abstract CompilationUnit parseUnit(ApexParser parser) throws RecognitionException;
}
