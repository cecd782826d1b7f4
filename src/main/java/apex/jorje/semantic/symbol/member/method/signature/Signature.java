/*
 * Value object used as the key of method tables. equals checks the name ignoring case, then the
 * parameter count, then each parameter pair through TypeInfoEquivalence; hashCode uses only the
 * lowercased name and the count, so equal signatures always hash alike even when their types are
 * equivalent without being identical. Instances come from SignatureFactory, which copies the
 * parameter list.
 */
package apex.jorje.semantic.symbol.member.method.signature;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import java.util.List;
import java.util.Locale;

/**
 * A method's name, owner, return type and parameter types. Two signatures are equal when their
 * names match ignoring case and their parameter types are equivalent; owner and return type do not
 * count.
 */
public class Signature {
    private final String name;
    private final TypeInfo definingType;
    private final TypeInfo returnType;
    private final List<TypeInfo> parameterTypes;

    Signature(String name, TypeInfo definingType, TypeInfo returnType, List<TypeInfo> parameterTypes) {
        this.name = name;
        this.definingType = definingType;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return name;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public TypeInfo getReturnType() {
        return returnType;
    }

    public List<TypeInfo> getParameterTypes() {
        return parameterTypes;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Signature)) {
            return false;
        }
        Signature other = (Signature) obj;
        // Comparing sizes first keeps the index loop below within both lists.
        if (!name.equalsIgnoreCase(other.name) || parameterTypes.size() != other.parameterTypes.size()) {
            return false;
        }
        for (int i = 0; i < parameterTypes.size(); i++) {
            if (!TypeInfoEquivalence.isEquivalent(parameterTypes.get(i), other.parameterTypes.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: bar(Integer) and BAR(Long) both hash to "bar".hashCode() * 31 + 1 and are told
        // apart only by equals.
        return name.toLowerCase(Locale.ROOT).hashCode() * 31 + parameterTypes.size();
    }

    /** For example "String Foo.bar(Integer, Id)". */
    @Override
    public String toString() {
        // A null return type or owner drops that part and its separator, so an ownerless signature
        // prints as return type, space, then name and parameters.
        return (returnType == null ? "" : returnType + " ")
            + (definingType == null ? "" : definingType + ".")
            + name + "(" + SignatureUtil.parameterTypesToString(parameterTypes) + ")";
    }
}
