/*
 * Declares each standard annotation as a constant built in two steps. group makes a
 * ModifierRuleGroup that names the annotation with a leading @ and lists the declaration kinds it
 * may sit on. annotation then wraps that group with the annotation's properties into a
 * StandardAnnotationTypeInfo. Each property is optional, required, or given a fixed default,
 * depending on which AnnotationProperty factory built it. The constants are static finals, so they
 * are built once, in declaration order, when the class initializes.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind;
import apex.jorje.semantic.ast.modifier.rule.ModifierRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;

import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.FIELD;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.METHOD;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.PROPERTY;
import static apex.jorje.semantic.ast.modifier.rule.AnnotationContext.Kind.TYPE;

/**
 * The annotations Apex code may use. TypeInfoTables.ANNOTATION_TYPES finds them by name.
 */
public final class AnnotationTypeInfos {
    /**
     * AuraEnabled fits methods, fields and properties; both of its Boolean properties are optional
     * with no default, so hasDefaultValue is false for each.
     */
    public static final StandardAnnotationTypeInfo AURA_ENABLED = annotation("AuraEnabled",
            group("AuraEnabled", METHOD, FIELD, PROPERTY),
            AnnotationProperty.optional("cacheable", TypeInfos.BOOLEAN),
            AnnotationProperty.optional("continuation", TypeInfos.BOOLEAN));
    public static final StandardAnnotationTypeInfo DEPRECATED =
            annotation("Deprecated", group("Deprecated", TYPE, METHOD, FIELD, PROPERTY));
    public static final StandardAnnotationTypeInfo FUTURE = annotation("Future", group("Future", METHOD),
            AnnotationProperty.optional("callout", TypeInfos.BOOLEAN));
    public static final StandardAnnotationTypeInfo HTTP_DELETE = annotation("HttpDelete", group("HttpDelete", METHOD));
    public static final StandardAnnotationTypeInfo HTTP_GET = annotation("HttpGet", group("HttpGet", METHOD));
    public static final StandardAnnotationTypeInfo HTTP_PATCH = annotation("HttpPatch", group("HttpPatch", METHOD));
    public static final StandardAnnotationTypeInfo HTTP_POST = annotation("HttpPost", group("HttpPost", METHOD));
    public static final StandardAnnotationTypeInfo HTTP_PUT = annotation("HttpPut", group("HttpPut", METHOD));
    /**
     * Only callout has a default here: withDefault stores a DefaultValue that returns false for
     * every API version. The five String properties stay optional with none.
     */
    public static final StandardAnnotationTypeInfo INVOCABLE_METHOD = annotation("InvocableMethod",
            group("InvocableMethod", METHOD),
            AnnotationProperty.optional("label", TypeInfos.STRING),
            AnnotationProperty.optional("description", TypeInfos.STRING),
            AnnotationProperty.optional("category", TypeInfos.STRING),
            AnnotationProperty.optional("configurationEditor", TypeInfos.STRING),
            AnnotationProperty.optional("iconName", TypeInfos.STRING),
            AnnotationProperty.withDefault("callout", TypeInfos.BOOLEAN, false));
    /**
     * The property named required is itself optional (isRequired is false); its default of false
     * comes from withDefault.
     */
    public static final StandardAnnotationTypeInfo INVOCABLE_VARIABLE = annotation("InvocableVariable",
            group("InvocableVariable", FIELD, PROPERTY),
            AnnotationProperty.optional("label", TypeInfos.STRING),
            AnnotationProperty.optional("description", TypeInfos.STRING),
            AnnotationProperty.withDefault("required", TypeInfos.BOOLEAN, false));
    public static final StandardAnnotationTypeInfo IS_TEST = annotation("IsTest", group("IsTest", TYPE, METHOD),
            AnnotationProperty.optional("SeeAllData", TypeInfos.BOOLEAN),
            AnnotationProperty.optional("OnInstall", TypeInfos.BOOLEAN),
            AnnotationProperty.optional("IsParallel", TypeInfos.BOOLEAN));
    public static final StandardAnnotationTypeInfo JSON_ACCESS = annotation("JsonAccess", group("JsonAccess", TYPE),
            AnnotationProperty.optional("serializable", TypeInfos.STRING),
            AnnotationProperty.optional("deserializable", TypeInfos.STRING));
    public static final StandardAnnotationTypeInfo NAMESPACE_ACCESSIBLE =
            annotation("NamespaceAccessible", group("NamespaceAccessible", TYPE, METHOD, FIELD, PROPERTY));
    public static final StandardAnnotationTypeInfo READ_ONLY = annotation("ReadOnly", group("ReadOnly", METHOD),
            AnnotationProperty.optional("useReplica", TypeInfos.STRING));
    /**
     * RemoteAction is the only annotation in this class whose group carries an extra context rule
     * beyond the kinds it is allowed on.
     */
    public static final StandardAnnotationTypeInfo REMOTE_ACTION = annotation("RemoteAction",
            group("RemoteAction", METHOD).withRules(RemoteActionContextRule.get()));
    /**
     * urlMapping is the only property in this class built with AnnotationProperty.required, so it
     * is the only one whose isRequired is true.
     */
    public static final StandardAnnotationTypeInfo REST_RESOURCE = annotation("RestResource",
            group("RestResource", TYPE),
            AnnotationProperty.required("urlMapping", TypeInfos.STRING));
    public static final StandardAnnotationTypeInfo SUPPRESS_WARNINGS = annotation("SuppressWarnings",
            group("SuppressWarnings", TYPE, METHOD, FIELD, PROPERTY),
            AnnotationProperty.optional("value", TypeInfos.STRING));
    public static final StandardAnnotationTypeInfo TEST_SETUP = annotation("TestSetup", group("TestSetup", METHOD));
    public static final StandardAnnotationTypeInfo TEST_VISIBLE =
            annotation("TestVisible", group("TestVisible", TYPE, METHOD, FIELD, PROPERTY));

    private AnnotationTypeInfos() {
    }

    private static ModifierRuleGroup group(String name, Kind first, Kind... rest) {
        return ModifierRuleGroup.allowedOn("@" + name, first, rest);
    }

    /**
     * Passes the properties straight through with a constant true flag. An annotation declared
     * with no properties, such as Deprecated or HttpGet, gets an empty array.
     */
    private static StandardAnnotationTypeInfo annotation(String name, ModifierRuleGroup group,
            AnnotationProperty... properties) {
        return StandardAnnotationTypeInfo.create(name, true, group, properties);
    }
}
