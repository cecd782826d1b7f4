package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifiers;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;

/**
 * A block of anonymous Apex: its statements form the body of one implicit method, "execute";
 * the methods, fields and types it declares are members of the anonymous type.
 */
public class AnonymousClass extends Compilation {
    public AnonymousClass(Errors errors, SourceFile source, CompilationUnit.AnonymousBlockUnit unit) {
        super(StandardTypeInfoImpl.builder().setViaSource(source, unit).build(),
                Identifiers.newIdentifier(unit.loc, source.getKnownName()));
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
