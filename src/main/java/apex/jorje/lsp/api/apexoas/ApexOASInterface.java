package apex.jorje.lsp.api.apexoas;

/** An interface that a class implements. */
public class ApexOASInterface {
  public final String name;

  public ApexOASInterface(String name) {
    this.name = name;
  }
}
