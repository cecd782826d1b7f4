/*
 * Holds ANNOTATION_TYPES, the built-in annotation types keyed by Apex name, built once by byName
 * when the class loads.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableSortedMap;

import java.util.Map;

/**
 * Lookup tables of the built-in types by name (case-insensitive).
 */
public final class TypeInfoTables {
    /**
     * Nineteen entries; any casing of a stored name finds the same entry because the map's
     * comparator ignores case.
     */
    public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES = byName(
            AnnotationTypeInfos.AURA_ENABLED, AnnotationTypeInfos.DEPRECATED, AnnotationTypeInfos.FUTURE,
            AnnotationTypeInfos.HTTP_DELETE, AnnotationTypeInfos.HTTP_GET, AnnotationTypeInfos.HTTP_PATCH,
            AnnotationTypeInfos.HTTP_POST, AnnotationTypeInfos.HTTP_PUT, AnnotationTypeInfos.INVOCABLE_METHOD,
            AnnotationTypeInfos.INVOCABLE_VARIABLE, AnnotationTypeInfos.IS_TEST, AnnotationTypeInfos.JSON_ACCESS,
            AnnotationTypeInfos.NAMESPACE_ACCESSIBLE, AnnotationTypeInfos.READ_ONLY, AnnotationTypeInfos.REMOTE_ACTION,
            AnnotationTypeInfos.REST_RESOURCE, AnnotationTypeInfos.SUPPRESS_WARNINGS, AnnotationTypeInfos.TEST_SETUP,
            AnnotationTypeInfos.TEST_VISIBLE);

    private TypeInfoTables() {
    }

    @SafeVarargs
    private static <T extends TypeInfo> Map<String, T> byName(T... types) {
        // Unlike TypeInfos.byName, Guava's ImmutableSortedMap builder rejects two names that are
        // equal ignoring case when build() runs, so a duplicate fails class loading instead of one
        // entry replacing another.
        ImmutableSortedMap.Builder<String, T> builder = new ImmutableSortedMap.Builder<>(String.CASE_INSENSITIVE_ORDER);
        for (T type : types) {
            builder.put(type.getApexName(), type);
        }
        return builder.build();
    }
}
