/*
 * Represents a package version reference with no child nodes, so traversal only brackets it with
 * visit and visitEnd. Validation always assigns the built-in object type. Emission pushes the
 * version reference's string form as a constant at the expression's location, so the emitted value
 * depends on how VersionRef renders itself.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;

/** "Package.Version.Request" or a fixed version: a package version value. */
public class PackageVersionExpression extends Expression {
    private final Location loc;
    private final VersionRef version;

    public PackageVersionExpression(AstNode definingNode, Expr.PackageVersionExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.version = x.version;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // no Version type among the built-ins: the value is typed as a plain object
        setType(TypeInfos.OBJECT);
    }

    @Override
    public void emit(Emitter emitter) {
        // String.valueOf returns the text "null" for a null version instead of throwing.
        emitter.push(loc, String.valueOf(version));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
