package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Scope of the validate pass: besides the locals it knows the enclosing method and how deep the
 * current block is inside it.
 */
public class ValidationScope extends SymbolScope {
    private int validatedStatements;

    public ValidationScope(SymbolResolver symbols, Errors errors) {
        super(symbols, errors);
    }

    /**
     * Counts one more validated statement of the current block.
     */
    public void incrementBlock() {
        validatedStatements++;
    }

    public int getValidatedStatements() {
        return validatedStatements;
    }

    private Method getMethodNode() {
        for (AstNode node : getNodes()) {
            if (node instanceof Method) {
                return (Method) node;
            }
        }
        return null;
    }

    /**
     * The innermost method being validated, or null outside methods.
     */
    public MethodInfo getMethod() {
        Method method = getMethodNode();
        return method == null ? null : method.getMethodInfo();
    }

    public boolean isOutsideMethod() {
        return getMethodNode() == null;
    }

    /**
     * True when the innermost pushed node is the body block of a method.
     */
    public boolean isTopLevelBlock() {
        boolean first = true;
        for (AstNode node : getNodes()) {
            if (!first) {
                return node instanceof Method;
            }
            first = false;
        }
        return false;
    }

    public boolean isTestMethod() {
        MethodInfo method = getMethod();
        return method != null && method.getModifiers().isTestOrTestSetup();
    }
}
