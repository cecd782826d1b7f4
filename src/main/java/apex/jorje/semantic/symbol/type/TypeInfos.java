/*
 * Defines the built-in types as constants, each made by scalar, standard or
 * GenericTypeInfoFactory.createRoot together with an initializer from methods that turns its spec
 * strings into a method table. That initializer, given the owning type, parses each spec with
 * method, which splits the parameter list with splitTypes and turns each type name into a TypeInfo
 * with resolve. resolve first tries the owner's type arguments and then BY_NAME through get, so a
 * spec can only name types listed in BY_NAME or the owner's own parameters. BY_NAME also backs the
 * public all() and get().
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The built-in types, each with a short list of its common methods. A method is written as
 * "[static |virtual ]ReturnType name(Type, Type)" (no spaces in the return type), or "new(Type)" for
 * a constructor; its types are
 * read by name when the type's methods are first asked for.
 */
public final class TypeInfos {
    /**
     * void is in BY_NAME, so the return type in a spec such as "void clear()" resolves through
     * get.
     */
    public static final ScalarTypeInfo VOID = scalar("void", BasicType.VOID);
    /**
     * NULL is left out of BY_NAME, so get("null") returns null and no spec can name it.
     */
    public static final ScalarTypeInfo NULL = scalar("null", BasicType.NULL);
    /**
     * The virtual prefix gives these three methods GLOBAL and VIRTUAL modifiers; see method.
     */
    public static final ScalarTypeInfo OBJECT = scalar("Object", BasicType.OBJECT,
            "virtual Boolean equals(Object)", "virtual Integer hashCode()", "virtual String toString()");
    /**
     * A parameter such as List<Object> becomes a generic instance of LIST through resolve, and
     * "List<String> split(String)" returns a LIST over STRING built the same way.
     */
    public static final ScalarTypeInfo STRING = scalar("String", BasicType.STRING,
            "Integer length()", "Boolean contains(String)", "Boolean startsWith(String)", "Boolean endsWith(String)",
            "Boolean equalsIgnoreCase(String)", "Integer indexOf(String)", "String substring(Integer)",
            "String substring(Integer, Integer)", "String toLowerCase()", "String toUpperCase()", "String trim()",
            "String replace(String, String)", "List<String> split(String)", "static Boolean isBlank(String)",
            "static Boolean isNotBlank(String)", "static Boolean isEmpty(String)", "static String valueOf(Object)",
            "static String join(List<Object>, String)", "static String format(String, List<Object>)");
    public static final ScalarTypeInfo ID = scalar("Id", BasicType.ID, "static Id valueOf(String)");
    public static final ScalarTypeInfo BOOLEAN = scalar("Boolean", BasicType.BOOLEAN, "static Boolean valueOf(Object)");
    public static final ScalarTypeInfo INTEGER = scalar("Integer", BasicType.INTEGER,
            "static Integer valueOf(Object)", "String format()");
    public static final ScalarTypeInfo LONG = scalar("Long", BasicType.LONG,
            "static Long valueOf(String)", "Integer intValue()", "String format()");
    public static final ScalarTypeInfo DOUBLE = scalar("Double", BasicType.DOUBLE,
            "static Double valueOf(Object)", "Integer intValue()", "Long longValue()", "String format()");
    public static final ScalarTypeInfo DECIMAL = scalar("Decimal", BasicType.DECIMAL,
            "static Decimal valueOf(String)", "Decimal setScale(Integer)", "Integer scale()", "Decimal abs()",
            "Integer intValue()", "Long longValue()", "Double doubleValue()", "String format()");
    public static final ScalarTypeInfo DATE = scalar("Date", BasicType.DATE,
            "static Date today()", "static Date newInstance(Integer, Integer, Integer)", "static Date valueOf(String)",
            "Date addDays(Integer)", "Date addMonths(Integer)", "Date addYears(Integer)", "Integer day()",
            "Integer month()", "Integer year()", "Integer daysBetween(Date)", "String format()");
    public static final ScalarTypeInfo DATETIME = scalar("Datetime", BasicType.DATE_TIME,
            "static Datetime now()", "static Datetime newInstance(Long)", "Date date()", "Datetime addDays(Integer)",
            "Datetime addHours(Integer)", "Long getTime()", "String format()");
    public static final ScalarTypeInfo TIME = scalar("Time", BasicType.TIME,
            "static Time newInstance(Integer, Integer, Integer, Integer)", "Integer hour()", "Integer minute()",
            "Integer second()");
    public static final ScalarTypeInfo BLOB = scalar("Blob", BasicType.BLOB,
            "static Blob valueOf(String)", "Integer size()", "String toString()");
    /** The base of all SObject types. */
    public static final ScalarTypeInfo SOBJECT = scalar("SObject", BasicType.SOBJECT,
            "Object get(String)", "Object put(String, Object)", "Id getId()", "void addError(String)");

    /**
     * T is LIST's type argument, so resolve maps T in these specs to that argument rather than to
     * a type in BY_NAME; the new(...) specs become constructors named after the owner and
     * returning VOID.
     */
    public static final GenericTypeInfo LIST = GenericTypeInfoFactory.createRoot("List", BasicType.LIST,
            ImmutableList.of("T"), methods(
                    "new()", "new(Integer)", "new(List<T>)", "new(Set<T>)", "void add(T)", "void add(Integer, T)",
                    "void addAll(List<T>)", "T get(Integer)", "void set(Integer, T)", "Integer size()",
                    "Boolean isEmpty()", "Boolean contains(T)", "Integer indexOf(T)", "T remove(Integer)",
                    "void clear()", "void sort()", "List<T> clone()"));
    public static final GenericTypeInfo SET = GenericTypeInfoFactory.createRoot("Set", BasicType.SET,
            ImmutableList.of("T"), methods(
                    "new()", "new(List<T>)", "new(Set<T>)", "Boolean add(T)", "Boolean addAll(List<T>)",
                    "Boolean addAll(Set<T>)", "Boolean contains(T)", "Boolean remove(T)", "Integer size()",
                    "Boolean isEmpty()", "void clear()", "Set<T> clone()"));
    /**
     * K and V resolve to MAP's two type arguments, so Set<K> and List<V> become SET and LIST
     * instantiated over them.
     */
    public static final GenericTypeInfo MAP = GenericTypeInfoFactory.createRoot("Map", BasicType.MAP,
            ImmutableList.of("K", "V"), methods(
                    "new()", "new(Map<K, V>)", "V get(K)", "V put(K, V)", "void putAll(Map<K, V>)",
                    "Boolean containsKey(K)", "V remove(K)", "Set<K> keySet()", "List<V> values()", "Integer size()",
                    "Boolean isEmpty()", "void clear()", "Map<K,V> clone()"));

    /**
     * Exception is the only standard() type here given explicit GLOBAL VIRTUAL modifiers; the
     * other standard() calls pass null.
     */
    public static final StandardTypeInfoImpl EXCEPTION = standard("Exception",
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.VIRTUAL).build(),
            "new()", "new(String)", "new(Exception)", "new(String, Exception)", "String getMessage()",
            "void setMessage(String)", "Exception getCause()", "void initCause(Exception)", "Integer getLineNumber()",
            "String getStackTraceString()", "String getTypeName()");
    public static final StandardTypeInfoImpl SYSTEM = standard("System", null,
            "static void debug(Object)", "static void assert(Boolean)", "static void assert(Boolean, Object)",
            "static void assertEquals(Object, Object)", "static void assertEquals(Object, Object, Object)",
            "static void assertNotEquals(Object, Object)", "static Datetime now()", "static Date today()",
            "static Long currentTimeMillis()");
    public static final StandardTypeInfoImpl DATABASE = standard("Database", null,
            "static List<SObject> query(String)", "static Integer countQuery(String)");
    public static final StandardTypeInfoImpl MATH = standard("Math", null,
            "static Integer abs(Integer)", "static Decimal abs(Decimal)", "static Integer max(Integer, Integer)",
            "static Decimal max(Decimal, Decimal)", "static Integer min(Integer, Integer)",
            "static Decimal min(Decimal, Decimal)", "static Integer mod(Integer, Integer)", "static Double random()",
            "static Long round(Decimal)", "static Decimal floor(Decimal)", "static Decimal ceil(Decimal)",
            "static Double sqrt(Double)");
    /** The type of Foo.class. */
    public static final StandardTypeInfoImpl TYPE = standard("Type", null,
            "String getName()", "Object newInstance()", "static Type forName(String)");

    /** The mode of "insert as user|system ...": AccessLevel.USER_MODE or AccessLevel.SYSTEM_MODE. */
    public static final StandardTypeInfoImpl ACCESS_LEVEL = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("AccessLevel")
            .setNamespace(Namespaces.SYSTEM)
            .setFields(type -> {
                // The field initializer receives the AccessLevel type itself, so each constant is
                // both defined on AccessLevel and typed as AccessLevel.
                FieldTable fields = new StandardFieldTable();
                // Two fields, each GLOBAL_STATIC.
                for (String name : ImmutableList.of("USER_MODE", "SYSTEM_MODE")) {
                    fields.add(StandardFieldInfo.builder().setDefiningType(type).setType(type).setName(name)
                            .setModifiers(ModifierGroups.GLOBAL_STATIC).build());
                }
                return fields;
            })
            .buildResolved();

    /**
     * Case-insensitive, so get("string") and get("STRING") both return STRING; every type name in
     * a spec is looked up here.
     */
    private static final Map<String, TypeInfo> BY_NAME = byName(VOID, OBJECT, STRING, ID, BOOLEAN, INTEGER, LONG,
            DOUBLE, DECIMAL, DATE, DATETIME, TIME, BLOB, SOBJECT, LIST, SET, MAP, EXCEPTION, SYSTEM, DATABASE, MATH, TYPE,
            ACCESS_LEVEL);

    private TypeInfos() {
    }

    /** The built-in types that code can name. */
    public static Collection<TypeInfo> all() {
        // A read-only view over BY_NAME's values, in case-insensitive name order; NULL is not
        // among them.
        return Collections.unmodifiableCollection(BY_NAME.values());
    }

    /** The built-in type of that name (any case), or null. */
    public static TypeInfo get(String name) {
        return BY_NAME.get(name);
    }

    /**
     * Every scalar is placed in Namespaces.SYSTEM, with methods built from its specs.
     */
    private static ScalarTypeInfo scalar(String name, BasicType basicType, String... methods) {
        return ScalarTypeInfo.builder()
                .setApexBytecodeName(name)
                .setBasicType(basicType)
                .setNamespace(Namespaces.SYSTEM)
                .setMethods(methods(methods))
                .buildResolved();
    }

    /**
     * Same as scalar, but with modifiers from the caller and no basic type set here.
     */
    private static StandardTypeInfoImpl standard(String name, ModifierGroup modifiers, String... methods) {
        return StandardTypeInfoImpl.builder()
                .setApexBytecodeName(name)
                .setNamespace(Namespaces.SYSTEM)
                .setModifiers(modifiers)
                .setMethods(methods(methods))
                .buildResolved();
    }

    /**
     * A later type with the same name ignoring case replaces an earlier one; no duplicate check is
     * made.
     */
    private static Map<String, TypeInfo> byName(TypeInfo... types) {
        Map<String, TypeInfo> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (TypeInfo type : types) {
            map.put(type.getApexName(), type);
        }
        return map;
    }

    /**
     * Returns an initializer rather than a table: the specs are parsed only when it is called with
     * the owning type, which method and resolve need both for T, K and V and for the defining
     * type.
     */
    private static Initializer<MethodTable, TypeInfo> methods(String... specs) {
        return type -> {
            MethodTable table = new StandardMethodTable();
            for (String spec : specs) {
                table.addNoDuplicatesAllowed(method(type, spec));
            }
            // resolve() runs once, after every spec has been added.
            table.resolve();
            return table;
        };
    }

    /**
     * Trace for "static String join(List<Object>, String)": head is [static, String, join], so
     * name is join, modifier is static, return type is String, and the parameters are p0:
     * List<Object> and p1: String.
     */
    private static MethodInfo method(TypeInfo type, String spec) {
        int open = spec.indexOf('(');
        List<String> head = ImmutableList.copyOf(spec.substring(0, open).split(" "));
        String name = head.get(head.size() - 1);
        // A constructor spec is just "new(...)": its name becomes the owner's Apex name and its
        // return type VOID.
        boolean isConstructor = name.equals("new");
        // Only a head of three or more words carries a modifier; "void clear()" has two words, so
        // modifier is empty and only GLOBAL is applied.
        String modifier = head.size() > 2 ? head.get(0) : "";

        List<Parameter> parameters = new ArrayList<>();
        // The parameter text runs from after the first '(' to before the final character, so every
        // spec must end in ')'; "size()" gives an empty string and no parameters.
        for (String parameterType : splitTypes(spec.substring(open + 1, spec.length() - 1))) {
            // Parameters are named by position, p0, p1 and so on, because specs give only their
            // types.
            parameters.add(Parameter.builder()
                    .setDefiningType(type)
                    .setType(resolve(type, TypeNameParser.parseApexName(parameterType)))
                    .setName("p" + parameters.size())
                    .build());
        }
        // Any first word other than static or virtual is ignored and leaves only GLOBAL.
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(modifier.equals("static")
                        ? new ModifierTypeInfo[] {ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC}
                        : modifier.equals("virtual")
                                ? new ModifierTypeInfo[] {ModifierTypeInfos.GLOBAL, ModifierTypeInfos.VIRTUAL}
                                : new ModifierTypeInfo[] {ModifierTypeInfos.GLOBAL})
                .build();
        // For constructors head.size() - 2 would be -1, but the conditional picks VOID before that
        // index is read.
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setName(isConstructor ? type.getApexName() : name)
                .setConstructor(isConstructor)
                .setReturnType(isConstructor ? VOID : resolve(type, TypeNameParser.parseApexName(head.get(head.size() - 2))))
                .copyParameters(parameters)
                .setModifiers(modifiers)
                .build();
    }

    /** Splits "Map<K, V>, Integer" at the top-level commas. */
    private static List<String> splitTypes(String types) {
        // Trace for "Map<K, V>, Integer": the comma inside <> is skipped at depth 1, the next
        // comma cuts "Map<K,V>", and the sentinel comma at the end cuts "Integer".
        List<String> result = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= types.length(); i++) {
            // One position past the end reads as a comma, so the last type is cut without needing
            // a trailing delimiter.
            char c = i < types.length() ? types.charAt(i) : ',';
            depth += c == '<' ? 1 : c == '>' ? -1 : 0;
            if (c == ',' && depth == 0) {
                // Spaces are removed, so "Map<K, V>" reaches TypeNameParser as "Map<K,V>".
                String part = types.substring(start, i).replace(" ", "");
                // Empty parts are skipped, so "" yields an empty list rather than one blank type.
                if (!part.isEmpty()) {
                    result.add(part);
                }
                start = i + 1;
            }
        }
        return result;
    }

    /** A built-in type by its parsed name; a type argument of owner (T, K, V) by its name. */
    private static TypeInfo resolve(TypeInfo owner, TypeNameParser.TypeName name) {
        // The owner's type arguments win over BY_NAME and are matched by exact case, so T in a
        // LIST spec is LIST's own T.
        for (TypeInfo argument : owner.getTypeArguments()) {
            if (argument.getApexName().equals(name.getName())) {
                return argument;
            }
        }
        // get returns null for a name missing from BY_NAME, such as "null".
        TypeInfo type = get(name.getName());
        // A plain name returns the looked-up type as is; only written arguments create a new
        // generic instance.
        if (name.getArguments().isEmpty()) {
            return type;
        }
        // Each argument is resolved recursively with the same owner, so "List<T>" in a SET spec
        // becomes LIST over SET's T.
        List<TypeInfo> arguments = new ArrayList<>();
        for (TypeNameParser.TypeName argument : name.getArguments()) {
            arguments.add(resolve(owner, argument));
        }
        return GenericTypeInfoFactory.create(type, arguments);
    }
}
