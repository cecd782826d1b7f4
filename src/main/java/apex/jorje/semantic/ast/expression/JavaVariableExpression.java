/*
 * Represents a dotted Java name in the source and always rejects it. validate reports an error
 * that names the whole path joined with dots and never sets a type. traverse visits only this
 * node, because the names are identifiers and not child expressions. The package-private
 * constructor lets a subclass pass in its own location and names.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;
import java.util.stream.Collectors;

/** A Java field (or method call) named by its Java name; user code may not reach Java. */
public class JavaVariableExpression extends Expression {
    private final Location loc;
    private final List<Identifier> names;

    public JavaVariableExpression(AstNode definingNode, Expr.JavaVariableExpr x) {
        this(definingNode, x.loc, x.names);
    }

    /**
     * Used by subclasses whose parse node carries the location and names directly.
     */
    JavaVariableExpression(AstNode definingNode, Location loc, List<Identifier> names) {
        super(definingNode);
        this.loc = loc;
        this.names = names;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Example: the names a, b, c give the message argument "a.b.c".
        error(scope, "java.reference.not.allowed",
                names.stream().map(Identifier::getValue).collect(Collectors.joining(".")));
    }

    @Override
    public void emit(Emitter emitter) {
        // never reached: the node is always invalid
        emitter.push(loc, names.toString());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
