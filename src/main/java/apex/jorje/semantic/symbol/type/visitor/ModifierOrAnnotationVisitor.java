/*
 * Dispatches on the two kinds of modifier-or-annotation types, a standard annotation or a
 * modifier, each returning a T.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

public interface ModifierOrAnnotationVisitor<T> {
    T visit(StandardAnnotationTypeInfo type);

    T visit(ModifierTypeInfo type);
}
