/*
 * Builds a property node from its declaration and turns each written accessor into an implicit
 * Method. Each accessor's name is the property name prefixed with "get" or "set". The getter
 * returns the declared type; the setter takes one parameter of that type. resolve creates the
 * backing field and property info, resolves the accessors and adds the property to the defining
 * type's fields. validate reads fieldInfo directly, so resolve must come first. Traverse, validate
 * and emit each handle the modifiers, then the getter, then the setter.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * A property: a field read and written through its accessors. Each accessor is an implicit
 * method (the setter takes the parameter "value"); inside them the property's name is its
 * backing field.
 */
public class Property implements AstNode {
    private static final String SETTER_PARAMETER = "value";

    private final AstNode definingNode;
    private final PropertyDecl decl;
    private final ModifierGroup modifierGroup;
    private final ModifierNode modifiers;
    private final Optional<Method> getter;
    private final Optional<Method> setter;

    /**
     * Set by resolve; its being non-null also stops a second resolve.
     */
    private StandardPropertyInfo fieldInfo;

    public Property(Errors errors, AstNode definingNode, PropertyDecl decl) {
        this.definingNode = definingNode;
        this.decl = decl;
        this.modifierGroup = ModifierGroups.create(decl.modifiers);
        this.modifiers = new ModifierNode(this, modifierGroup);
        // Each accessor is built with this property as its defining node, so its defining type is
        // the property's.
        this.getter = decl.getter.map(get -> accessor("get", get.loc, get.modifiers, get.stmnt)
                .setReturnType(decl.type)
                .build());
        this.setter = decl.setter.map(set -> accessor("set", set.loc, set.modifiers, set.stmnt)
                .setParameters(ImmutableList.of(Parameter.builder()
                        .setDefiningType(getDefiningType())
                        .setName(Identifiers.newIdentifier(set.loc, SETTER_PARAMETER))
                        .setType(decl.type)
                        .build()))
                .build());
        // A property with neither accessor is reported here at construction, before any resolve.
        if (!getter.isPresent() && !setter.isPresent()) {
            errors.markInvalid(this, I18nSupport.getLabel("property.must.have.accessor", decl.name.getValue()));
        }
    }

    private Method.Builder accessor(String prefix, Location loc, List<apex.jorje.data.ast.Modifier> accessorModifiers,
            Optional<Stmnt> body) {
        ModifierGroup group = ModifierGroups.create(accessorModifiers);
        // Accessors of a static property get STATIC added to their own modifiers, so
        // Method.validate checks their bodies in a static context. The group is copied rather than
        // changed in place.
        if (modifierGroup.has(ModifierTypeInfos.STATIC)) {
            group = group.copy().addModifiers(ModifierTypeInfos.STATIC).build();
        }
        // For a property named Count, the accessors are named getCount and setCount, placed at
        // each accessor's own location.
        Identifier name = Identifiers.newIdentifier(loc, prefix + decl.name.getValue());
        // Method.builder marks the accessor IMPLICIT, so Method skips body-presence checks. An
        // accessor written without statements gets a null body.
        return Method.builder(this, name, group).setBody(body.orElse(null));
    }

    /**
     * Resolves the type and accessors and adds the property to its defining type; done once.
     */
    public void resolve(SymbolResolver symbols, Errors errors) {
        // Already resolved; returning here prevents a second field from being added to the
        // defining type.
        if (fieldInfo != null) {
            return;
        }
        modifiers.resolve();
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), decl.type);
        // The backing field and the property info share name, type, defining type and modifiers.
        // The property info also links back to this node and holds the backing field.
        FieldInfo backingField = StandardFieldInfo.builder()
                .setName(decl.name)
                .setType(type)
                .setDefiningType(getDefiningType())
                .setModifiers(modifierGroup)
                .build();
        fieldInfo = StandardPropertyInfo.builder()
                .setName(decl.name)
                .setType(type)
                .setDefiningType(getDefiningType())
                .setModifiers(modifierGroup)
                .setProperty(this)
                .setUnderlyingField(backingField)
                .build();
        getter.ifPresent(method -> method.resolve(symbols));
        setter.ifPresent(method -> method.resolve(symbols));
        // When add returns false, a duplicate field name is reported; the accessors have already
        // been resolved by then.
        if (!getDefiningType().fields().add(fieldInfo)) {
            errors.markInvalid(this, I18nSupport.getLabel("duplicate.field", decl.name.getValue()));
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
            getter.ifPresent(method -> method.traverse(visitor, scope));
            setter.ifPresent(method -> method.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unresolved type ends validation here, so the modifiers and accessors are not
        // validated and add no errors of their own.
        if (!fieldInfo.getType().isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(fieldInfo.getType()));
            return;
        }
        modifiers.validate(symbols, scope);
        getter.ifPresent(method -> method.validate(symbols, scope));
        setter.ifPresent(method -> method.validate(symbols, scope));
    }

    @Override
    public void emit(Emitter emitter) {
        modifiers.emit(emitter);
        getter.ifPresent(method -> method.emit(emitter));
        setter.ifPresent(method -> method.emit(emitter));
    }

    /** Null until resolve. */
    public StandardPropertyInfo getFieldInfo() {
        return fieldInfo;
    }

    public ModifierNode getModifiersNode() {
        return modifiers;
    }

    /** The getter's method info once resolved; null when there is no getter. */
    public MethodInfo getGetter() {
        return getter.map(Method::getMethodInfo).orElse(null);
    }

    /** The setter's method info once resolved; null when there is no setter. */
    public MethodInfo getSetter() {
        return setter.map(Method::getMethodInfo).orElse(null);
    }

    public Identifier getName() {
        return decl.name;
    }

    @Override
    public Location getLoc() {
        return decl.name.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }

    @Override
    public String toString() {
        return decl.name.getValue();
    }
}
