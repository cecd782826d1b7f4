/*
 * Builds the semantic node for a trigger declaration, named after the trigger. Its type
 * information comes from the source and the trigger unit alone, with no enclosing type. Its
 * members are added under the implicit method name "execute". Traversal walks the members only
 * when the visitor accepts the node, and always ends the visit.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;

/**
 * A trigger: its statements form the body of one implicit method, "execute".
 */
public class UserTrigger extends Compilation {
    public UserTrigger(Errors errors, SourceFile source, CompilationUnit.TriggerDeclUnit unit) {
        super(StandardTypeInfoImpl.builder().setViaSource(source, unit).build(), unit.name);
        addMembers(errors, source, unit.members, "execute");
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            traverseMembers(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
