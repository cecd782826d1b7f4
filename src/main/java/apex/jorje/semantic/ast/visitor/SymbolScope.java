package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Scope of a walk that needs the symbols: a method or block opens its locals in the resolver
 * while it is pushed, so the locals declared inside are seen only there.
 */
public class SymbolScope extends Scope {
    private final SymbolResolver symbols;
    private final Errors errors;

    public SymbolScope(SymbolResolver symbols, Errors errors) {
        this.symbols = symbols;
        this.errors = errors;
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Errors getErrors() {
        return errors;
    }

    @Override
    public void push(AstNode node) {
        super.push(node);
        if (node instanceof BlockStatement) {
            symbols.variables().push(((BlockStatement) node).getLocals());
        } else if (node instanceof Method) {
            symbols.variables().push(((Method) node).getLocals());
        }
    }

    @Override
    public void pop(AstNode node) {
        if (node instanceof BlockStatement || node instanceof Method) {
            symbols.variables().pop();
        }
        super.pop(node);
    }
}
