/*
 * Serves as the abstract base of an ANTLR 3 parser, supplying the helpers that subclass grammar
 * actions call to turn tokens into identifiers, source locations, numeric literals, type
 * references and SOQL options. Helpers that reject input throw CustomRecognitionException carrying
 * a ready-made UserError. ANTLR routes recognition failures to displayRecognitionError, which
 * turns them into ParseException entries instead of printing them. Location problems are collected
 * separately as InternalException entries, and callers read both lists after parsing. A static
 * token-name table, built once by the first instance, shows punctuation as its literal text in
 * messages, and the configurable version decides whether decimal literals become BigDecimal or
 * Double.
 */
package apex.jorje.parser.impl;

import apex.common.base.MoreStrings;
import apex.common.base.WeakStringInterner;
import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.UpdateStatsOption;
import apex.jorje.services.Version;
import apex.jorje.services.exception.InternalException;
import apex.jorje.services.exception.ParseException;

import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.MismatchedTreeNodeException;
import org.antlr.runtime.MissingTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.UnwantedTokenException;

public abstract class BaseApexParser extends Parser implements ErrorLogger {

    /**
     * Lower-case words accepted by isValidUsing; the input is lowercased before lookup, so
     * matching ignores case.
     */
    private static final Set<String> VALID_AMBIGUOUS_USING = ImmutableSet.of("scope", "lookup");

    /**
     * Shared by every instance and filled by the first constructor to run; getTokenName and the
     * fallback branch of displayRecognitionError index into it.
     */
    private static String[] PARAPHRASE_TOKEN_NAMES;

    /**
     * Errors accumulate here for the parser's whole life and are never cleared; the getters below
     * hand out these same lists, not copies.
     */
    private final List<ParseException> syntaxErrorReporter = new ArrayList<>();
    private final List<InternalException> internalErrorReporter = new ArrayList<>();

    /**
     * Defaults to the current version; createDecimal(Token) reads it, so setVersion must be called
     * before parsing for it to change which literal type is produced.
     */
    private Version version = Version.CURRENT;
    private boolean isNewSoqlParserEnabled;

    public BaseApexParser(TokenStream tokens, RecognizerSharedState state) {
        super(tokens, state);

        // Runs only while the static table is still unset, so later parsers reuse the first table
        // rather than rebuilding it.
        if (PARAPHRASE_TOKEN_NAMES == null) {
            PARAPHRASE_TOKEN_NAMES = createParaphrase();
        }
    }

    /**
     * Keeps a parsed value together with the token it came from, so a location can still be built
     * from the token later.
     */
    static <T> TokenPair<T> tokenPair(Token token, T value) {
        return new TokenPair<>(token, value);
    }

    // This returns a token vocabulary in which the operator and punctuation tokens have been replaced by
    // their literal text instead of their generic token names
    private synchronized String[] createParaphrase() {
        final String[] tokenNames = this.getTokenNames();
        // Copies with the source array's runtime type, so the array returned by getTokenNames is
        // left unchanged; entries not overwritten below keep their generic names.
        final String[] paraphrase = Arrays.copyOf(tokenNames, tokenNames.length, tokenNames.getClass());

        // @formatter:off
        paraphrase[ApexLexer.LT] = "<";
        paraphrase[ApexLexer.GT] = ">";
        paraphrase[ApexLexer.MAP_ARROW] = "=>";

        paraphrase[ApexLexer.BITAND] = "&";
        paraphrase[ApexLexer.BITOR] = "|";
        paraphrase[ApexLexer.AND_EQ] = "&=";
        paraphrase[ApexLexer.OR_EQ] = "|=";
        paraphrase[ApexLexer.LOGICAL_AND] = "&&";
        paraphrase[ApexLexer.LOGICAL_OR] = "||";
        paraphrase[ApexLexer.NOT] = "!";
        paraphrase[ApexLexer.BITXOR] = "^";

        paraphrase[ApexLexer.EQ] = "=";
        paraphrase[ApexLexer.EQEQ] = "==";
        paraphrase[ApexLexer.NOT_EQ] = "!=";
        paraphrase[ApexLexer.ALT_NOT_EQUAL] = "<>";
        paraphrase[ApexLexer.EQEQEQ] = "===";
        paraphrase[ApexLexer.NOT_EQEQ] = "!==";

        paraphrase[ApexLexer.QUESTION] = "?";

        paraphrase[ApexLexer.COMMA] = ",";
        paraphrase[ApexLexer.DOT] = ".";
        paraphrase[ApexLexer.SLASH] = "/";

        paraphrase[ApexLexer.LPAREN] = "(";
        paraphrase[ApexLexer.RPAREN] = ")";
        paraphrase[ApexLexer.SEMI] = ";";
        paraphrase[ApexLexer.COLON] = ":";
        paraphrase[ApexLexer.LBRACK] = "[";
        paraphrase[ApexLexer.RBRACK] = "]";
        paraphrase[ApexLexer.LCURLY] = "{";
        paraphrase[ApexLexer.RCURLY] = "}";
        paraphrase[ApexLexer.AT] = "@";
        paraphrase[ApexLexer.TILDE] = "~";

        paraphrase[ApexLexer.PLUS] = "+";
        paraphrase[ApexLexer.PLUS_EQ] = "+=";
        paraphrase[ApexLexer.MUL] = "*";
        paraphrase[ApexLexer.MUL_EQ] = "*=";
        paraphrase[ApexLexer.DIV] = "/";
        paraphrase[ApexLexer.DIV_EQ] = "/=";
        paraphrase[ApexLexer.MINUS] = "-";
        paraphrase[ApexLexer.MINUS_EQ] = "-=";
        paraphrase[ApexLexer.INC] = "++";
        paraphrase[ApexLexer.DEC] = "--";
        // @formatter:on

        return paraphrase;
    }

    // --------------------------------------
    // TOKEN <-> Identifier, FieldIdentifier
    // --------------------------------------
    Identifier getIdentifier(Token token) {
        // A token with null text becomes an empty-named identifier; interning lets equal names
        // share one String instance.
        return Identifiers.newIdentifier(
                tokenLoc(token),
                WeakStringInterner.get().intern(MoreObjects.firstNonNull(token.getText(), "")));
    }

    Token getToken(TokenPair<?> pair) {
        // A missing pair falls back to the current lookahead token, so callers still get a
        // position to report.
        return pair == null ? input.LT(1) : pair.token;
    }

    protected <T> T getValue(TokenPair<T> pair) {
        return pair == null ? null : pair.value;
    }


    @Override
    public List<ParseException> getParseErrors() {
        return syntaxErrorReporter;
    }

    @Override
    public List<InternalException> getInternalErrors() {
        return internalErrorReporter;
    }


    // --------------------
    // Location Mapping
    // --------------------

    Location tokenLoc(Token token) {
        return tokenLoc(token, token);
    }

    Location tokenLoc(Expr expr, Token endToken) {
        // With an expression, the span runs from the expression's start through endToken; without
        // one it covers endToken alone.
        return expr == null ? tokenLoc(endToken) : Locations.from(Locations.from(expr), tokenLoc(endToken));
    }

    String toString(final Token start, final Token stop) {
        if (start != null && stop != null) {
            final StringBuilder buf = new StringBuilder();

            // Walks token indices inclusively from start to stop and stops early at EOF, so a stop
            // past the end of input yields only the text read so far.
            for (int i = start.getTokenIndex(); i <= stop.getTokenIndex(); i++) {
                final Token t = input.get(i);
                if (t.getType() == Token.EOF) {
                    break;
                } else if (t.getType() == ApexLexer.STRING_LITERAL) {
                    // string literal tokens get their quotes back
                    buf.append("'")
                            .append(t.getText())
                            .append("'");
                } else {
                    buf.append(t.getText());
                }
            }
            return buf.toString();
        } else {
            // Both tokens are required; there is no partial result.
            throw new IllegalArgumentException("Start/stop was null.");
        }
    }

    /**
     * Returns a location that models the span between {@code startToken} and {@code endToken}.
     * <p>
     * Position information is resolved according to the following behavior:
     * <ol>
     * <li>If the token is of type {@link CommonToken}, use the {@link CommonToken#getStartIndex()} and {@code
     * CommonToken#getStopIndex()} methods.</li>
     * <li>Otherwise, an internal error is recorded and no offset information is used.</li>
     * </ol>
     */
    public Location tokenLoc(Token startToken, Token endToken) {
        // ANTLR columns count from 0, so 1 is added to make them 1-based; the row is used as
        // given.
        final int startRow = startToken.getLine();
        final int startColumn = startToken.getCharPositionInLine() + 1;

        final int startIndex = getStartIndex(startToken);
        // The stop index is inclusive, so 1 is added to make the end exclusive: a token at
        // characters 20..24 yields the span 20 to 25. A non-CommonToken end gives -1 + 1 = 0.
        final int endIndex = getEndIndex(endToken) + 1;
        return Locations.loc(startIndex, endIndex, startRow, startColumn);
    }

    private int getStartIndex(Token startToken) {
        if (startToken instanceof CommonToken) {
            final CommonToken ct = (CommonToken) startToken;
            return ct.getStartIndex();
        } else {
            final String message = "Non CommonToken " + getTokenName(startToken.getType()) + " with content '" +
                    startToken.getText() + "' on channel " + startToken.getChannel();
            internalErrorReporter.add(InternalException.create("unrecognized token on hidden channel", message));
            // Parsing goes on after this; the failure is only recorded, and -1 becomes the start
            // offset.
            return -1;
        }
    }

    private int getEndIndex(Token endToken) {
        if (endToken instanceof CommonToken) {
            final CommonToken ct = (CommonToken) endToken;
            return ct.getStopIndex();
        } else {
            final String message = "Non CommonToken " + getTokenName(endToken.getType()) + " with content '" +
                    endToken.getText() + "' on channel " + endToken.getChannel();
            internalErrorReporter.add(InternalException.create("unrecognized token on hidden channel", message));
            return -1;
        }
    }

    private String getTokenName(final int tokenType) {
        // EOF has type -1 and cannot index the table, so it gets a fixed name.
        return tokenType == Token.EOF
                ? "<EOF>"
                : PARAPHRASE_TOKEN_NAMES[tokenType];
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException exception) {
        // Errors thrown by the validation helpers already carry a complete UserError, so it is
        // recorded unchanged.
        if (exception instanceof CustomRecognitionException) {
            final CustomRecognitionException cre = (CustomRecognitionException) exception;
            reportUserError(cre.getError(), exception);
        } else {
            final String text = Strings.nullToEmpty(exception.token.getText());

            // The span starts at the offending token's character index (exception.index counts
            // tokens) and covers its text length, with a 1-based column: index 40 and text "foo"
            // give 40 to 43.
            final int start = ((CommonToken) exception.token).getStartIndex();
            final Location loc = Locations.loc(start,
                    start + text.length(),
                    exception.line,
                    exception.charPositionInLine + 1);

            if (exception instanceof UnwantedTokenException) {
                final UnwantedTokenException unwantedTokenException = (UnwantedTokenException) exception;
                final String expectedToken = getTokenName(unwantedTokenException.expecting);
                final String input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._UnmatchedSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof MissingTokenException) {
                // When a token is missing, it's nice to know what expected token may have been missing.
                final MissingTokenException missingTokenException = (MissingTokenException) exception;
                final String expectedToken = getTokenName(missingTokenException.expecting);
                final String input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._MissingSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof MismatchedTokenException) {
                // MismatchedTokenException lets us know what token we were looking for.
                final MismatchedTokenException mismatchedTokenException = (MismatchedTokenException) exception;
                final String expectedToken = getTokenName(mismatchedTokenException.expecting);
                final String input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._MismatchedSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof MismatchedTreeNodeException) {
                final MismatchedTreeNodeException mismatchedTreeNodeException = (MismatchedTreeNodeException) exception;
                final String expectedToken = getTokenName(mismatchedTreeNodeException.expecting);
                // A tree-node mismatch is described by the node's string form rather than by a
                // token.
                final String input = String.valueOf(mismatchedTreeNodeException.node);
                reportSyntaxError(SyntaxError._MismatchedSyntax(loc, input, expectedToken), exception);
            } else if (exception instanceof NoViableAltException) {
                // No alternative matched, so only the offending token can be reported.
                final String input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._UnexpectedToken(loc, input), exception);
            } else if (exception instanceof EarlyExitException) {
                // A required repetition matched nothing, so only the offending token can be reported.
                final String input = getTokenErrorDisplay(exception.token);
                reportSyntaxError(SyntaxError._UnexpectedToken(loc, input), exception);
            } else {
                // Any other recognition error falls back to ANTLR's own message, built with the
                // paraphrased names so punctuation appears literally.
                final String message = getErrorMessage(exception, PARAPHRASE_TOKEN_NAMES);
                reportSyntaxError(SyntaxError._UnexpectedSyntaxError(loc, message), exception);
            }
        }
    }

    List<Identifier> parseIdentifier(Identifier identifier) {
        if (identifier == null || identifier.getValue() == null) {
            return null;
        }

        // Guava's Splitter keeps empty pieces, so "a..b" yields an empty middle identifier.
        List<String> split = Splitter.on(".").splitToList(identifier.getValue());
        final List<Identifier> identifiers = new ArrayList<>(split.size());
        final Location bigLoc = identifier.getLoc();

        int offset = 0;
        for (int i = 0; i < split.size(); i++) {
            String value = split.get(i);
            int length = value.length();
            // Each piece's location is worked out from the whole identifier's start and column,
            // which holds only when the dotted name contains no whitespace and sits on one line.
            Location loc = Locations.loc(bigLoc.getStartIndex() + offset, bigLoc.getStartIndex() + offset + length,
                    bigLoc.getLine(), bigLoc.getColumn() + offset);

            identifiers.add(Identifiers.newIdentifier(loc, WeakStringInterner.get().intern(value)));
            // Skips the piece and its dot: for "a.bc.d" starting at index 10, column 5, the pieces
            // are a at 10..11 col 5, bc at 12..14 col 7, and d at 15..16 col 10.
            offset += length + 1;
        }

        return identifiers;
    }

    Identifier validateSingleIdentifier(Identifier identifier) throws CustomRecognitionException {
        if (identifier != null
                && identifier.getValue() != null
                && identifier.getValue().indexOf('.') > -1) {
            // A null identifier or null value passes through; any dot is rejected as an unexpected
            // '.' at the identifier's location.
            throw new CustomRecognitionException(
                    UserError._Syntax(SyntaxError._UnexpectedToken(identifier.getLoc(), "'.'")));
        } else {
            return identifier;
        }
    }

    Identifier validateInheritedIdentifier(Identifier identifier) throws CustomRecognitionException {
        if (identifier == null
                || MoreStrings.equalsIgnoreCase(identifier.getValue(), "inherited")) {
            // Null is allowed, otherwise the name must be inherited in any letter case.
            return identifier;
        } else {
            throw new CustomRecognitionException(UserError._Syntax(
                    SyntaxError._UnexpectedToken(identifier.getLoc(), identifier.getValue())));
        }
    }

    Optional<Identifier> validateDmlRunAsIdentifier(Identifier identifier) throws CustomRecognitionException {
        if (identifier == null
                || MoreStrings.equalsIgnoreCase(identifier.getValue(), "user")
                || MoreStrings.equalsIgnoreCase(identifier.getValue(), "system")) {
            // Null yields an empty Optional; a present name must be user or system, in any case.
            return Optional.ofNullable(identifier);
        } else {
            throw new CustomRecognitionException(UserError._Syntax(
                    SyntaxError._UnexpectedToken(identifier.getLoc(), identifier.getValue())));
        }
    }

    /**
     * Turns dot-delimited {@link Identifier}s into a chain of {@code $x.$y.$z} {@link FieldIdentifier}s.
     */
    FieldIdentifier parseFieldIdentifier(Identifier identifier) {
        final List<Identifier> identifiers = parseIdentifier(identifier);
        if (identifiers == null || identifiers.isEmpty()) {
            return null;
        }

        FieldIdentifier field = null;
        // Each new field wraps the previous one as its prefix, so "a.b.c" returns c whose prefix
        // is b whose prefix is a.
        for (int i = 0; i < identifiers.size(); i++) {
            field = FieldIdentifier._FieldIdentifier(
                    Optional.ofNullable(field),
                    identifiers.get(i));
        }

        return field;
    }

    Integer parseInteger(Token t) throws CustomRecognitionException {
        try {
            // NumberFormatException covers both non-numeric text and values that overflow, such as
            // 2147483648, which become an illegal-integer error at the token.
            return parseInteger(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalIntegerLiteral(tokenLoc(t))));
        }
    }

    public static Integer parseInteger(String stringValue) {
        return Integer.valueOf(stringValue);
    }

    Long parseLong(Token t) throws CustomRecognitionException {
        try {
            return parseLong(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalLongLiteral(tokenLoc(t))));
        }
    }

    public static Long parseLong(String stringValue) {
        // Drops the last character before parsing, so the digits 125 followed by one more
        // character parse as 125; an empty string makes substring throw an exception other than
        // NumberFormatException, which the token wrapper does not catch.
        return Long.valueOf(stringValue.substring(0, stringValue.length() - 1));
    }

    Double parseDouble(Token t) throws CustomRecognitionException {
        try {
            return parseDouble(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDoubleLiteral(tokenLoc(t))));
        }
    }

    public static Double parseDouble(String stringValue) {
        // Drops the last character before parsing, just as parseLong does.
        return Double.valueOf(stringValue.substring(0, stringValue.length() - 1));
    }

    Expr.LiteralExpr createDecimal(Token t) throws RecognitionException {
        try {
            // Failures from either path in the static overload, including the 50-character limit
            // in parseDecimal, are reported as illegal-decimal errors.
            return createDecimal(getVersion(), tokenLoc(t), t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDecimalLiteral(tokenLoc(t))));
        }
    }

    public static Expr.LiteralExpr createDecimal(
            Version version, Location location, String stringValue) throws NumberFormatException {
        assert version != null;

        // From V162 on, decimals keep exact BigDecimal precision; earlier versions produce a
        // Double literal from the same text.
        if (version.isGreaterThanOrEqual(apex.jorje.services.Version.V162)) {
            return new Expr.LiteralExpr(location, LiteralType.DECIMAL, parseDecimal(stringValue));
        } else {
            return new Expr.LiteralExpr(location, LiteralType.DOUBLE, Double.valueOf(stringValue));
        }
    }

    BigDecimal parseDecimal(Token t) throws CustomRecognitionException {
        try {
            return parseDecimal(t.getText());
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalDecimalLiteral(tokenLoc(t))));
        }
    }

    static BigDecimal parseDecimal(String stringValue) throws NumberFormatException {
        // The limit counts every character of the text, digits and any point or sign alike, and
        // the overlong case takes the same error path as malformed text.
        if (stringValue.length() > 50) {
            throw new NumberFormatException();
        }
        return new BigDecimal(stringValue);
    }

    TypeRef parseType(List<Identifier> names, List<TypeRef> typeArguments, boolean isJavaRef)
            throws CustomRecognitionException {
        // Java type references accept no type arguments; the error points at the span of all the
        // names and shows '<'. typeArguments must be non-null.
        if (isJavaRef) {
            if (typeArguments.isEmpty()) {
                return TypeRefs.newJavaTypeRef(names);
            }
            throw new CustomRecognitionException(
                    UserError._Syntax(SyntaxError._UnexpectedToken(Locations.from(names), "'<'")));
        }
        return TypeRefs.newClassTypeRef(names, typeArguments);
    }

    UpdateStatsOption parseUpdateStatsOption(Identifier name) throws CustomRecognitionException {
        // The name is matched ignoring case; anything else is reported at the name's location with
        // its text quoted.
        if (MoreStrings.equalsIgnoreCase("viewstat", name.getValue())) {
            return UpdateStatsOption._UpdateViewStat(name.getLoc());
        } else if (MoreStrings.equalsIgnoreCase("tracking", name.getValue())) {
            return UpdateStatsOption._UpdateTracking(name.getLoc());
        } else {
            throw new CustomRecognitionException(
                    UserError._Syntax(SyntaxError._UnexpectedToken(name.getLoc(), "'" + name.getValue() + "'")));
        }
    }

    QueryOption parseIncludeDeleted(Identifier all, Identifier rows) throws CustomRecognitionException {
        // Both words must match ignoring case; the error points at the first word that does not,
        // and a valid pair's location spans both words.
        if (MoreStrings.equalsIgnoreCase("all", all.getValue())) {
            if (MoreStrings.equalsIgnoreCase("rows", rows.getValue())) {
                return QueryOption._IncludeDeleted(Locations.from(all.getLoc(), rows.getLoc()));
            } else {
                final UserError error =
                        UserError._Syntax(SyntaxError._UnexpectedToken(rows.getLoc(), "'" + rows.getValue() + "'"));
                throw new CustomRecognitionException(error);
            }
        } else {
            final UserError error =
                    UserError._Syntax(SyntaxError._UnexpectedToken(all.getLoc(), "'" + all.getValue() + "'"));
            throw new CustomRecognitionException(error);
        }
    }


    private void reportUserError(UserError error, RecognitionException cause) {
        // Every parse error, whether reported by ANTLR or thrown by a helper, ends up in this
        // list.
        syntaxErrorReporter.add(ParseException.create(error, cause));
    }

    private void reportSyntaxError(SyntaxError error, RecognitionException cause) {
        reportUserError(UserError._Syntax(error), cause);
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * Stored and returned here only; nothing in this class reads it.
     */
    public boolean isNewSoqlParserEnabled() {
        return isNewSoqlParserEnabled;
    }

    public void setNewSoqlParserEnabled(boolean newSoqlParserEnabled) {
        isNewSoqlParserEnabled = newSoqlParserEnabled;
    }

    public boolean isValidUsing(Identifier identifier) {
        if (identifier == null || identifier.getValue() == null) {
            return false;
        }
        // Lowercasing uses the default locale before the case-sensitive set lookup.
        String value = identifier.getValue().toLowerCase();
        return VALID_AMBIGUOUS_USING.contains(value);
    }

    /**
     * Immutable holder built by tokenPair; getToken and getValue accept a null pair.
     */
    protected static class TokenPair<T> {

        public final Token token;
        public final T value;

        public TokenPair(Token token, T value) {
            this.token = token;
            this.value = value;
        }
    }
}
