/*
 * Gathers the results of one ANTLR parse into an immutable value. createFromAntlr copies the
 * lexer's and the parser's errors into immutable lists and copies the comment map into an
 * immutable sorted map, so later changes to the lexer, parser or map do not show here. The getters
 * return these copies, which reject any attempt to modify them.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.parser.impl.ApexLexer;
import apex.jorje.parser.impl.ApexParser;
import apex.jorje.parser.impl.HiddenToken;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;

import java.util.List;
import java.util.NavigableMap;

/**
 * What one parse gives: the unit, the syntax errors of the lexer and then of the parser, the
 * internal errors, and the comments by start index (empty unless they were collected).
 */
public final class ParserOutput {
    private final CompilationUnit unit;
    private final List<ParseException> syntaxErrors;
    private final List<InternalException> internalErrors;
    /**
     * Keyed by each comment's start index, so NavigableMap lookups such as floorEntry find the
     * nearest comment at or before a position.
     */
    private final NavigableMap<Integer, HiddenToken> hiddenTokenMap;

    private ParserOutput(CompilationUnit unit, List<ParseException> syntaxErrors,
            List<InternalException> internalErrors, NavigableMap<Integer, HiddenToken> hiddenTokenMap) {
        this.unit = unit;
        this.syntaxErrors = syntaxErrors;
        this.internalErrors = internalErrors;
        this.hiddenTokenMap = hiddenTokenMap;
    }

    public static ParserOutput createFromAntlr(ApexParser parser, ApexLexer lexer, CompilationUnit unit,
            NavigableMap<Integer, HiddenToken> hiddenTokenMap) {
        // For each kind of error the lexer's entries come before the parser's; a null entry in any
        // source list or map makes the Guava copies throw NullPointerException.
        return new ParserOutput(unit,
                ImmutableList.<ParseException>builder().addAll(lexer.getParseErrors()).addAll(parser.getParseErrors()).build(),
                ImmutableList.<InternalException>builder().addAll(lexer.getInternalErrors()).addAll(parser.getInternalErrors()).build(),
                ImmutableSortedMap.copyOfSorted(hiddenTokenMap));
    }

    public CompilationUnit getUnit() {
        return unit;
    }

    public List<ParseException> getSyntaxErrors() {
        return syntaxErrors;
    }

    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        return hiddenTokenMap;
    }
}
