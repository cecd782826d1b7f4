/*
 * Turns the client's OAS settings from the server setup into predicates used for filtering. Each
 * configured list becomes one case-insensitive regex alternation tested with find, so a match
 * anywhere in the input counts. An absent or empty list accepts everything. Two fixed patterns
 * flag static modifiers and the method names to skip, and two method predicates return true for
 * methods to keep.
 */
package apex.jorje.lsp.impl.apexoas;

import apex.jorje.lsp.api.db.interfaces.IApexMethod;
import apex.jorje.lsp.impl.workspace.ServerSetup;

import com.google.inject.Provider;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class ApexOASClientConfig {
  // Predicates used internally for filtering, built once from the client settings
  // held by the server setup.
  public Predicate<String> excludeMethodName;
  public Predicate<String> isStatic;
  public Predicate<IApexMethod> excludeConstructor;
  public Predicate<IApexMethod> excludeInternalMethods;
  public Predicate<String> apexOASClassDefinitionModifiers;
  public Predicate<String> apexOASClassAccessModifiers;
  public Predicate<String> apexOASMethodAccessModifiers;
  public Predicate<String> apexOASMethodDefinitionModifiers;
  public Predicate<String> apexOASClassRestAnnotations;
  public Predicate<String> apexOASMethodRestAnnotations;
  public Predicate<String> apexOASMethodAnnotations;
  public Predicate<String> apexOASPropAccessModifiers;
  public Predicate<String> apexOASPropDefinitionModifiers;

  public Predicate<String> generalClassAccessModifiers;
  public Predicate<String> generalMethodAccessModifiers;
  public Predicate<String> generalPropAccessModifiers;

  private final Provider<ServerSetup> serverSetupProvider;

  @Inject
  public ApexOASClientConfig(Provider<ServerSetup> serverSetupProvider) {
    this.serverSetupProvider = serverSetupProvider;
    this.buildFromClientConfigOptions();
  }

  private void buildFromClientConfigOptions() {
    // Note: Never return null within this method for a predicate
    ServerSetup serverSetup = this.serverSetupProvider.get();
    this.apexOASClassDefinitionModifiers =
        orPattern(serverSetup.getApexOASClassDefinitionModifiers());
    this.apexOASClassAccessModifiers = orPattern(serverSetup.getApexOASClassAccessModifiers());
    this.apexOASMethodAccessModifiers = orPattern(serverSetup.getApexOASMethodAccessModifiers());
    this.apexOASMethodDefinitionModifiers =
        orPattern(serverSetup.getApexOASMethodDefinitionModifiers());
    this.apexOASClassRestAnnotations = orPattern(serverSetup.getApexOASClassRestAnnotations());
    this.apexOASMethodRestAnnotations = orPattern(serverSetup.getApexOASMethodRestAnnotations());
    this.apexOASMethodAnnotations = orPattern(serverSetup.getApexOASMethodAnnotations());
    this.apexOASPropAccessModifiers = orPattern(serverSetup.getApexOASPropAccessModifiers());
    this.apexOASPropDefinitionModifiers =
        orPattern(serverSetup.getApexOASPropDefinitionModifiers());
    this.generalClassAccessModifiers = orPattern(serverSetup.getGeneralClassAccessModifiers());

    this.generalMethodAccessModifiers = orPattern(serverSetup.getGeneralMethodAccessModifiers());

    this.generalPropAccessModifiers = orPattern(serverSetup.getGeneralPropAccessModifiers());

    // Matching uses find, so any name containing <init> or clone in any case is flagged; "clone"
    // and "deepClone" both test true.
    this.excludeMethodName = Pattern.compile("<init>|clone", Pattern.CASE_INSENSITIVE).asPredicate();
    // True for any modifiers string containing static, for example "public static".
    this.isStatic = Pattern.compile("static", Pattern.CASE_INSENSITIVE).asPredicate();
    // Inverted so it can feed a stream filter directly: true keeps the method. It reads
    // excludeMethodName when tested, not when built.
    this.excludeInternalMethods = (m) -> !excludeMethodName.test(m.getMethodName());
    this.excludeConstructor = (m) -> !m.isConstructor();
  }

  private Predicate<String> orPattern(String[] values) {
    // A null or empty array means no restriction, so every input is accepted.
    if (values == null || values.length == 0) {
      return v -> true;
    } else {
      // Values are joined as regex alternatives without quoting: {"global","public"} gives
      // "global|public", which finds a match in "public static".
      return Pattern.compile(String.join("|", values), Pattern.CASE_INSENSITIVE).asPredicate();
    }
  }
}
