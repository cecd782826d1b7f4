package apex.jorje.semantic.ast.visitor;

/**
 * The visitor to extend when only a few node kinds matter: all other nodes keep the defaults of
 * AstVisitor (visit returns defaultVisit(), visitEnd does nothing).
 */
public class DefaultAstVisitor<T extends Scope> extends AstVisitor<T> {
}
