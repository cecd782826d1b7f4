/*
 * The contract every type description meets: names for Apex source and bytecode, basic and unit
 * kind, namespace, member and parent tables, type arguments and enclosing type. accept hands the
 * type to a TypeInfoVisitor, which is how TypeInfoType tells the kinds apart without instanceof.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.List;
import java.util.function.Function;

/**
 * A type: its names, kind, modifiers and member tables. Compare types with
 * TypeInfoEquivalence (or getEquivalenceWrapper), not equals.
 */
public interface TypeInfo {
    /**
     * A ready-made mapping from a type to its Apex name, usable to turn lists of types into lists
     * of names.
     */
    Function<TypeInfo, String> TO_APEX_NAME = TypeInfo::getApexName;

    String getApexName();

    String getBytecodeName();

    String getBytecodeMethodName();

    String getTypeSignature();

    BasicType getBasicType();

    Namespace getNamespace();

    UnitType getUnitType();

    MethodTable methods();

    MethodTable virtualMethods();

    FieldTable fields();

    ParentTable parents();

    ModifierGroup getModifiers();

    List<TypeInfo> getTypeArguments();

    TypeInfo getEnclosingType();

    Equivalence.Wrapper<TypeInfo> getEquivalenceWrapper();

    boolean isResolved();

    CodeUnitDetails getCodeUnitDetails();

    <T> T accept(TypeInfoVisitor<T> visitor);
}
