package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;

/**
 * One declared field (or enum value). Its initializer, if any, is validated by the field
 * declaration statements of its type; this node holds the FieldInfo that resolve adds to the
 * defining type's fields.
 */
public class Field implements AstNode {
    private final AstNode definingNode;
    private final Identifier name;
    private final TypeRef typeRef;
    private final TypeInfo fixedType;
    private final ModifierGroup modifierGroup;
    private final ModifierNode modifiers;

    private FieldInfo fieldInfo;
    private Object value;

    private Field(AstNode definingNode, Identifier name, TypeRef typeRef, TypeInfo fixedType, ModifierGroup modifiers) {
        this.definingNode = definingNode;
        this.name = name;
        this.typeRef = typeRef;
        this.fixedType = fixedType;
        this.modifierGroup = modifiers;
        this.modifiers = new ModifierNode(this, modifiers);
    }

    public static Field create(AstNode definingNode, Identifier name, TypeRef type, ModifierGroup modifiers) {
        return new Field(definingNode, name, type, null, modifiers);
    }

    /**
     * A field whose type is known without lookup, e.g. an enum value of its enum.
     */
    public static Field create(AstNode definingNode, Identifier name, TypeInfo type, ModifierGroup modifiers) {
        return new Field(definingNode, name, null, type, modifiers);
    }

    /** The constant value of the initializer (see ConstantValue), kept for static final fields. */
    public Field setValue(Object value) {
        this.value = value;
        return this;
    }

    /**
     * Resolves the type and adds the field to its defining type; a second field of the same name
     * is an error. Done once.
     */
    public void resolve(SymbolResolver symbols, Errors errors) {
        if (fieldInfo != null) {
            return;
        }
        modifiers.resolve();
        TypeInfo type = fixedType != null ? fixedType : symbols.lookupTypeInfo(getDefiningType(), typeRef);
        fieldInfo = StandardFieldInfo.builder()
                .setName(name)
                .setType(type)
                .setDefiningType(getDefiningType())
                .setModifiers(modifierGroup)
                .setValue(modifierGroup.all(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL) ? value : null)
                .build();
        if (!getDefiningType().fields().add(fieldInfo)) {
            errors.markInvalid(this, I18nSupport.getLabel("duplicate.field", name.getValue()));
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!fieldInfo.getType().isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(fieldInfo.getType()));
        }
        modifiers.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        modifiers.emit(emitter);
    }

    /** Null until resolve. */
    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public Identifier getName() {
        return name;
    }

    @Override
    public Location getLoc() {
        return name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }

    @Override
    public String toString() {
        return name.getValue();
    }
}
