/*
 * Walks up the super type chain of a type lazily, one step per iterator advance, starting above
 * the type itself.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * The super types of a type, nearest first, not the type itself.
 */
public class SuperTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public SuperTypeIterable(TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new AbstractIterator<TypeInfo>() {
            private TypeInfo current = type;

            @Override
            protected TypeInfo computeNext() {
                // The walk stops at the first type whose parents are unresolved or whose superType
                // is null; for A extends B where B has no super type, it yields B and then ends.
                current = current.parents().isResolved() ? current.parents().superType() : null;
                return current == null ? endOfData() : current;
            }
        };
    }
}
