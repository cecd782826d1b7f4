/*
 * Wraps a lexer and passes every token it produces through unchanged, while also recording comment
 * tokens on the hidden channel. For each such token, HiddenTokens' factory may build a
 * HiddenToken, which is stored in a sorted map keyed by its start offset. The map fills only as
 * tokens are pulled through nextToken, so it is complete only once the lexer has been read to the
 * end. Callers get the live map, not a copy.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Location;

import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.antlr.runtime.Token;

/**
 * Decorates an {@link ApexLexer} and records {@link HiddenToken}s for comment tokens on the hidden
 * channel, keyed by their start index.
 */
public class HiddenTokenDecorator implements TokenSourceDecorator {
    private final static Predicate<Token> HIDDEN_CHANNEL_PREDICATE = t -> Token.HIDDEN_CHANNEL == t.getChannel();
    // block comment or end-of-line comment token types
    private final static Predicate<Token> COMMENT_PREDICATE =
            t -> ApexLexer.BLOCK_COMMENT == t.getType() || ApexLexer.EOL_COMMENT == t.getType();

    private final ApexLexer apexLexer;
    private final NavigableMap<Integer, HiddenToken> hiddenTokenMap;

    /**
     * Creates an {@link HiddenTokenDecorator} around the given lexer.
     *
     * @throws NullPointerException if {@code apexLexer} is {@code null}.
     */
    public HiddenTokenDecorator(ApexLexer apexLexer) {
        this.apexLexer = Objects.requireNonNull(apexLexer);
        this.hiddenTokenMap = new TreeMap<>();
    }

    /**
     * Returns the lexer's next token, recording it as a {@link HiddenToken} if it is a hidden comment.
     */
    public Token nextToken() {
        final Token nextToken = apexLexer.nextToken();
        // Both conditions must hold: hidden channel and a comment type.
        createHiddenToken(nextToken, HIDDEN_CHANNEL_PREDICATE.and(COMMENT_PREDICATE));
        return nextToken;
    }

    public String getSourceName() {
        return apexLexer.getSourceName();
    }

    /**
     * If {@code predicate} accepts the token and a {@link HiddenToken} can be created for its type, it is
     * put into the {@link #hiddenTokenMap} at the start index of the lexer's current location.
     *
     * @param nextToken the current token to process
     * @param predicate determines what to map into a {@link HiddenToken}
     */
    private void createHiddenToken(Token nextToken, Predicate<Token> predicate) {
        if (predicate.test(nextToken)) {
            // The location comes from the lexer right after it produced this token, and its start
            // offset becomes the map key.
            final Location loc = apexLexer.createCurrentLoc();

            Optional<HiddenToken> hiddenTokenOptional =
                    HiddenTokens.HiddenTokenFactory.createHiddenToken(nextToken.getType(), nextToken.getText(), loc);
            // The factory may return nothing for a type, in which case no entry is added; a second
            // token with the same start offset replaces the first.
            hiddenTokenOptional.ifPresent(hiddenToken -> hiddenTokenMap.put(loc.getStartIndex(), hiddenToken));
        }
    }

    @Override
    public NavigableMap<Integer, HiddenToken> getHiddenTokenMap() {
        return hiddenTokenMap;
    }
}
