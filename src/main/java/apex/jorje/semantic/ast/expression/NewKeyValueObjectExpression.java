/*
 * Creates an SObject and sets named fields from values in one expression. The constructor splits
 * the name=value pairs into two parallel lists and makes the values child nodes. validate checks
 * the values, resolves the type and requires an SObject. It then looks up each name as an instance
 * field, checks that its value fits, and collects the fields in the same order. emit creates the
 * object and stores each value into its field by shared index, so it relies on validate having
 * filled fields.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Opcodes;

/** "new Account(Name = 'x', ...)": an SObject with some fields set. */
public class NewKeyValueObjectExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    /**
     * names.get(i) pairs with values.get(i), and both keep source order.
     */
    private final List<Identifier> names;
    private final List<Expression> values;
    /**
     * Filled by validate in name order; it matches names in length only when validation reaches
     * the end.
     */
    private final List<FieldInfo> fields;

    public NewKeyValueObjectExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewKeyValue x) {
        super(definingNode);
        this.loc = expr.loc;
        this.typeRef = x.type;
        ImmutableList.Builder<Identifier> names = ImmutableList.builder();
        ImmutableList.Builder<Expression> values = ImmutableList.builder();
        for (NameValueParameter parameter : x.keyValues) {
            names.add(parameter.name);
            // Only the values become child nodes; the names stay identifiers and are resolved
            // later against the type.
            values.add(AstNodes.get().create(this, parameter.value));
        }
        this.names = names.build();
        this.values = values.build();
        this.fields = new ArrayList<>();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression value : values) {
                value.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateChildren(symbols, scope, values)) {
            return;
        }
        // The type is looked up only after every value is valid.
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        // Only SObject types accept name=value construction; any other type gets the
        // normal-constructor error.
        if (type.getBasicType() != BasicType.SOBJECT) {
            error(scope, "invalid.normal.constructor", type);
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            Identifier name = names.get(i);
            // Each name is looked up as an instance field, as seen from the defining type.
            FieldInfo field = type.fields().get(symbols, getDefiningType(), name.getValue(),
                    FieldTable.LookupMode.INSTANCE_VARIABLE);
            if (field == null) {
                // An unknown name is reported at that name's own location, and checking stops.
                scope.getErrors().markInvalid(this, name.getLoc(),
                        I18nSupport.getLabel("invalid.field.for.sobject", name.getValue(), type));
                return;
            }
            // The value at index i must be assignable to the field found for name i; a misfit is
            // reported at the value's location.
            if (!canAssign(values.get(i).getType(), field.getType())) {
                scope.getErrors().markInvalid(this, values.get(i).getLoc(),
                        I18nSupport.getLabel("illegal.assignment", values.get(i).getType(), field.getType()));
                return;
            }
            // A field is added only after both checks pass, so fields stays aligned with names.
            fields.add(field);
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW, DUP and the constructor call leave one reference to the new object on the stack.
        emitter.emitType(loc, Opcodes.NEW, getType());
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectEmitMethods.constructor(getType()));
        for (int i = 0; i < fields.size(); i++) {
            // DUP keeps the object on the stack, because each PUTFIELD consumes one reference
            // along with the value.
            emitter.emit(loc, Opcodes.DUP);
            values.get(i).emit(emitter);
            emitter.emitField(loc, Opcodes.PUTFIELD, fields.get(i));
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
