package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** A synthetic statement that only records that execution reached a location (e.g. an empty body). */
public final class StatementExecuted extends Statement {
    private final Location loc;
    private final boolean isEmpty;
    private final boolean isLoop;

    private StatementExecuted(AstNode definingNode, Location loc, boolean isEmpty, boolean isLoop) {
        super(definingNode);
        this.loc = loc;
        this.isEmpty = isEmpty;
        this.isLoop = isLoop;
    }

    /** A counted statement, unlike the bookkeeping marks a block emits by itself. */
    public static StatementExecuted createReal(AstNode definingNode, Location loc, boolean isEmpty, boolean isLoop) {
        return new StatementExecuted(definingNode, loc, isEmpty, isLoop);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // nothing can be wrong with it
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, isEmpty, isLoop);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
