/*
 * Request data for one class in an Apex OAS eligibility check. It carries the class resource URI,
 * flags that ask for all methods or all properties, and optionally a position or explicit lists of
 * method and property names. Fields are public and also have getters and setters.
 */
package apex.jorje.lsp.api.apexoas;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.eclipse.lsp4j.Position;

public class ApexClassOASEligibleRequest {

  public String getResourceUri() {
    return resourceUri;
  }

  public void setResourceUri(String resourceUri) {
    this.resourceUri = resourceUri;
  }

  public Boolean getIncludeAllMethods() {
    return includeAllMethods;
  }

  public void setIncludeAllMethods(Boolean includeAllMethods) {
    this.includeAllMethods = includeAllMethods;
  }

  public Boolean getIncludeAllProperties() {
    return includeAllProperties;
  }

  public void setIncludeAllProperties(Boolean includeAllProperties) {
    this.includeAllProperties = includeAllProperties;
  }

  @Nullable
  public Position getPosition() {
    return position;
  }

  public void setPosition(@Nullable Position position) {
    this.position = position;
  }

  /**
   * The lists are stored as given rather than copied, so later changes the caller makes to them
   * show through here.
   */
  public ApexClassOASEligibleRequest(String resourceUri, Boolean includeAllMethods,
      Boolean includeAllProperties, @Nullable Position position,
      @Nullable ArrayList<String> methodNames, @Nullable ArrayList<String> propertyNames) {
    this.resourceUri = resourceUri;
    this.includeAllMethods = includeAllMethods;
    this.includeAllProperties = includeAllProperties;
    this.position = position;
    this.methodNames = methodNames;
    this.propertyNames = propertyNames;
  }

  /**
   * Leaves every field null, which suits JSON deserialization into public fields.
   */
  public ApexClassOASEligibleRequest() {
  }

  public String resourceUri;
  public Boolean includeAllMethods;
  public Boolean includeAllProperties;
  /**
   * Both position and the name lists may be null, so readers must check them before use.
   */
  @Nullable
  public Position position;
  @Nullable
  public ArrayList<String> methodNames;
  @Nullable
  public ArrayList<String> propertyNames;

  @Nullable
  public ArrayList<String> getMethodNames() { return methodNames; }

  public void setMethodNames(@Nullable ArrayList<String> methodNames) {
    this.methodNames = methodNames;
  }

  @Nullable
  public ArrayList<String> getPropertyNames() { return propertyNames; }

  public void setPropertyNames(@Nullable ArrayList<String> propertyNames) {
    this.propertyNames = propertyNames;
  }
}
