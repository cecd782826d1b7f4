/*
 * Semantic node for try, catch and finally. The constructor wraps the try and finally bodies in
 * BlockStatements, wraps each parsed catch in a CatchBlockStatement, all with this node as their
 * defining node, and then decides whether the statement is returnable. traverse, validate and emit
 * each handle the try block, then the catch blocks in source order, then the finally block if one
 * is present.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * "try {} catch (E e) {} finally {}": returnable when the finally block is, or when the try
 * block and every catch block are.
 */
public class TryCatchFinallyBlockStatement extends Statement {
    private final Location loc;
    private final BlockStatement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    /**
     * Empty when the source has no finally block.
     */
    private final Optional<BlockStatement> finallyBlock;

    public TryCatchFinallyBlockStatement(AstNode definingNode, Stmnt.TryCatchFinallyBlock x) {
        super(definingNode);
        this.loc = x.loc;
        this.tryBlock = BlockStatement.builder().setDefiningNode(this).setStmnt(x.tryBlock).build();
        ImmutableList.Builder<CatchBlockStatement> catchBlocks = ImmutableList.builder();
        for (CatchBlock catchBlock : x.catchBlocks) {
            catchBlocks.add(new CatchBlockStatement(this, catchBlock));
        }
        this.catchBlocks = catchBlocks.build();
        this.finallyBlock = x.finallyBlock.map(f -> BlockStatement.builder().setDefiningNode(this).setStmnt(f.stmnt).build());
        // && binds tighter than ||, so the test is either a returnable finally, or a returnable
        // try together with all returnable catches. A try that returns, with one catch that only
        // logs and no finally, is not returnable; adding a finally that returns makes it
        // returnable. With no catch blocks, allMatch over the empty stream is true, so a
        // returnable try is enough on its own.
        if (finallyBlock.isPresent() && finallyBlock.get().isReturnable()
                || tryBlock.isReturnable() && this.catchBlocks.stream().allMatch(Statement::isReturnable)) {
            setReturnable();
        }
    }

    public BlockStatement getTryBlock() {
        return tryBlock;
    }

    public List<CatchBlockStatement> getCatchBlocks() {
        return catchBlocks;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            tryBlock.traverse(visitor, scope);
            for (CatchBlockStatement catchBlock : catchBlocks) {
                catchBlock.traverse(visitor, scope);
            }
            finallyBlock.ifPresent(f -> f.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // All three parts are validated before the verdict, so errors in each of them are
        // reported.
        tryBlock.validate(symbols, scope);
        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.validate(symbols, scope);
        }
        finallyBlock.ifPresent(f -> f.validate(symbols, scope));
        // Only failures in the try block or the catch blocks mark this statement invalid; the
        // finally block keeps its own mark.
        if (scope.getErrors().isInvalid(tryBlock) || scope.getErrors().isInvalid(catchBlocks)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        tryBlock.emit(emitter);
        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.emit(emitter);
        }
        finallyBlock.ifPresent(f -> f.emit(emitter));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
