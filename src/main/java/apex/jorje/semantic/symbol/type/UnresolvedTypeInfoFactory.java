package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.ModifierRuleGroup;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.FIELD;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.LOCAL;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.METHOD;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.PARAMETER;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.PROPERTY;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.TYPE;

/**
 * Placeholder types for names that did not resolve. They are not resolved (isResolved() is
 * false) and carry the error to report, see UnresolvedErrorCalculator.
 */
public final class UnresolvedTypeInfoFactory {
    private static final StandardAnnotationTypeInfo ANNOTATION = StandardAnnotationTypeInfo.create("unresolved", false,
            ModifierRuleGroup.allowedOn("unresolved", TYPE, METHOD, FIELD, PROPERTY, PARAMETER, LOCAL));

    private UnresolvedTypeInfoFactory() {
    }

    /** An unresolved type with no name, for expressions whose type is not known (yet). */
    public static TypeInfo get() {
        return create("unresolved", I18nSupport.getLabel("invalid.unresolved.type", "unresolved"));
    }

    /** The unresolved type of name, reporting error where it is used. */
    public static TypeInfo create(String name, String error) {
        UnresolvedBuilder builder = new UnresolvedBuilder();
        builder.error = error;
        return builder.setApexBytecodeName(name)
                .setResolved(false)
                .setBasicType(BasicType.UNRESOLVED)
                .setUnitType(UnitType.UNRESOLVED)
                .buildResolved();
    }

    /** The type of an annotation whose name is not known. */
    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return ANNOTATION;
    }

    static final class Unresolved extends AbstractTypeInfo implements StandardTypeInfo {
        final String error;

        private Unresolved(UnresolvedBuilder builder) {
            super(builder);
            this.error = builder.error;
        }

        @Override
        public <T> T accept(TypeInfoVisitor<T> visitor) {
            return visitor.visit(this);
        }
    }

    private static class UnresolvedBuilder extends AbstractTypeInfo.Builder<UnresolvedBuilder, Unresolved> {
        private String error;

        @Override
        public Unresolved build() {
            return new Unresolved(this);
        }
    }
}
