/*
 * Contract for nodes that report their span in the source text.
 */
package apex.jorje.data;

public interface Locatable {
    Location getLoc();
}
