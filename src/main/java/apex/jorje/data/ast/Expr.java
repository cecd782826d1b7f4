/*
 * Models every Apex expression form as a closed set of twenty-six final node kinds under one base
 * class that holds the location. Consumers branch on the kind through match, which each subclass
 * answers by calling the MatchBlock overload for its own type. MatchBlockWithDefault lets a
 * consumer handle a few kinds and send the rest to one fallback. Operator, instanceof, postfix,
 * array, variable and call nodes derive their location from child nodes through Locations.from;
 * the remaining kinds receive it from the caller.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.List;
import java.util.Optional;

/**
 * An expression. A dotted chain a.b.c is a VariableExpr (or a MethodCallExpr when called) whose names follow the optional dottedExpr; SOQL/SOSL keep the query text between the brackets, the object queried and the :bind expressions.
 */
public abstract class Expr implements Locatable {
    public final Location loc;

    /**
     * Package-private, so no class outside this package can add an expression kind that MatchBlock
     * lacks a case for.
     */
    Expr(Location loc) {
        this.loc = loc;
    }

    /**
     * Caller-supplied locations are stored without a null check, while derived ones come from
     * Locations.from, which never returns null.
     */
    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Each subclass implements this with one line calling matchBlock._case(this), so overload
     * resolution picks the handler for that exact kind.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * Twenty-six methods, one per kind. A new kind needs a method here, a forwarding override in
     * MatchBlockWithDefault and a case in every direct implementation.
     */
    public interface MatchBlock<T> {
        T _case(AssignmentExpr x);

        T _case(TernaryExpr x);

        T _case(BinaryExpr x);

        T _case(NullCoalescingExpr x);

        T _case(BooleanExpr x);

        T _case(CastExpr x);

        T _case(InstanceOf x);

        T _case(TriggerVariableExpr x);

        T _case(PackageVersionExpr x);

        T _case(PrefixExpr x);

        T _case(PostfixExpr x);

        T _case(ArrayExpr x);

        T _case(VariableExpr x);

        T _case(MethodCallExpr x);

        T _case(JavaMethodCallExpr x);

        T _case(JavaVariableExpr x);

        T _case(SuperMethodCallExpr x);

        T _case(SuperVariableExpr x);

        T _case(ThisMethodCallExpr x);

        T _case(ThisVariableExpr x);

        T _case(ClassRefExpr x);

        T _case(LiteralExpr x);

        T _case(NewExpr x);

        T _case(NestedExpr x);

        T _case(SoqlExpr x);

        T _case(SoslExpr x);
    }

    /** Sends every variant that is not overridden to _default. */
    public abstract static class MatchBlockWithDefault<T> implements MatchBlock<T> {
        /**
         * Fallback for every kind the subclass does not override. It receives the node typed as
         * Expr, so a handler that needs the kind's fields must cast or override the specific case.
         */
        protected abstract T _default(Expr x);

        /**
         * Each override below just forwards to _default; overriding one of them in a subclass
         * takes that kind out of the fallback.
         */
        @Override
        public T _case(AssignmentExpr x) {
            return _default(x);
        }

        @Override
        public T _case(TernaryExpr x) {
            return _default(x);
        }

        @Override
        public T _case(BinaryExpr x) {
            return _default(x);
        }

        @Override
        public T _case(NullCoalescingExpr x) {
            return _default(x);
        }

        @Override
        public T _case(BooleanExpr x) {
            return _default(x);
        }

        @Override
        public T _case(CastExpr x) {
            return _default(x);
        }

        @Override
        public T _case(InstanceOf x) {
            return _default(x);
        }

        @Override
        public T _case(TriggerVariableExpr x) {
            return _default(x);
        }

        @Override
        public T _case(PackageVersionExpr x) {
            return _default(x);
        }

        @Override
        public T _case(PrefixExpr x) {
            return _default(x);
        }

        @Override
        public T _case(PostfixExpr x) {
            return _default(x);
        }

        @Override
        public T _case(ArrayExpr x) {
            return _default(x);
        }

        @Override
        public T _case(VariableExpr x) {
            return _default(x);
        }

        @Override
        public T _case(MethodCallExpr x) {
            return _default(x);
        }

        @Override
        public T _case(JavaMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public T _case(JavaVariableExpr x) {
            return _default(x);
        }

        @Override
        public T _case(SuperMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public T _case(SuperVariableExpr x) {
            return _default(x);
        }

        @Override
        public T _case(ThisMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public T _case(ThisVariableExpr x) {
            return _default(x);
        }

        @Override
        public T _case(ClassRefExpr x) {
            return _default(x);
        }

        @Override
        public T _case(LiteralExpr x) {
            return _default(x);
        }

        @Override
        public T _case(NewExpr x) {
            return _default(x);
        }

        @Override
        public T _case(NestedExpr x) {
            return _default(x);
        }

        @Override
        public T _case(SoqlExpr x) {
            return _default(x);
        }

        @Override
        public T _case(SoslExpr x) {
            return _default(x);
        }
    }

    /**
     * Factories return the base type; those without a Location parameter build nodes whose
     * location is computed from children in the constructor.
     */
    public static Expr _AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
        return new AssignmentExpr(left, op, right);
    }

    public static Expr _TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
        return new TernaryExpr(condition, trueExpr, falseExpr);
    }

    public static Expr _BinaryExpr(Expr left, BinaryOp op, Expr right) {
        return new BinaryExpr(left, op, right);
    }

    public static Expr _NullCoalescingExpr(Expr left, Expr right) {
        return new NullCoalescingExpr(left, right);
    }

    public static Expr _BooleanExpr(Expr left, BooleanOp op, Expr right) {
        return new BooleanExpr(left, op, right);
    }

    public static Expr _CastExpr(Location loc, TypeRef type, Expr expr) {
        return new CastExpr(loc, type, expr);
    }

    public static Expr _InstanceOf(Expr expr, TypeRef type) {
        return new InstanceOf(expr, type);
    }

    public static Expr _TriggerVariableExpr(Location loc, Identifier variable) {
        return new TriggerVariableExpr(loc, variable);
    }

    public static Expr _PackageVersionExpr(Location loc, VersionRef version) {
        return new PackageVersionExpr(loc, version);
    }

    public static Expr _PrefixExpr(Location loc, PrefixOp op, Expr expr) {
        return new PrefixExpr(loc, op, expr);
    }

    public static Expr _PostfixExpr(Expr expr, PostfixOp op) {
        return new PostfixExpr(expr, op);
    }

    public static Expr _ArrayExpr(Expr expr, Expr index) {
        return new ArrayExpr(expr, index);
    }

    /**
     * dottedExpr must be an Optional, never null, because the constructor calls isPresent on it
     * before storing it.
     */
    public static Expr _VariableExpr(Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names) {
        return new VariableExpr(dottedExpr, isSafeNav, names);
    }

    /**
     * The call factory differs from the variable one only by the argument list.
     */
    public static Expr _MethodCallExpr(Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names, List<Expr> inputParameters) {
        return new MethodCallExpr(dottedExpr, isSafeNav, names, inputParameters);
    }

    public static Expr _JavaMethodCallExpr(List<Identifier> names, List<Expr> inputParameters) {
        return new JavaMethodCallExpr(names, inputParameters);
    }

    public static Expr _JavaVariableExpr(List<Identifier> names) {
        return new JavaVariableExpr(names);
    }

    public static Expr _SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
        return new SuperMethodCallExpr(loc, inputParameters);
    }

    public static Expr _SuperVariableExpr(Location loc) {
        return new SuperVariableExpr(loc);
    }

    public static Expr _ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
        return new ThisMethodCallExpr(loc, inputParameters);
    }

    public static Expr _ThisVariableExpr(Location loc) {
        return new ThisVariableExpr(loc);
    }

    public static Expr _ClassRefExpr(Location loc, TypeRef type) {
        return new ClassRefExpr(loc, type);
    }

    /**
     * Takes the literal as Object, so any value type is accepted without a check.
     */
    public static Expr _LiteralExpr(Location loc, LiteralType type, Object literal) {
        return new LiteralExpr(loc, type, literal);
    }

    public static Expr _NewExpr(Location loc, NewObject creator) {
        return new NewExpr(loc, creator);
    }

    public static Expr _NestedExpr(Location loc, Expr expr) {
        return new NestedExpr(loc, expr);
    }

    /**
     * SOQL and SOSL factories take the query as raw text; only the SOQL one also takes an
     * objectName.
     */
    public static Expr _SoqlExpr(Location loc, String rawQuery, Identifier objectName, List<Expr> binds) {
        return new SoqlExpr(loc, rawQuery, objectName, binds);
    }

    public static Expr _SoslExpr(Location loc, String rawQuery, List<Expr> binds) {
        return new SoslExpr(loc, rawQuery, binds);
    }

    public static final class AssignmentExpr extends Expr {
        public final Expr left;
        public final AssignmentOp op;
        public final Expr right;

        public AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
            super(Locations.from(left, right));
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TernaryExpr extends Expr {
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        public TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
            // The span runs from condition's start to the later end of condition and falseExpr;
            // trueExpr is not consulted, so it has no effect on the location.
            super(Locations.from(condition, falseExpr));
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BinaryExpr extends Expr {
        public final Expr left;
        public final BinaryOp op;
        public final Expr right;

        public BinaryExpr(Expr left, BinaryOp op, Expr right) {
            // Same rule as AssignmentExpr: the operands define the span, and op adds nothing
            // because operators carry no location.
            super(Locations.from(left, right));
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NullCoalescingExpr extends Expr {
        public final Expr left;
        public final Expr right;

        public NullCoalescingExpr(Expr left, Expr right) {
            // The span runs from left's start to the later end of left and right.
            super(Locations.from(left, right));
            this.left = left;
            this.right = right;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BooleanExpr extends Expr {
        public final Expr left;
        public final BooleanOp op;
        public final Expr right;

        public BooleanExpr(Expr left, BooleanOp op, Expr right) {
            // Same operand-based span as BinaryExpr; BooleanOp covers both the comparisons and the
            // logical && and ||.
            super(Locations.from(left, right));
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class CastExpr extends Expr {
        public final TypeRef type;
        public final Expr expr;

        public CastExpr(Location loc, TypeRef type, Expr expr) {
            // The location comes from the caller rather than from type and expr.
            super(loc);
            this.type = type;
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InstanceOf extends Expr {
        public final Expr expr;
        public final TypeRef type;

        public InstanceOf(Expr expr, TypeRef type) {
            // type takes the place of a right operand here, so TypeRef must be Locatable for this
            // overload of Locations.from to apply; a null type gives expr's span.
            super(Locations.from(expr, type));
            this.expr = expr;
            this.type = type;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerVariableExpr extends Expr {
        public final Identifier variable;

        public TriggerVariableExpr(Location loc, Identifier variable) {
            // Caller-supplied location; variable keeps the bare name as an Identifier with its own
            // location.
            super(loc);
            this.variable = variable;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PackageVersionExpr extends Expr {
        public final VersionRef version;

        /**
         * Caller-supplied location; version is held as a VersionRef and not examined here.
         */
        public PackageVersionExpr(Location loc, VersionRef version) {
            super(loc);
            this.version = version;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PrefixExpr extends Expr {
        public final PrefixOp op;
        public final Expr expr;

        public PrefixExpr(Location loc, PrefixOp op, Expr expr) {
            // The location is passed in because op has no location of its own, so a span starting
            // at the operator cannot be derived from expr alone.
            super(loc);
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PostfixExpr extends Expr {
        public final Expr expr;
        public final PostfixOp op;

        public PostfixExpr(Expr expr, PostfixOp op) {
            // Takes expr's location unchanged; the postfix operator is not added to the span.
            super(Locations.from(expr));
            this.expr = expr;
            this.op = op;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ArrayExpr extends Expr {
        public final Expr expr;
        public final Expr index;

        public ArrayExpr(Expr expr, Expr index) {
            // The span runs from expr's start to the later end of expr and index. For a[i] with a
            // at 0–1 and i at 2–3, this gives 0–3.
            super(Locations.from(expr, index));
            this.expr = expr;
            this.index = index;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class VariableExpr extends Expr {
        /**
         * isSafeNav is only stored; it does not affect the location.
         */
        public final Optional<Expr> dottedExpr;
        public final boolean isSafeNav;
        public final List<Identifier> names;

        public VariableExpr(Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names) {
            super(Locations.from(dottedExpr.isPresent() ? dottedExpr.get().loc : Locations.from(names), Locations.from(names)));
            this.dottedExpr = dottedExpr;
            this.isSafeNav = isSafeNav;
            this.names = names;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class MethodCallExpr extends Expr {
        /**
         * Same chain fields as VariableExpr, plus inputParameters for the call's arguments.
         */
        public final Optional<Expr> dottedExpr;
        public final boolean isSafeNav;
        public final List<Identifier> names;
        public final List<Expr> inputParameters;

        public MethodCallExpr(Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names, List<Expr> inputParameters) {
            // Same span rule as VariableExpr, built from dottedExpr and names only;
            // inputParameters play no part in it.
            super(Locations.from(dottedExpr.isPresent() ? dottedExpr.get().loc : Locations.from(names), Locations.from(names)));
            this.dottedExpr = dottedExpr;
            this.isSafeNav = isSafeNav;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Names-only kind: unlike MethodCallExpr it has no dottedExpr and no isSafeNav flag.
     */
    public static final class JavaMethodCallExpr extends Expr {
        public final List<Identifier> names;
        public final List<Expr> inputParameters;

        public JavaMethodCallExpr(List<Identifier> names, List<Expr> inputParameters) {
            // The span covers names from the first to the last Identifier; an empty list gives
            // Locations.NONE, and inputParameters are not consulted.
            super(Locations.from(names));
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class JavaVariableExpr extends Expr {
        public final List<Identifier> names;

        public JavaVariableExpr(List<Identifier> names) {
            // Same names-only span as JavaMethodCallExpr.
            super(Locations.from(names));
            this.names = names;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SuperMethodCallExpr extends Expr {
        public final List<Expr> inputParameters;

        public SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
            // Caller-supplied location; unlike MethodCallExpr there are no names, only the
            // argument list.
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SuperVariableExpr extends Expr {
        /**
         * Carries nothing but its location, like ThisVariableExpr.
         */
        public SuperVariableExpr(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ThisMethodCallExpr extends Expr {
        public final List<Expr> inputParameters;

        public ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
            // Caller-supplied location with only an argument list, mirroring SuperMethodCallExpr.
            super(loc);
            this.inputParameters = inputParameters;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ThisVariableExpr extends Expr {
        /**
         * Carries only a location, so two such nodes differ only by where they sit.
         */
        public ThisVariableExpr(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ClassRefExpr extends Expr {
        public final TypeRef type;

        public ClassRefExpr(Location loc, TypeRef type) {
            // Caller-supplied location; type is kept as a TypeRef and not examined here.
            super(loc);
            this.type = type;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class LiteralExpr extends Expr {
        public final LiteralType type;
        /**
         * Held as a plain Object next to its LiteralType; this class checks neither against the
         * other.
         */
        public final Object literal;

        /**
         * The location is given by the caller, as a literal has no child nodes to derive one from.
         */
        public LiteralExpr(Location loc, LiteralType type, Object literal) {
            super(loc);
            this.type = type;
            this.literal = literal;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewExpr extends Expr {
        public final NewObject creator;

        public NewExpr(Location loc, NewObject creator) {
            super(loc);
            // All construction detail lives in the NewObject; this node adds only the location.
            this.creator = creator;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NestedExpr extends Expr {
        public final Expr expr;

        public NestedExpr(Location loc, Expr expr) {
            // Caller-supplied location, so the span can differ from expr's own; expr keeps its own
            // location unchanged.
            super(loc);
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SoqlExpr extends Expr {
        /**
         * rawQuery is stored as a String, not parsed here.
         */
        public final String rawQuery;
        public final Identifier objectName;
        public final List<Expr> binds;

        public SoqlExpr(Location loc, String rawQuery, Identifier objectName, List<Expr> binds) {
            // Caller-supplied location; rawQuery is stored as given, and binds keep the order of
            // the list passed in.
            super(loc);
            this.rawQuery = rawQuery;
            this.objectName = objectName;
            this.binds = binds;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SoslExpr extends Expr {
        public final String rawQuery;
        public final List<Expr> binds;

        public SoslExpr(Location loc, String rawQuery, List<Expr> binds) {
            // Like SoqlExpr but without an objectName field.
            super(loc);
            this.rawQuery = rawQuery;
            this.binds = binds;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
