/*
 * Builds the node of an enum. Each non-null value name becomes a global static field typed as the
 * enum itself. There is no call to addMembers, so an enum here has no methods, properties or
 * initializers from source. After the fields resolve, four implicit methods are registered in the
 * enum's method table. Traversal follows the same visit and visitEnd pattern as classes.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * An enum declared in source; each value is a global static field of the enum's type.
 */
public class UserEnum extends Compilation {
    public UserEnum(SourceFile source, AstNode definingNode, CompilationUnit.EnumDeclUnit unit) {
        super(StandardTypeInfoImpl.builder()
                .setViaSource(source, AstNodes.getDefiningType(definingNode), unit)
                .build(), unit.body.name);
        // Values become fields in source order, each sharing the GLOBAL_STATIC modifier group.
        for (Identifier value : AstNodes.filterNotNull(unit.body.members)) {
            addField(Field.create(this, value, getDefiningType(), ModifierGroups.GLOBAL_STATIC));
        }
    }

    /**
     * Besides its values, an enum has values() and valueOf(String), and each value name() and
     * ordinal().
     */
    @Override
    public void resolveMembers(SymbolResolver symbols, Errors errors) {
        // The values are resolved as fields first; the implicit methods are then added straight
        // into the type's method table, not as nodes.
        super.resolveMembers(symbols, errors);
        TypeInfo type = getDefiningType();
        // Both groups are located at the enum's name, since these methods have no source of their
        // own.
        ModifierGroup statics = ModifierGroup.builder().setLoc(getLoc())
                .addModifiers(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.STATIC).build();
        ModifierGroup instance = ModifierGroup.builder().setLoc(getLoc()).addModifiers(ModifierTypeInfos.PUBLIC).build();
        // The return type is a List of the enum type, e.g. an enum Season gets values() returning
        // List<Season>.
        implicit("values", statics, GenericTypeInfoFactory.create(TypeInfos.LIST, ImmutableList.of(type)), ImmutableList.of());
        // valueOf takes one String parameter called name and returns the enum type.
        implicit("valueOf", statics, type, ImmutableList.of(Parameter.builder()
                .setDefiningType(type).setName("name").setType(TypeInfos.STRING).build()));
        // name() and ordinal() are public instance methods, returning String and Integer.
        implicit("name", instance, TypeInfos.STRING, ImmutableList.of());
        implicit("ordinal", instance, TypeInfos.INTEGER, ImmutableList.of());
    }

    /**
     * Each implicit method is built with the enum as defining type and marked Generated.IMPLICIT;
     * the given parameters are handed to copyParameters.
     */
    private void implicit(String name, ModifierGroup modifiers, TypeInfo returnType, List<Parameter> parameters) {
        getDefiningType().methods().addNoDuplicatesAllowed(StandardMethodInfo.builder()
                .setDefiningType(getDefiningType())
                .setName(name)
                .setModifiers(modifiers)
                .copyParameters(parameters)
                .setReturnType(returnType)
                .setGenerated(Generated.IMPLICIT)
                .build());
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
