package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifiers;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A named unit that did not parse: it only holds its type, so that units depending on it find
 * the name (and report the broken dependency) instead of an unknown type.
 */
public class InvalidDependentCompilation extends Compilation {
    public InvalidDependentCompilation(TypeInfo type) {
        super(type, Identifiers.newIdentifier(Locations.NONE, type.getApexName()));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // its syntax errors are the unit's errors already
        scope.getErrors().markInvalid(this);
    }
}
