/*
 * Represents each modifier that can precede a declaration as its own final nested subclass of one
 * abstract base, so a declaration's List<Modifier> can mix keywords and annotations. The base
 * holds only the location, and Annotation is the sole subclass with more data, a name and a
 * parameter list. Callers create instances through the static factories, which return the base
 * type, and branch on the concrete kind by passing a MatchBlock to match, which calls back the
 * _case overload for that subclass.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;

import java.util.List;

/**
 * A modifier keyword or an annotation.
 */
public abstract class Modifier implements Locatable {
    /**
     * Set once through the constructor and returned by getLoc; because it is final, subclasses
     * cannot reassign it.
     */
    public final Location loc;

    /**
     * Package-private, so no subclass can be defined outside this package; a subclass added here
     * needs a matching _case in MatchBlock and its own override of match.
     */
    Modifier(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Double dispatch: each subclass calls matchBlock._case(this), and because this has the
     * subclass's static type, the compiler picks that subclass's overload, so no instanceof chain
     * is needed.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * Every implementation must handle all sixteen cases; adding a _case here breaks each existing
     * implementor at compile time, which flags every place that needs the new modifier handled.
     */
    public interface MatchBlock<T> {
        T _case(Annotation x);

        T _case(PublicModifier x);

        T _case(PrivateModifier x);

        T _case(ProtectedModifier x);

        T _case(AbstractModifier x);

        T _case(FinalModifier x);

        T _case(GlobalModifier x);

        T _case(InheritedSharingModifier x);

        T _case(OverrideModifier x);

        T _case(StaticModifier x);

        T _case(TestMethodModifier x);

        T _case(TransientModifier x);

        T _case(VirtualModifier x);

        T _case(WebServiceModifier x);

        T _case(WithSharingModifier x);

        T _case(WithoutSharingModifier x);
    }

    /**
     * The only factory that takes more than a location; the name and parameters are stored as
     * given.
     */
    public static Modifier _Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
        return new Annotation(loc, name, parameters);
    }

    /**
     * Each keyword factory from here on builds a subclass with no fields of its own, carrying
     * nothing but where the keyword appeared.
     */
    public static Modifier _PublicModifier(Location loc) {
        return new PublicModifier(loc);
    }

    public static Modifier _PrivateModifier(Location loc) {
        return new PrivateModifier(loc);
    }

    public static Modifier _ProtectedModifier(Location loc) {
        return new ProtectedModifier(loc);
    }

    public static Modifier _AbstractModifier(Location loc) {
        return new AbstractModifier(loc);
    }

    public static Modifier _FinalModifier(Location loc) {
        return new FinalModifier(loc);
    }

    public static Modifier _GlobalModifier(Location loc) {
        return new GlobalModifier(loc);
    }

    public static Modifier _InheritedSharingModifier(Location loc) {
        return new InheritedSharingModifier(loc);
    }

    public static Modifier _OverrideModifier(Location loc) {
        return new OverrideModifier(loc);
    }

    public static Modifier _StaticModifier(Location loc) {
        return new StaticModifier(loc);
    }

    public static Modifier _TestMethodModifier(Location loc) {
        return new TestMethodModifier(loc);
    }

    public static Modifier _TransientModifier(Location loc) {
        return new TransientModifier(loc);
    }

    public static Modifier _VirtualModifier(Location loc) {
        return new VirtualModifier(loc);
    }

    public static Modifier _WebServiceModifier(Location loc) {
        return new WebServiceModifier(loc);
    }

    public static Modifier _WithSharingModifier(Location loc) {
        return new WithSharingModifier(loc);
    }

    public static Modifier _WithoutSharingModifier(Location loc) {
        return new WithoutSharingModifier(loc);
    }

    /**
     * Keeps the parameter list by reference rather than copying it, so later changes its creator
     * makes to that list show through this node.
     */
    public static final class Annotation extends Modifier {
        public final Identifier name;
        public final List<AnnotationParameter> parameters;

        public Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
            super(loc);
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            // Routes to _case(Annotation), which gives the visitor access to name and parameters
            // without a cast.
            return matchBlock._case(this);
        }
    }

    public static final class PublicModifier extends Modifier {
        public PublicModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            // Same one-line dispatch as every subclass; a subclass that called a different
            // overload here would be treated as the wrong modifier by every visitor.
            return matchBlock._case(this);
        }
    }

    public static final class PrivateModifier extends Modifier {
        public PrivateModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ProtectedModifier extends Modifier {
        public ProtectedModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AbstractModifier extends Modifier {
        public AbstractModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FinalModifier extends Modifier {
        public FinalModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class GlobalModifier extends Modifier {
        public GlobalModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Like the other keyword cases, it carries no fields; the three sharing variants are separate
     * classes, so a MatchBlock tells them apart by overload rather than by a flag.
     */
    public static final class InheritedSharingModifier extends Modifier {
        public InheritedSharingModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class OverrideModifier extends Modifier {
        public OverrideModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class StaticModifier extends Modifier {
        public StaticModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TestMethodModifier extends Modifier {
        public TestMethodModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TransientModifier extends Modifier {
        public TransientModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Keyword cases such as this hold no state, yet two instances built from the same location are
     * still distinct objects; equals is not overridden here, so they compare by identity.
     */
    public static final class VirtualModifier extends Modifier {
        public VirtualModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WebServiceModifier extends Modifier {
        public WebServiceModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WithSharingModifier extends Modifier {
        public WithSharingModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Last of the sixteen cases; its match sends the visitor to _case(WithoutSharingModifier), the
     * final overload declared in MatchBlock.
     */
    public static final class WithoutSharingModifier extends Modifier {
        public WithoutSharingModifier(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
