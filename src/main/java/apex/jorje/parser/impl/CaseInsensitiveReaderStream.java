package apex.jorje.parser.impl;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;

/**
 * A character stream whose lookahead is lower case, so the lexer matches keywords in any case,
 * while token texts keep the case of the source.
 */
public class CaseInsensitiveReaderStream extends ANTLRStringStream {

    private CaseInsensitiveReaderStream(String input) {
        super(input);
    }

    public static CharStream create(String input) {
        return new CaseInsensitiveReaderStream(input == null ? "" : input);
    }

    @Override
    public int LA(int i) {
        final int c = super.LA(i);
        return c == CharStream.EOF ? c : Character.toLowerCase(c);
    }
}
