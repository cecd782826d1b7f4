/*
 * Models the two shapes of a for-loop header as a closed family: an abstract base that holds the
 * location, two final nested subclasses, and a MatchBlock visitor whose _case overloads the caller
 * implements to branch on the shape. The factories return the base type, so callers work against
 * ForControl and recover the concrete kind only through match.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.Optional;

/**
 * The part of a for loop in parentheses: "type name : init", or "init; condition; control" (init is a VariableDeclStmnt or an ExpressionStmnt).
 */
public abstract class ForControl implements Locatable {
    public final Location loc;

    /**
     * Package-private, so code outside this package cannot add a subclass that MatchBlock has no
     * case for.
     */
    ForControl(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(EnhancedForControl x);

        T _case(CStyleForControl x);
    }

    public static ForControl _EnhancedForControl(TypeRef type, Identifier name, Expr init) {
        return new EnhancedForControl(type, name, init);
    }

    public static ForControl _CStyleForControl(Optional<Stmnt> init, Optional<Expr> condition, Optional<Expr> control) {
        return new CStyleForControl(init, condition, control);
    }

    public static final class EnhancedForControl extends ForControl {
        public final TypeRef type;
        public final Identifier name;
        public final Expr init;

        public EnhancedForControl(TypeRef type, Identifier name, Expr init) {
            // The span comes from the declared type and the iterated expression, the first and
            // last parts of the header; the name sits between them and is not used for the span.
            super(Locations.from(type, init));
            this.type = type;
            this.name = name;
            this.init = init;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class CStyleForControl extends ForControl {
        public final Optional<Stmnt> init;
        public final Optional<Expr> condition;
        public final Optional<Expr> control;

        public CStyleForControl(Optional<Stmnt> init, Optional<Expr> condition, Optional<Expr> control) {
            // The start comes from init, and the end from control, or from condition when control
            // is absent; an absent part is passed on as null. For "for (; i < n; )", init gives
            // null and condition i < n supplies the end.
            super(Locations.from(Locations.from(init.orElse(null)), Locations.from(control.isPresent() ? control.get() : condition.orElse(null))));
            this.init = init;
            this.condition = condition;
            this.control = control;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
