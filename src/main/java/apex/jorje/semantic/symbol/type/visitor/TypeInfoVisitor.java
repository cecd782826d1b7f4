/*
 * Double dispatch over type kinds: a type's accept calls the visit overload for its own class, so
 * VfComponentTypeInfo reaches visit(VfComponentTypeInfo). Default lets a visitor override only the
 * kinds it cares about. Every other kind falls through to _default, as in the SObject and generic
 * utilities, which return the type for one kind and null for the rest.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

/**
 * One visit per kind of type.
 */
public interface TypeInfoVisitor<T> {
    T visit(StandardTypeInfo type);

    T visit(ScalarTypeInfo type);

    T visit(GenericTypeInfo type);

    T visit(ArgumentTypeInfo type);

    T visit(SObjectTypeInfo type);

    T visit(JavaTypeInfo type);

    T visit(InternalTypeInfo type);

    T visit(VfComponentTypeInfo type);

    /**
     * A new kind added here needs a matching fallthrough in Default, or every anonymous Default
     * subclass stops compiling.
     */
    T visit(ModifierOrAnnotationTypeInfo type);

    /**
     * Sends every kind that is not overridden to _default.
     */
    abstract class Default<T> implements TypeInfoVisitor<T> {
        /**
         * Called with the visited type by each visit that is not overridden.
         */
        protected abstract T _default(TypeInfo type);

        @Override
        public T visit(StandardTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ScalarTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(GenericTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ArgumentTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(SObjectTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(JavaTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(InternalTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(VfComponentTypeInfo type) {
            return _default(type);
        }

        @Override
        public T visit(ModifierOrAnnotationTypeInfo type) {
            return _default(type);
        }
    }
}
