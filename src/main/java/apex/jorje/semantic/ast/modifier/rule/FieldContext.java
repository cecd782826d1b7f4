/*
 * Presents a field or a property to the modifier rules through the same context class. The two
 * factories fix the kind, so a rule group can allow a modifier on fields but not on properties,
 * while validate(FieldContext) serves both. The modifiers come from the FieldInfo, not from the
 * node.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;

/**
 * A field, or a property (which is checked like a field).
 */
public class FieldContext extends AnnotationContext {
    private final FieldInfo field;
    private final Kind kind;

    /**
     * Private, so the kind can only be set through the two factories.
     */
    private FieldContext(AstNode node, SymbolScope scope, FieldInfo field, Kind kind) {
        super(node, scope);
        this.field = field;
        this.kind = kind;
    }

    public static FieldContext createField(Field node, SymbolScope scope) {
        return new FieldContext(node, scope, node.getFieldInfo(), Kind.FIELD);
    }

    public static FieldContext createProperty(Property node, SymbolScope scope) {
        return new FieldContext(node, scope, node.getFieldInfo(), Kind.PROPERTY);
    }

    @Override
    public Kind getKind() {
        return kind;
    }

    @Override
    public ModifierGroup getModifiers() {
        return field.getModifiers();
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        // Dispatches to the FieldContext overload for fields and properties alike.
        rule.validate(this);
    }
}
