/*
 * Builds the semantic node for an interface declaration. The constructor derives type information
 * from the source, the unit and the defining type of the enclosing node, and names the node after
 * the declared body. It then adds the declared members with no implicit method name. Traversal
 * walks the members only when the visitor accepts the node.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;

/**
 * A interface declared in source, top level or inner (then definingNode is the enclosing type).
 */
public class UserInterface extends Compilation {
    public UserInterface(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit.InterfaceDeclUnit unit) {
        super(StandardTypeInfoImpl.builder()
                .setViaSource(source, AstNodes.getDefiningType(definingNode), unit)
                .build(), unit.body.name);
        // Passes null where a trigger passes "execute", so no implicit method name is given to
        // these members.
        addMembers(errors, source, unit.body.members, null);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            traverseMembers(visitor, scope);
        }
        // visitEnd runs even when visit returned false, so every visit call is matched by an end.
        visitor.visitEnd(this, scope);
    }
}
