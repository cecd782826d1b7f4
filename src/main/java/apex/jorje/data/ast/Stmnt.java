/*
 * Models Apex statements as nested final subclasses of one abstract base that carries a source
 * location. Callers build nodes through the static underscore factories, which return the base
 * type, and read them back by passing a MatchBlock to match. Each subclass calls the _case
 * overload for its own class, so the visitor receives the concrete node with its public fields.
 * MatchBlockWithDefault lets a visitor handle a few kinds and send the rest to one fallback.
 * Adding a kind takes a new subclass, a new _case in MatchBlock, a forwarding override in
 * MatchBlockWithDefault and a factory.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.soql.FieldIdentifier;

import java.util.List;
import java.util.Optional;

/**
 * A statement. DML run-as modes are the identifiers "user" or "system".
 */
public abstract class Stmnt implements Locatable {
    /**
     * Set once by the constructor and returned as is by getLoc. VariableDeclStmnt fills it from
     * its declarations rather than from a location passed in by the caller.
     */
    public final Location loc;

    /**
     * Package-private, so only classes in this package can extend Stmnt; each subclass in this
     * file is final.
     */
    Stmnt(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Double dispatch: each subclass implements this as matchBlock._case(this). Because this has
     * the subclass's static type there, Java picks the matching overload at compile time, and no
     * instanceof chain is needed.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * One method per statement subclass, twenty in all. A direct implementer must handle each of
     * them, so adding a subclass breaks every direct implementer until it gains the new case.
     */
    public interface MatchBlock<T> {
        T _case(BlockStmnt x);

        T _case(ExpressionStmnt x);

        T _case(ReturnStmnt x);

        T _case(ThrowStmnt x);

        T _case(BreakStmnt x);

        T _case(ContinueStmnt x);

        T _case(DmlInsertStmnt x);

        T _case(DmlUpdateStmnt x);

        T _case(DmlUpsertStmnt x);

        T _case(DmlDeleteStmnt x);

        T _case(DmlUndeleteStmnt x);

        T _case(DmlMergeStmnt x);

        T _case(WhileLoop x);

        T _case(DoLoop x);

        T _case(IfElseBlock x);

        T _case(RunAsBlock x);

        T _case(TryCatchFinallyBlock x);

        T _case(VariableDeclStmnt x);

        T _case(ForLoop x);

        T _case(SwitchStmnt x);
    }

    /** Sends every variant that is not overridden to _default. */
    public abstract static class MatchBlockWithDefault<T> implements MatchBlock<T> {
        /**
         * Receives the node upcast to Stmnt, so it cannot see subclass fields; override the
         * specific _case when those fields are needed. For example, a visitor that overrides only
         * _case(ReturnStmnt) sends a BreakStmnt here.
         */
        protected abstract T _default(Stmnt x);

        @Override
        public T _case(BlockStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(ExpressionStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(ReturnStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(ThrowStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(BreakStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(ContinueStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(DmlInsertStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(DmlUpdateStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(DmlUpsertStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(DmlDeleteStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(DmlUndeleteStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(DmlMergeStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(WhileLoop x) {
            return _default(x);
        }

        @Override
        public T _case(DoLoop x) {
            return _default(x);
        }

        @Override
        public T _case(IfElseBlock x) {
            return _default(x);
        }

        @Override
        public T _case(RunAsBlock x) {
            return _default(x);
        }

        @Override
        public T _case(TryCatchFinallyBlock x) {
            return _default(x);
        }

        @Override
        public T _case(VariableDeclStmnt x) {
            return _default(x);
        }

        @Override
        public T _case(ForLoop x) {
            return _default(x);
        }

        @Override
        public T _case(SwitchStmnt x) {
            return _default(x);
        }
    }

    /**
     * Each factory returns the base type Stmnt, so callers reach the subclass fields only through
     * match or a cast.
     */
    public static Stmnt _BlockStmnt(Location loc, List<Stmnt> stmnts) {
        return new BlockStmnt(loc, stmnts);
    }

    public static Stmnt _ExpressionStmnt(Location loc, Expr expr) {
        return new ExpressionStmnt(loc, expr);
    }

    /**
     * Pass Optional.empty() for a return with no value; the node keeps whichever Optional it is
     * given.
     */
    public static Stmnt _ReturnStmnt(Location loc, Optional<Expr> expr) {
        return new ReturnStmnt(loc, expr);
    }

    public static Stmnt _ThrowStmnt(Location loc, Expr expr) {
        return new ThrowStmnt(loc, expr);
    }

    /**
     * Break and continue carry nothing but their location.
     */
    public static Stmnt _BreakStmnt(Location loc) {
        return new BreakStmnt(loc);
    }

    public static Stmnt _ContinueStmnt(Location loc) {
        return new ContinueStmnt(loc);
    }

    /**
     * The DML factories share one shape: a target expression plus an optional run-as mode. Upsert
     * adds an optional field identifier, and merge takes two expressions.
     */
    public static Stmnt _DmlInsertStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
        return new DmlInsertStmnt(loc, expr, runAsMode);
    }

    public static Stmnt _DmlUpdateStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
        return new DmlUpdateStmnt(loc, expr, runAsMode);
    }

    /**
     * The id is an optional FieldIdentifier from the soql package; when it is absent, the node
     * keeps an empty Optional.
     */
    public static Stmnt _DmlUpsertStmnt(Location loc, Expr expr, Optional<FieldIdentifier> id, Optional<Identifier> runAsMode) {
        return new DmlUpsertStmnt(loc, expr, id, runAsMode);
    }

    public static Stmnt _DmlDeleteStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
        return new DmlDeleteStmnt(loc, expr, runAsMode);
    }

    public static Stmnt _DmlUndeleteStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
        return new DmlUndeleteStmnt(loc, expr, runAsMode);
    }

    public static Stmnt _DmlMergeStmnt(Location loc, Expr expr1, Expr expr2, Optional<Identifier> runAsMode) {
        return new DmlMergeStmnt(loc, expr1, expr2, runAsMode);
    }

    /**
     * The body is optional here and in ForLoop, but DoLoop requires one.
     */
    public static Stmnt _WhileLoop(Location loc, Expr condition, Optional<Stmnt> stmnt) {
        return new WhileLoop(loc, condition, stmnt);
    }

    public static Stmnt _DoLoop(Location loc, Stmnt stmnt, Expr condition) {
        return new DoLoop(loc, stmnt, condition);
    }

    /**
     * The if blocks are kept in the order given, and the else part is held separately and may be
     * absent.
     */
    public static Stmnt _IfElseBlock(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
        return new IfElseBlock(loc, ifBlocks, elseBlock);
    }

    /**
     * The parameters are a list of expressions, and the body is a single Stmnt, which may itself
     * be a BlockStmnt.
     */
    public static Stmnt _RunAsBlock(Location loc, List<Expr> inputParameters, Stmnt stmnt) {
        return new RunAsBlock(loc, inputParameters, stmnt);
    }

    /**
     * The try part is one Stmnt, the catch blocks form a list, and the finally block is optional.
     */
    public static Stmnt _TryCatchFinallyBlock(Location loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
        return new TryCatchFinallyBlock(loc, tryBlock, catchBlocks, finallyBlock);
    }

    /**
     * Unlike the other factories it takes no Location, because the node derives one from the
     * declarations.
     */
    public static Stmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        return new VariableDeclStmnt(variableDecls);
    }

    public static Stmnt _ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
        return new ForLoop(loc, forControl, stmnt);
    }

    /**
     * The switch subject is one expression, and its branches are WhenBlock variants.
     */
    public static Stmnt _SwitchStmnt(Location loc, Expr expr, List<WhenBlock> whenBlocks) {
        return new SwitchStmnt(loc, expr, whenBlocks);
    }

    /**
     * Holds the statements of a braced block in list order; the list is stored as passed, with no
     * copy made here.
     */
    public static final class BlockStmnt extends Stmnt {
        public final List<Stmnt> stmnts;

        public BlockStmnt(Location loc, List<Stmnt> stmnts) {
            super(loc);
            this.stmnts = stmnts;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Wraps an expression that stands on its own as a statement.
     */
    public static final class ExpressionStmnt extends Stmnt {
        public final Expr expr;

        public ExpressionStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * An empty expr marks a return without a value.
     */
    public static final class ReturnStmnt extends Stmnt {
        public final Optional<Expr> expr;

        public ReturnStmnt(Location loc, Optional<Expr> expr) {
            super(loc);
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The thrown expression is required, unlike ReturnStmnt's optional one.
     */
    public static final class ThrowStmnt extends Stmnt {
        public final Expr expr;

        public ThrowStmnt(Location loc, Expr expr) {
            super(loc);
            this.expr = expr;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BreakStmnt extends Stmnt {
        public BreakStmnt(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ContinueStmnt extends Stmnt {
        public ContinueStmnt(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Insert, update, delete and undelete nodes have identical fields and differ only in class, so
     * visitors tell them apart by which _case is called.
     */
    public static final class DmlInsertStmnt extends Stmnt {
        public final Expr expr;
        /**
         * Empty when the statement names no run-as mode.
         */
        public final Optional<Identifier> runAsMode;

        public DmlInsertStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
            super(loc);
            this.expr = expr;
            this.runAsMode = runAsMode;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlUpdateStmnt extends Stmnt {
        public final Expr expr;
        public final Optional<Identifier> runAsMode;

        public DmlUpdateStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
            super(loc);
            this.expr = expr;
            this.runAsMode = runAsMode;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Upsert is the only DML node that adds the optional id field.
     */
    public static final class DmlUpsertStmnt extends Stmnt {
        public final Expr expr;
        public final Optional<FieldIdentifier> id;
        public final Optional<Identifier> runAsMode;

        public DmlUpsertStmnt(Location loc, Expr expr, Optional<FieldIdentifier> id, Optional<Identifier> runAsMode) {
            super(loc);
            this.expr = expr;
            this.id = id;
            this.runAsMode = runAsMode;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlDeleteStmnt extends Stmnt {
        public final Expr expr;
        public final Optional<Identifier> runAsMode;

        public DmlDeleteStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
            super(loc);
            this.expr = expr;
            this.runAsMode = runAsMode;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlUndeleteStmnt extends Stmnt {
        public final Expr expr;
        public final Optional<Identifier> runAsMode;

        public DmlUndeleteStmnt(Location loc, Expr expr, Optional<Identifier> runAsMode) {
            super(loc);
            this.expr = expr;
            this.runAsMode = runAsMode;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Merge is the only DML node with two operand expressions, stored as expr1 and expr2 in the
     * order they are passed.
     */
    public static final class DmlMergeStmnt extends Stmnt {
        public final Expr expr1;
        public final Expr expr2;
        public final Optional<Identifier> runAsMode;

        public DmlMergeStmnt(Location loc, Expr expr1, Expr expr2, Optional<Identifier> runAsMode) {
            super(loc);
            this.expr1 = expr1;
            this.expr2 = expr2;
            this.runAsMode = runAsMode;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The condition is required, and an empty stmnt means the loop has no body.
     */
    public static final class WhileLoop extends Stmnt {
        public final Expr condition;
        public final Optional<Stmnt> stmnt;

        public WhileLoop(Location loc, Expr condition, Optional<Stmnt> stmnt) {
            super(loc);
            this.condition = condition;
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The body comes before the condition in both the fields and the constructor, following do ...
     * while order.
     */
    public static final class DoLoop extends Stmnt {
        public final Stmnt stmnt;
        public final Expr condition;

        public DoLoop(Location loc, Stmnt stmnt, Expr condition) {
            super(loc);
            this.stmnt = stmnt;
            this.condition = condition;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * ifBlocks keeps the arms in the order given, and elseBlock is empty when there is no else
     * part.
     */
    public static final class IfElseBlock extends Stmnt {
        public final List<IfBlock> ifBlocks;
        public final Optional<ElseBlock> elseBlock;

        public IfElseBlock(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
            super(loc);
            this.ifBlocks = ifBlocks;
            this.elseBlock = elseBlock;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class RunAsBlock extends Stmnt {
        public final List<Expr> inputParameters;
        public final Stmnt stmnt;

        public RunAsBlock(Location loc, List<Expr> inputParameters, Stmnt stmnt) {
            super(loc);
            this.inputParameters = inputParameters;
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Catch blocks are stored in the list's order, and finallyBlock is empty when there is none.
     */
    public static final class TryCatchFinallyBlock extends Stmnt {
        public final Stmnt tryBlock;
        public final List<CatchBlock> catchBlocks;
        public final Optional<FinallyBlock> finallyBlock;

        public TryCatchFinallyBlock(Location loc, Stmnt tryBlock, List<CatchBlock> catchBlocks, Optional<FinallyBlock> finallyBlock) {
            super(loc);
            this.tryBlock = tryBlock;
            this.catchBlocks = catchBlocks;
            this.finallyBlock = finallyBlock;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Wraps a declaration group so that it can appear wherever a Stmnt is expected.
     */
    public static final class VariableDeclStmnt extends Stmnt {
        public final VariableDecls variableDecls;

        public VariableDeclStmnt(VariableDecls variableDecls) {
            // The location comes from Locations.from applied to the declarations, and it is
            // computed in the super call before the field is assigned.
            super(Locations.from(variableDecls));
            this.variableDecls = variableDecls;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * forControl holds the loop header, and an empty stmnt means there is no body.
     */
    public static final class ForLoop extends Stmnt {
        public final ForControl forControl;
        public final Optional<Stmnt> stmnt;

        public ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
            super(loc);
            this.forControl = forControl;
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * whenBlocks keeps the branches in the order passed.
     */
    public static final class SwitchStmnt extends Stmnt {
        public final Expr expr;
        public final List<WhenBlock> whenBlocks;

        public SwitchStmnt(Location loc, Expr expr, List<WhenBlock> whenBlocks) {
            super(loc);
            this.expr = expr;
            this.whenBlocks = whenBlocks;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
