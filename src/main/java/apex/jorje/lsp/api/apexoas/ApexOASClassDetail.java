/*
 * Data holder that describes an Apex class for OAS context: its name, interfaces, extended class,
 * annotations, definition and access modifiers, inner class symbols and comment.
 */
package apex.jorje.lsp.api.apexoas;

import java.util.List;

import org.eclipse.lsp4j.DocumentSymbol;

public class ApexOASClassDetail {
    public String name;
    public List<ApexOASInterface> interfaces;
    /**
     * This has the same type as the enclosing class, so a chain of superclasses nests one detail
     * inside the next.
     */
    public ApexOASClassDetail extendedClass;
    public List<ApexAnnotationDetail> annotations;
    public List<String> definitionModifiers;
    public List<String> accessModifiers;
    public List<DocumentSymbol> innerClasses;
    public String comment;

    public ApexOASClassDetail () { }

    /**
     * The lists are stored as given, without copying.
     */
    public ApexOASClassDetail(String name, List<ApexOASInterface> interfaces,
            ApexOASClassDetail extendedClass, List<ApexAnnotationDetail> annotations,
            List<String> definitionModifiers, List<String> accessModifiers,
                              List<DocumentSymbol> innerClasses, String comment) {
        this.name = name;
        this.interfaces = interfaces;
        this.extendedClass = extendedClass;
        this.annotations = annotations;
        this.definitionModifiers = definitionModifiers;
        this.accessModifiers = accessModifiers;
        this.innerClasses = innerClasses;
        this.comment = comment;
    }
}
