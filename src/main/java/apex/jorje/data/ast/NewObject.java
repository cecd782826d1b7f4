/*
 * Describes the eight forms of object creation after new as final nested subclasses of an abstract
 * base that has no shared state and, unlike most nodes here, no location. List, set and map each
 * come in two forms: an Init that takes an optional expression, and a Literal that lists element
 * values, or key-value pairs for maps. NewKeyValue and NewStandard name a single type and take
 * named or positional arguments. Static factories return the base type, and callers branch on the
 * form by passing a MatchBlock to match.
 */
package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/**
 * What follows "new": types are the type arguments of List/Set/Map (the element type of "T[n]" and "T[]{...}"); expr is the size or the collection to copy.
 */
public abstract class NewObject {
    /**
     * Package-private no-argument constructor: subclasses can only be declared inside this
     * package, and the base stores nothing for them to initialise.
     */
    NewObject() {
    }

    /**
     * Each subclass answers with matchBlock._case(this), so the overload the compiler chooses
     * follows the subclass's static type.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * Implementors must supply all eight cases; adding a form means adding an overload here, which
     * stops every existing implementor from compiling until it handles the new form.
     */
    public interface MatchBlock<T> {
        T _case(NewListInit x);

        T _case(NewListLiteral x);

        T _case(NewSetInit x);

        T _case(NewSetLiteral x);

        T _case(NewMapInit x);

        T _case(NewMapLiteral x);

        T _case(NewKeyValue x);

        T _case(NewStandard x);
    }

    /**
     * An empty expr means that neither a size nor a source collection was given.
     */
    public static NewObject _NewListInit(List<TypeRef> types, Optional<Expr> expr) {
        return new NewListInit(types, expr);
    }

    public static NewObject _NewListLiteral(List<TypeRef> types, List<Expr> values) {
        return new NewListLiteral(types, values);
    }

    public static NewObject _NewSetInit(List<TypeRef> types, Optional<Expr> expr) {
        return new NewSetInit(types, expr);
    }

    public static NewObject _NewSetLiteral(List<TypeRef> types, List<Expr> values) {
        return new NewSetLiteral(types, values);
    }

    public static NewObject _NewMapInit(List<TypeRef> types, Optional<Expr> expr) {
        return new NewMapInit(types, expr);
    }

    /**
     * Map literals keep their entries as MapLiteralKeyValue pairs in a list, so a duplicate key
     * appears twice here; nothing at this level rejects it.
     */
    public static NewObject _NewMapLiteral(List<TypeRef> types, List<MapLiteralKeyValue> pairs) {
        return new NewMapLiteral(types, pairs);
    }

    /**
     * Takes a single TypeRef rather than a type-argument list, and its arguments are
     * NameValueParameter name-value pairs.
     */
    public static NewObject _NewKeyValue(TypeRef type, List<NameValueParameter> keyValues) {
        return new NewKeyValue(type, keyValues);
    }

    /**
     * Positional constructor arguments; an empty list stands for a call with no arguments.
     */
    public static NewObject _NewStandard(TypeRef type, List<Expr> inputParameters) {
        return new NewStandard(type, inputParameters);
    }

    public static final class NewListInit extends NewObject {
        public final List<TypeRef> types;
        /**
         * Optional, unlike the List fields of the Literal forms, which hold zero or more values
         * instead.
         */
        public final Optional<Expr> expr;

        public NewListInit(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewListLiteral extends NewObject {
        public final List<TypeRef> types;
        /**
         * Element values as written in the braces, stored by reference without copying.
         */
        public final List<Expr> values;

        public NewListLiteral(List<TypeRef> types, List<Expr> values) {
            this.types = types;
            this.values = values;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewSetInit extends NewObject {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public NewSetInit(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewSetLiteral extends NewObject {
        public final List<TypeRef> types;
        public final List<Expr> values;

        public NewSetLiteral(List<TypeRef> types, List<Expr> values) {
            this.types = types;
            this.values = values;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewMapInit extends NewObject {
        public final List<TypeRef> types;
        public final Optional<Expr> expr;

        public NewMapInit(List<TypeRef> types, Optional<Expr> expr) {
            this.types = types;
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewMapLiteral extends NewObject {
        public final List<TypeRef> types;
        /**
         * Each entry carries its own key and value expressions; the list is kept exactly as
         * passed.
         */
        public final List<MapLiteralKeyValue> pairs;

        public NewMapLiteral(List<TypeRef> types, List<MapLiteralKeyValue> pairs) {
            this.types = types;
            this.pairs = pairs;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewKeyValue extends NewObject {
        public final TypeRef type;
        public final List<NameValueParameter> keyValues;

        public NewKeyValue(TypeRef type, List<NameValueParameter> keyValues) {
            this.type = type;
            this.keyValues = keyValues;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewStandard extends NewObject {
        public final TypeRef type;
        public final List<Expr> inputParameters;

        public NewStandard(TypeRef type, List<Expr> inputParameters) {
            this.type = type;
            // Stored as given; nothing here checks the argument count against any constructor of
            // type.
            this.inputParameters = inputParameters;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
