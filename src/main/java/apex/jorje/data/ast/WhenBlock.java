/*
 * Models one branch of a switch statement as one of three final subclasses sharing a location.
 * Each branch owns a single Stmnt body, and they differ in what selects it: a type with an
 * identifier, a list of WhenCase values, or nothing for else. The static factories return the base
 * type, so callers get the fields through match with a three-case MatchBlock.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * A "when" branch of a switch: a type test, a list of values, or else.
 */
public abstract class WhenBlock implements Locatable {
    public final Location loc;

    WhenBlock(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Each subclass calls the _case overload for its own class, so the visitor sees the concrete
     * branch.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(TypeWhen x);

        T _case(ValueWhen x);

        T _case(ElseWhen x);
    }

    /**
     * The factories pass their arguments straight to the constructors, and each one requires a
     * body Stmnt.
     */
    public static WhenBlock _TypeWhen(Location loc, TypeRef typeRef, Identifier name, Stmnt stmnt) {
        return new TypeWhen(loc, typeRef, name, stmnt);
    }

    public static WhenBlock _ValueWhen(Location loc, List<WhenCase> whenCases, Stmnt stmnt) {
        return new ValueWhen(loc, whenCases, stmnt);
    }

    public static WhenBlock _ElseWhen(Location loc, Stmnt stmnt) {
        return new ElseWhen(loc, stmnt);
    }

    /**
     * Stores the type to test, the identifier given with it, and the body.
     */
    public static final class TypeWhen extends WhenBlock {
        public final TypeRef typeRef;
        public final Identifier name;
        public final Stmnt stmnt;

        public TypeWhen(Location loc, TypeRef typeRef, Identifier name, Stmnt stmnt) {
            super(loc);
            this.typeRef = typeRef;
            this.name = name;
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * whenCases keeps the listed values in the order passed, and all of them share one body.
     */
    public static final class ValueWhen extends WhenBlock {
        public final List<WhenCase> whenCases;
        public final Stmnt stmnt;

        public ValueWhen(Location loc, List<WhenCase> whenCases, Stmnt stmnt) {
            super(loc);
            this.whenCases = whenCases;
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Carries only a body and its location.
     */
    public static final class ElseWhen extends WhenBlock {
        public final Stmnt stmnt;

        public ElseWhen(Location loc, Stmnt stmnt) {
            super(loc);
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
