/*
 * Models a context variable of the running trigger, identified by name alone. It has no children.
 * Validation maps the name, ignoring case, to a fixed type. Emission pushes the name as written as
 * a constant at the expression's location.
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
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.Locale;

/** "Trigger.name": the records and flags of the running trigger. */
public class TriggerVariableExpression extends Expression {
    private final Location loc;
    private final Identifier variable;

    public TriggerVariableExpression(AstNode definingNode, Expr.TriggerVariableExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.variable = x.variable;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Lower-casing with Locale.ROOT keeps matching independent of the default locale, so
        // Trigger.NewMap and Trigger.newmap both reach the map case.
        String name = variable.getValue().toLowerCase(Locale.ROOT);
        TypeInfo type;
        if (name.equals("new") || name.equals("old")) {
            type = GenericTypeInfoFactory.create(TypeInfos.LIST, ImmutableList.of(TypeInfos.SOBJECT));
        } else if (name.equals("newmap") || name.equals("oldmap")) {
            type = GenericTypeInfoFactory.create(TypeInfos.MAP, ImmutableList.of(TypeInfos.ID, TypeInfos.SOBJECT));
        } else if (name.equals("size")) {
            type = TypeInfos.INTEGER;
        } else if (name.startsWith("is")) {
            type = TypeInfos.BOOLEAN;
        } else {
            // The message keeps the original spelling, so it shows Trigger.Foo rather than
            // trigger.foo.
            error(scope, "variable.does.not.exist", "Trigger." + variable.getValue());
            return;
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.push(loc, variable.getValue());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
