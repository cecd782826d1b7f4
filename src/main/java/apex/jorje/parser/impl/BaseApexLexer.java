package apex.jorje.parser.impl;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Base of the generated ApexLexer: collects lexical errors, builds date and time tokens in the
 * lexing mode of the rule that matched them, and keeps no hidden tokens of its own (see
 * HiddenTokenDecorator).
 */
public abstract class BaseApexLexer extends Lexer implements TokenSourceDecorator, ErrorLogger {

    enum Lexing {
        DEFAULT, DATE, DATE_TIME, TIME
    }

    Lexing lexing = Lexing.DEFAULT;

    private final List<ParseException> parseErrors = new ArrayList<>();
    private final List<InternalException> internalErrors = new ArrayList<>();

    protected BaseApexLexer() {
    }

    protected BaseApexLexer(CharStream input, RecognizerSharedState state) {
        super(input, state);
    }

    /** The span of the token being (or just) lexed, from its start to the current character. */
    public Location createCurrentLoc() {
        return Locations.loc(state.tokenStartCharIndex, getCharIndex(), state.tokenStartLine,
                state.tokenStartCharPositionInLine + 1);
    }

    /** Emits the date or time literal just matched; a bad value is reported and a plain token is emitted. */
    void emitDateTime(Lexing mode) {
        lexing = mode;
        try {
            emit(DateTimeToken.create(this, input, state, getCharIndex() - 1));
        } catch (CustomRecognitionException x) {
            reportError(x);
        } finally {
            lexing = Lexing.DEFAULT;
        }
    }

    @Override
    public void reportError(RecognitionException e) {
        if (e instanceof CustomRecognitionException) {
            parseErrors.add(ParseException.create(((CustomRecognitionException) e).getError(), e));
            return;
        }
        final Location loc = Locations.loc(e.index, e.index + 1, e.line, e.charPositionInLine + 1);
        final LexicalError error;
        final boolean started = state.tokenStartCharIndex < e.index;
        final String first = started ? input.substring(state.tokenStartCharIndex, state.tokenStartCharIndex) : "";
        if (first.equals("'")) {
            error = LexicalError._UnterminatedString(createCurrentLoc());
        } else if (first.equals("/") && e.c == CharStream.EOF) {
            error = LexicalError._UnterminatedComment(createCurrentLoc());
        } else {
            error = LexicalError._UnrecognizedSymbol(loc, e.c == CharStream.EOF ? "<EOF>" : String.valueOf((char) e.c));
        }
        parseErrors.add(ParseException.create(UserError._Lexical(error), e));
    }

    @Override
    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    @Override
    public List<InternalException> getInternalErrors() {
        return internalErrors;
    }

    @Override
    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        return Collections.unmodifiableNavigableMap(new TreeMap<>());
    }
}
