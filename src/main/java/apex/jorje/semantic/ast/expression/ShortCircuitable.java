package apex.jorje.semantic.ast.expression;

/** An expression that safe navigation can jump past. */
public interface ShortCircuitable {
    LazyLabel getShortCircuitLabel();
}
