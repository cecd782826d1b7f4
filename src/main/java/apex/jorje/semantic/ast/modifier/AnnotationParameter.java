/*
 * Holds one name=value parameter of an annotation, either written (create) or filled from a
 * default (createDefault). Its property is found by a case-insensitive name match over the
 * annotation type's properties, repeated on every call. validate reports a name with no such
 * property. For a written iconName on InvocableMethod, it also reports a value that fails the icon
 * name format check. emit passes the property's name and the string form of the value to the
 * current annotation visitor.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.property.utils.InvocableMethodIconNameUtil;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import java.util.Comparator;

/**
 * One name=value parameter of an annotation, written or filled in from the property's default.
 */
public class AnnotationParameter implements apex.jorje.semantic.ast.AstNode {
    /**
     * Compares lower-cased names, so "Label" and "label" sort as equal.
     */
    public static final Comparator<AnnotationParameter> NAME_COMPARATOR =
            Comparator.comparing(parameter -> parameter.name.toLowerCase());

    private static final String ICON_NAME = "iconName";

    private final Annotation annotation;
    private final Location loc;
    private final String name;
    private final AnnotationValue value;
    private final boolean isDefault;

    private AnnotationParameter(Annotation annotation, Location loc, String name, AnnotationValue value, boolean isDefault) {
        this.annotation = annotation;
        this.loc = loc;
        this.name = name;
        this.value = value;
        this.isDefault = isDefault;
    }

    public static AnnotationParameter create(Annotation annotation, Location loc, String name, AnnotationValue value) {
        return new AnnotationParameter(annotation, loc, name, value, false);
    }

    public static AnnotationParameter createDefault(Annotation annotation, Location loc, String name, AnnotationValue value) {
        return new AnnotationParameter(annotation, loc, name, value, true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unknown name stops validation here, since the check below and emit both need the
        // property.
        if (getProperty() == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.annotation.property", name, annotation.getType()));
            return;
        }
        // Only written values are checked; defaults skip it. The name compare ignores case, so
        // ICONNAME is checked too.
        if (!isDefault && name.equalsIgnoreCase(ICON_NAME)
                && TypeInfoEquivalence.isEquivalent(annotation.getType(), AnnotationTypeInfos.INVOCABLE_METHOD)
                && !InvocableMethodIconNameUtil.isValidIconNameFormat(getValue())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.invocable.method.icon.name", getValue()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Calls get on the annotation visitor, so one must be present, and getProperty must find a
        // match. The property's own spelling of the name is emitted, not the written one.
        emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(getProperty().getName(), getValue());
    }

    /**
     * The property of the annotation's type that this parameter sets, or null if it has none.
     */
    public AnnotationProperty getProperty() {
        // Linear scan over the properties; the first case-insensitive match is returned.
        for (AnnotationProperty property : annotation.getType().getProperties().values()) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * The value in string form: "true"/"false" or the string itself.
     */
    public String getValue() {
        // Each of the three value kinds becomes a string: the booleans as "true" or "false", a
        // string value unchanged.
        return value.match(new AnnotationValue.MatchBlock<String>() {
            @Override
            public String _case(AnnotationValue.TrueAnnotationValue x) {
                return "true";
            }

            @Override
            public String _case(AnnotationValue.FalseAnnotationValue x) {
                return "false";
            }

            @Override
            public String _case(AnnotationValue.StringAnnotationValue x) {
                return x.value;
            }
        });
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getDefiningType() {
        return annotation.getDefiningType();
    }

    @Override
    public String toString() {
        return name + "=" + getValue();
    }
}
