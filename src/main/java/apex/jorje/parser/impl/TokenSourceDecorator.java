package apex.jorje.parser.impl;

import java.util.NavigableMap;

import org.antlr.runtime.TokenSource;

/**
 * A token source that may keep the hidden tokens (comments) it has read, by start index.
 */
public interface TokenSourceDecorator extends TokenSource {
    NavigableMap<Integer, HiddenToken> getHiddenTokenMap();
}
