/*
 * Builds an if/else-if/else chain as a list of IfBlockStatement branches, each created with this
 * node as its parent, plus an optional else block. Traversal, validation and emission go through
 * the branches in source order and then the else block. Returnability is decided once, in the
 * constructor, from the flags the branches and the else block computed for themselves.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.IfBlock;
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
 * "if (a) x else if (b) y else z": returnable only with an else branch and every branch
 * returnable.
 */
public class IfElseBlockStatement extends Statement {
    private final Location loc;
    private final List<IfBlockStatement> ifBlocks;
    private final Optional<BlockStatement> elseBlock;

    public IfElseBlockStatement(AstNode definingNode, Stmnt.IfElseBlock x) {
        super(definingNode);
        this.loc = x.loc;
        ImmutableList.Builder<IfBlockStatement> ifBlocks = ImmutableList.builder();
        for (IfBlock ifBlock : x.ifBlocks) {
            ifBlocks.add(new IfBlockStatement(this, ifBlock));
        }
        this.ifBlocks = ifBlocks.build();
        this.elseBlock = x.elseBlock.map(e -> BlockStatement.builder().setDefiningNode(this).setStmnt(e.stmnt).build());
        // Without an else, control falls through when every condition is false. For example, "if
        // (a) return 1; else if (b) return 2;" is not returnable. Adding "else return 3;" makes it
        // returnable, because all three parts then are.
        if (elseBlock.isPresent() && elseBlock.get().isReturnable()
                && this.ifBlocks.stream().allMatch(Statement::isReturnable)) {
            setReturnable();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (IfBlockStatement ifBlock : ifBlocks) {
                ifBlock.traverse(visitor, scope);
            }
            elseBlock.ifPresent(e -> e.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (IfBlockStatement ifBlock : ifBlocks) {
            ifBlock.validate(symbols, scope);
        }
        elseBlock.ifPresent(e -> e.validate(symbols, scope));
        // Every branch and the else block are validated first, so all of their errors are
        // reported. When isInvalid reports the branch list or the else block as invalid, the chain
        // is marked invalid with no message of its own.
        if (scope.getErrors().isInvalid(ifBlocks) || elseBlock.isPresent() && scope.getErrors().isInvalid(elseBlock.get())) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        ifBlocks.forEach(ifBlock -> ifBlock.emit(emitter));
        elseBlock.ifPresent(e -> e.emit(emitter));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
