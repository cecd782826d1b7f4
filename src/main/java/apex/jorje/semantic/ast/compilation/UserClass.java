/*
 * Builds the node of a class from its parsed declaration. The type info is set from the source and
 * the enclosing type, if any. The members come through addMembers with no body name, so loose
 * blocks become instance initializers. After the declared members are resolved, a class that
 * declared no constructor gets an implicit public one.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * A class declared in source, top level or inner (then definingNode is the enclosing type).
 */
public class UserClass extends Compilation {
    public UserClass(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit.ClassDeclUnit unit) {
        super(StandardTypeInfoImpl.builder()
                .setViaSource(source, AstNodes.getDefiningType(definingNode), unit)
                .build(), unit.body.name);
        addMembers(errors, source, unit.body.members, null);
    }

    /**
     * A class without constructors gets the public no-argument one.
     */
    @Override
    public void resolveMembers(SymbolResolver symbols, Errors errors) {
        super.resolveMembers(symbols, errors);
        // Checked after super.resolveMembers, so any declared constructors are already in the
        // table. The implicit one is named after the class, returns void and sits at the class
        // name's location.
        if (!getDefiningType().methods().hasConstructors()) {
            getDefiningType().methods().addNoDuplicatesAllowed(StandardMethodInfo.builder()
                    .setDefiningType(getDefiningType())
                    .setName(getName())
                    .setModifiers(ModifierGroup.builder().setLoc(getLoc()).addModifiers(ModifierTypeInfos.PUBLIC).build())
                    .setReturnType(TypeInfos.VOID)
                    .setConstructor(true)
                    .setGenerated(Generated.IMPLICIT)
                    .build());
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The members are walked only when visit returns true; visitEnd is called either way.
        if (visitor.visit(this, scope)) {
            traverseMembers(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
