/*
 * Holds shared constants for the server: the names of the index database files, a version number,
 * the launcher port parameter name, the folder and file names under .sfdx/tools, and the typings
 * output folders. One flag is a mutable static, so it can change at run time.
 */
package apex.jorje.lsp;

public final class Configuration {
    /**
     * Filenames of the index for user defined types
     * and of the index for built-in system types.
     */
    public static final String INDEX_FILENAME = "apex.db";
    public static final String SYSTEM_DB_FILENAME = "apex-system.db";

    public static final Integer VERSION = 254;

    public static final String LAUNCHER_PORT_PARAM = "apex-lsp.port";

    /**
     * File location: .sfdx/tools/*
     */
    public static final String SFDX_STORAGE_LOCATION = ".sfdx";
    public static final String TOOLS_STORAGE_LOCATION = "tools";

    /**
     * Folder names for the standard library and for installed packages.
     */
    public static final String STANDARD_APEX_LIBRARY = "StandardApexLibrary";
    public static final String INSTALLED_PACKAGES = "installed-packages";

    /**
     * Names of the project and installed-package JSON files.
     */
    public static final String SFDX_PROJECT_FILE = "sfdx-project.json";
    public static final String INSTALLED_PACKAGE_FILE = "installed-package.json";

    /**
     * Folder names for SObject data and for generated custom and standard faux classes.
     */
    public static final String SOBJECTS_DIR = "sobjects";
    public static final String CUSTOM_FAUX_CLASSES_DIR = "customObjects";
    public static final String STANDARD_FAUX_CLASSES_DIR = "standardObjects";
    public static final String SOBJECT_CUSTOM_SEPARATOR = "__";

    /**
     * The typings folder and its subfolders for LWC, Apex and SObject typings.
     */
    public static final String TYPINGS_STORAGE_LOCATION = "typings";
    public static final String TYPINGS_FOR_LWC_STORAGE_LOCATION = "lwc";
    public static final String TYPINGS_FOR_APEX_STORAGE_LOCATION = "apex";
    public static final String TYPINGS_FOR_SOBJECT_STORAGE_LOCATION = "sobjects";

    /**
     * Whether to initialize with the system database.
     */
    public static boolean INITIALIZE_WITH_SYSTEM_DB = true;
}
