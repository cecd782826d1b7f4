package apex.jorje.parser.impl;

import apex.jorje.data.Location;

import java.util.Optional;

/**
 * The kinds of hidden tokens kept from the source.
 */
public final class HiddenTokens {
    private HiddenTokens() {
    }

    /** A block comment, with its delimiters. */
    public static final class BlockComment extends HiddenToken {
        BlockComment(String value, Location location) {
            super(value, location);
        }
    }

    /** A comment that runs to the end of its line, with its leading slashes. */
    public static final class InlineComment extends HiddenToken {
        InlineComment(String value, Location location) {
            super(value, location);
        }
    }

    public static final class HiddenTokenFactory {
        private HiddenTokenFactory() {
        }

        /** Block comments have token type 17 and line comments 59; other types give nothing. */
        public static Optional<HiddenToken> createHiddenToken(int type, String text, Location loc) {
            switch (type) {
            case 17:
                return Optional.of(new BlockComment(text, loc));
            case 59:
                return Optional.of(new InlineComment(text, loc));
            default:
                return Optional.empty();
            }
        }
    }
}
