/*
 * Defines shared Namespace constants for standard library names and builds Namespace values,
 * either from a global and module pair or by splitting one string on its first "__". Both create
 * overloads return the EMPTY constant in place of any value that Namespace.isEmptyOrNull accepts.
 * parse also interns its result, so equal parsed namespaces share one instance.
 */
package apex.jorje.semantic.compiler;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

public class Namespaces {
    public static final Namespace EMPTY = create("", "");

    // Apex standard library namespaces
    public static final Namespace SYSTEM = create("System", "");
    public static final Namespace SCHEMA = create("Schema", "");
    public static final Namespace VF_COMPONENT = create("Component", "");
    public static final Namespace VF = create("c", "");
    public static final Namespace APEX_PAGES = create("ApexPages", "");
    public static final Namespace APEX = create("Apex", "");
    public static final Namespace DATABASE = create("Database", "");
    public static final Namespace FLOW = create("Flow", "");
    public static final Namespace CONNECT_API = create("ConnectApi", "");
    public static final Namespace CUSTOM_METADATA = create("CustomMetadata", "");
    public static final Namespace MESSAGING = create("Messaging", "");

    /**
     * Interns the namespaces produced by {@link #parse(String)}
     */
    private static final Interner<Namespace> NAMESPACES = Interners.newWeakInterner();

    public static Namespace parse(String fullNamespace) {
        // Only the first "__" splits. For example, "a__b__c" gives global "a" and module "b__c",
        // and a string with no "__" goes to create(String) with no module part.
        int index = fullNamespace.indexOf("__");
        Namespace namespace;
        if (index > -1) {
            namespace = create(fullNamespace.substring(0, index),
                fullNamespace.substring(index + 2, fullNamespace.length()));
        } else {
            namespace = create(fullNamespace);
        }
        return NAMESPACES.intern(namespace);
    }

    public static Namespace create(String global) {
        return create(global, "");
    }
    public static Namespace create(String global, String module) {
        Namespace namespace = new Namespace(global, module);
        if (Namespace.isEmptyOrNull(namespace)) {
            return EMPTY;
        }
        return namespace;
    }
}
