/*
 * Declares every modifier keyword as a ModifierTypeInfo constant, each built once when the class
 * initializes, together with the declaration kinds it may be written on. The four access keywords
 * fit types and members, static leaves out TYPE, and the three sharing keywords fit only types.
 * Among the keywords written in source, final is the only one listed for LOCAL and PARAMETER. The
 * last three constants are internal markers whose groups list all six kinds used in this class.
 */
package apex.jorje.semantic.symbol.type;

import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.FIELD;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.LOCAL;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.METHOD;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.PARAMETER;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.PROPERTY;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.TYPE;

/**
 * The modifier keywords, and the internal ones the compiler puts on generated members.
 */
public final class ModifierTypeInfos {
    public static final ModifierTypeInfo PUBLIC = ModifierTypeInfo.create("public", TYPE, METHOD, FIELD, PROPERTY);
    public static final ModifierTypeInfo PRIVATE = ModifierTypeInfo.create("private", TYPE, METHOD, FIELD, PROPERTY);
    public static final ModifierTypeInfo PROTECTED = ModifierTypeInfo.create("protected", TYPE, METHOD, FIELD, PROPERTY);
    public static final ModifierTypeInfo GLOBAL = ModifierTypeInfo.create("global", TYPE, METHOD, FIELD, PROPERTY);
    /**
     * static lists methods, fields and properties but not TYPE, so its group does not include type
     * declarations.
     */
    public static final ModifierTypeInfo STATIC = ModifierTypeInfo.create("static", METHOD, FIELD, PROPERTY);
    public static final ModifierTypeInfo FINAL = ModifierTypeInfo.create("final", FIELD, PROPERTY, LOCAL, PARAMETER);
    public static final ModifierTypeInfo ABSTRACT = ModifierTypeInfo.create("abstract", TYPE, METHOD);
    public static final ModifierTypeInfo VIRTUAL = ModifierTypeInfo.create("virtual", TYPE, METHOD);
    public static final ModifierTypeInfo OVERRIDE = ModifierTypeInfo.create("override", METHOD);
    public static final ModifierTypeInfo TRANSIENT = ModifierTypeInfo.create("transient", FIELD, PROPERTY);
    public static final ModifierTypeInfo TEST_METHOD = ModifierTypeInfo.create("testMethod", METHOD);
    public static final ModifierTypeInfo WEB_SERVICE = ModifierTypeInfo.create("webService", METHOD, FIELD, PROPERTY);
    /**
     * The sharing keywords contain a space, and the whole phrase, e.g. "with sharing", is used as
     * both the type name and the rule-group name.
     */
    public static final ModifierTypeInfo WITH_SHARING = ModifierTypeInfo.create("with sharing", TYPE);
    public static final ModifierTypeInfo WITHOUT_SHARING = ModifierTypeInfo.create("without sharing", TYPE);
    public static final ModifierTypeInfo INHERITED_SHARING = ModifierTypeInfo.create("inherited sharing", TYPE);

    // internal: put on generated members only
    public static final ModifierTypeInfo BRIDGE =
            ModifierTypeInfo.create("bridge", METHOD, TYPE, FIELD, PROPERTY, PARAMETER, LOCAL);
    /**
     * Like BRIDGE, these list METHOD, TYPE, FIELD, PROPERTY, PARAMETER and LOCAL, so their groups
     * cover every kind named in this class.
     */
    public static final ModifierTypeInfo STATEMENT_EXECUTED =
            ModifierTypeInfo.create("statementExecuted", METHOD, TYPE, FIELD, PROPERTY, PARAMETER, LOCAL);
    public static final ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED =
            ModifierTypeInfo.create("explicitStatementExecuted", METHOD, TYPE, FIELD, PROPERTY, PARAMETER, LOCAL);

    private ModifierTypeInfos() {
    }
}
