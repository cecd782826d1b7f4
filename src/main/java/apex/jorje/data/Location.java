package apex.jorje.data;

/**
 * A span of source text: start index (inclusive), end index (exclusive), 1-based line and column of the start.
 */
public interface Location {
    int getStartIndex();

    int getEndIndex();

    int getLine();

    int getColumn();
}
