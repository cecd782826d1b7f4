/*
 * Turns a lexical or syntax UserError into a CompilationException that carries the error's
 * location and a message built from an I18nSupport label. message dispatches twice: first on the
 * UserError case, then on the inner SyntaxError or LexicalError case through the two shared match
 * blocks. Each case picks a label key and the fields that fill its placeholders. Because getLabel
 * falls back to the key followed by the arguments when a key is unknown, a missing label still
 * yields a message naming the case.
 */
package apex.jorje.services.exception;

import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.I18nSupport;

/**
 * A lexical or syntax error, with the message of its labels.
 */
public class ParseException extends CompilationException {
    private ParseException(UserError userError) {
        // message is static, so it can run inside the super call before any field of this object
        // exists.
        super(userError.getLoc(), message(userError));
    }

    /** The recognizer's exception (cause) is not kept: the error carries all that is reported. */
    public static ParseException create(UserError error, Throwable cause) {
        return new ParseException(error);
    }

    private static String message(UserError error) {
        // The outer match only unwraps the error and hands the inner value to SYNTAX or LEXICAL.
        return error.match(new UserError.MatchBlock<String>() {
            @Override
            public String _case(UserError.Syntax x) {
                return x.error.match(SYNTAX);
            }

            @Override
            public String _case(UserError.Lexical x) {
                return x.error.match(LEXICAL);
            }
        });
    }

    /**
     * SYNTAX and LEXICAL are stateless and shared by every instance. They are set when the class
     * is initialized, before any create call can reach message.
     */
    private static final SyntaxError.MatchBlock<String> SYNTAX = new SyntaxError.MatchBlock<String>() {
        @Override
        public String _case(SyntaxError.UnexpectedToken x) {
            // The unexpected token fills placeholder {0}.
            return I18nSupport.getLabel("syntax.unexpected.token", x.token);
        }

        @Override
        public String _case(SyntaxError.UnmatchedSyntax x) {
            // Unmatched, missing and mismatched syntax pass the actual value as {0} and the
            // expected value as {1}.
            return I18nSupport.getLabel("syntax.unmatched", x.actual, x.expected);
        }

        @Override
        public String _case(SyntaxError.MissingSyntax x) {
            return I18nSupport.getLabel("syntax.missing", x.actual, x.expected);
        }

        @Override
        public String _case(SyntaxError.MismatchedSyntax x) {
            return I18nSupport.getLabel("syntax.mismatched", x.actual, x.expected);
        }

        @Override
        public String _case(SyntaxError.UnexpectedSyntaxError x) {
            // The error's own message text is passed through as the single argument.
            return I18nSupport.getLabel("syntax.error", x.message);
        }

        @Override
        public String _case(SyntaxError.IllegalIntegerLiteral x) {
            // The illegal-literal cases pass no argument, so with an unknown key getLabel returns
            // just the key.
            return I18nSupport.getLabel("syntax.illegal.integer");
        }

        @Override
        public String _case(SyntaxError.IllegalLongLiteral x) {
            return I18nSupport.getLabel("syntax.illegal.long");
        }

        @Override
        public String _case(SyntaxError.IllegalDoubleLiteral x) {
            return I18nSupport.getLabel("syntax.illegal.double");
        }

        @Override
        public String _case(SyntaxError.IllegalDecimalLiteral x) {
            return I18nSupport.getLabel("syntax.illegal.decimal");
        }
    };

    private static final LexicalError.MatchBlock<String> LEXICAL = new LexicalError.MatchBlock<String>() {
        @Override
        public String _case(LexicalError.UnrecognizedSymbol x) {
            // The unrecognized symbol fills {0}. Unterminated strings and comments carry no
            // argument.
            return I18nSupport.getLabel("lexical.unrecognized.symbol", x.symbol);
        }

        @Override
        public String _case(LexicalError.UnterminatedString x) {
            return I18nSupport.getLabel("lexical.unterminated.string");
        }

        @Override
        public String _case(LexicalError.UnterminatedComment x) {
            return I18nSupport.getLabel("lexical.unterminated.comment");
        }

        @Override
        public String _case(LexicalError.InvalidDate x) {
            // The date, time and datetime cases pass the rejected input text as {0}.
            return I18nSupport.getLabel("lexical.invalid.date", x.input);
        }

        @Override
        public String _case(LexicalError.InvalidTime x) {
            return I18nSupport.getLabel("lexical.invalid.time", x.input);
        }

        @Override
        public String _case(LexicalError.InvalidDateTime x) {
            return I18nSupport.getLabel("lexical.invalid.datetime", x.input);
        }
    };
}
