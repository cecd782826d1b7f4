package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

/**
 * A modifier keyword such as public or static. Where it may appear is checked by the rules of its
 * type (see ModifierNode.validateModifiers); on its own it cannot be wrong.
 */
public class Modifier extends ModifierOrAnnotation {
    private final Location loc;

    public Modifier(Location loc, ModifierTypeInfo type) {
        this.loc = loc;
        setType(type);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // checked by the rule group of its type, which needs the declaration's context
    }

    @Override
    public void emit(Emitter emitter) {
        // keywords are emitted as the access flags of their declaration (ModifierGroup.getJavaModifiers)
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("type", getType()).toString();
    }
}
