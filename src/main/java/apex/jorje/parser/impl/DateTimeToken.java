/*
 * Represents a lexer token for a date, time or date-time literal, holding both the token's
 * position and its text already parsed into a Temporal. The static create method picks the token
 * type from the lexer's current lexing mode, and the private constructor then parses the matched
 * text through the function mapped to that type. A DateTimeException from parsing is caught in
 * create and rethrown as a lexical UserError of the matching kind, located at the lexer's current
 * location. Later stages read the parsed value through getTemporal instead of parsing the text
 * again.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.datetimes.DateTimeFormats;

import com.google.common.collect.ImmutableMap;

import java.time.DateTimeException;
import java.time.temporal.Temporal;
import java.util.Map;
import java.util.function.Function;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.RecognizerSharedState;

public class DateTimeToken extends CommonToken {

    // token type (date, time, date/time) -> parser for the token text
    static final Map<Integer, Function<String, Temporal>> TYPE_TO_FORMAT = ImmutableMap.<Integer, Function<String, Temporal>>builder()
            .put(ApexLexer.DATE, DateTimeFormats::fromDate)
            .put(ApexLexer.TIME, DateTimeFormats::fromTime)
            .put(ApexLexer.DATETIME, DateTimeFormats::fromDateTime)
            .build();

    private static final long serialVersionUID = 4308356384614685354L;

    /**
     * Set once during construction and never null afterwards, since a failed parse throws before
     * the token exists.
     */
    private final Temporal temporal;

    /**
     * Constructor creates a Temporal object based on the date/time token's type. It throws a
     * {@code DateTimeException} if the parsing of the text fails. This exception needs to be caught
     * in order to turn the error into a {@code UserError}.
     * <p>
     * The date/time token is passed a 'type' corresponding to a key in {@code TYPE_TO_FORMAT},
     * which maps the type to the parser for its text format.
     */
    private DateTimeToken(CharStream input, int type, RecognizerSharedState state, int tokenEndCharIndex,
            String tokenInput) {
        // The start offset, line and column all come from the lexer's shared state, so the token
        // sits where the lexer began matching rather than where it stopped.
        super(input, type, CommonToken.DEFAULT_CHANNEL, state.tokenStartCharIndex, tokenEndCharIndex);

        setLine(state.tokenStartLine);
        setCharPositionInLine(state.tokenStartCharPositionInLine);

        // The constructor is only reached from create with one of the three mapped types, so the
        // lookup always finds a converter.
        Function<String, Temporal> converter = TYPE_TO_FORMAT.get(type);
        temporal = converter.apply(tokenInput);
    }

    /**
     * Creates a token holding a {@code Temporal} based on what the {@link BaseApexLexer} is currently
     * lexing and the token text.
     */
    public static DateTimeToken create(BaseApexLexer lexer, CharStream input, RecognizerSharedState state,
            int tokenEndCharIndex) throws CustomRecognitionException {
        // The text is read straight from the character stream between the recorded start and the
        // given end, independent of the token being built.
        String tokenInput = input.substring(state.tokenStartCharIndex, tokenEndCharIndex);

        switch (lexer.lexing) {
        case DATE:
            try {
                return new DateTimeToken(input, ApexLexer.DATE, state, tokenEndCharIndex, tokenInput);
            } catch (DateTimeException x) {
                throw new CustomRecognitionException(
                        UserError._Lexical(LexicalError._InvalidDate(lexer.createCurrentLoc(), tokenInput)));
            }
        case DATE_TIME:
            try {
                return new DateTimeToken(input, ApexLexer.DATETIME, state, tokenEndCharIndex, tokenInput);
            } catch (DateTimeException x) {
                throw new CustomRecognitionException(
                        UserError._Lexical(LexicalError._InvalidDateTime(lexer.createCurrentLoc(), tokenInput)));
            }
        case TIME:
            try {
                return new DateTimeToken(input, ApexLexer.TIME, state, tokenEndCharIndex, tokenInput);
            } catch (DateTimeException x) {
                throw new CustomRecognitionException(
                        UserError._Lexical(LexicalError._InvalidTime(lexer.createCurrentLoc(), tokenInput)));
            }
        // Reached when the lexer is not in a date or time mode; that is a caller error, not a user
        // one.
        default:
            throw new IllegalArgumentException("Invalid type.");
        }
    }

    Temporal getTemporal() {
        return temporal;
    }
}
