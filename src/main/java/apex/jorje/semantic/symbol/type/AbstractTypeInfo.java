/*
 * Base `TypeInfo` that stores a type's names, namespace, modifiers, kinds and member tables,
 * together with the generic builder that fills them. The constructor copies the builder's
 * settings, interns the name strings and applies two fallbacks: the bytecode method name defaults
 * to the bytecode name, and virtual methods default to methods. Parents, fields, methods and
 * code-unit details are kept as Initializers and are evaluated with this type as argument each
 * time their accessor is called. A builder must have its required values set before `build`,
 * either through `setViaSource`, through the defaults of `buildResolved`, or through the
 * individual setters.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializer;
import apex.common.base.Initializers;
import apex.common.base.WeakStringInterner;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;

public abstract class AbstractTypeInfo implements TypeInfo {

    /**
     * A single equivalence instance is shared by every type info to build its wrapper.
     */
    private static final Equivalence<TypeInfo> TYPE_INFO_WRAPPER = new TypeInfoEquivalence();

    private final String apexName;
    private final String bytecodeMethodName;
    private final String bytecodeName;
    private final String typeSignature;
    private final TypeInfo enclosingType;
    private final Namespace namespace;
    private final ModifierGroup modifiers;

    private final BasicType basicType;
    private final UnitType unitType;

    private final boolean resolved;

    /**
     * Each holds the builder's memoize-wrapped Initializer; the accessors below call it with this
     * type.
     */
    private final Initializer<ParentTable, TypeInfo> parents;
    private final Initializer<FieldTable, TypeInfo> fields;
    private final Initializer<MethodTable, TypeInfo> methods;
    private final Initializer<MethodTable, TypeInfo> virtualMethods;
    private final Initializer<CodeUnitDetails, TypeInfo> codeUnit;
    private final Equivalence.Wrapper<TypeInfo> equivalenceWrapper;

    public AbstractTypeInfo(Builder<? extends Builder, ? extends AbstractTypeInfo> builder) {
        apexName = WeakStringInterner.get().intern(builder.apexName);
        bytecodeName = WeakStringInterner.get().intern(builder.bytecodeName);
        // If the builder set no bytecode method name the bytecode name is used. If both are null,
        // Guava's `firstNonNull` throws a NullPointerException.
        bytecodeMethodName =
                WeakStringInterner.get().intern(MoreObjects.firstNonNull(builder.bytecodeMethodName, bytecodeName));
        // The builder derives the signature from the bytecode name unless one was set explicitly.
        typeSignature = WeakStringInterner.get().intern(builder.getTypeSignature());
        resolved = builder.resolved;

        enclosingType = builder.enclosingType;
        namespace = builder.namespace;
        modifiers = builder.modifiers;

        parents = builder.parents;
        methods = builder.methods;
        // With no virtual-method table set, `virtualMethods()` and `methods()` use the same
        // initializer.
        virtualMethods = MoreObjects.firstNonNull(builder.virtualMethods, methods);
        fields = builder.fields;

        unitType = builder.unitType;
        basicType = builder.basicType;
        codeUnit = builder.codeUnit;
        // Wrapped here so every call returns the same wrapper.
        equivalenceWrapper = TYPE_INFO_WRAPPER.wrap(this);

        // These checks run only when Java assertions are enabled. The enclosing type, modifiers
        // and virtual methods are not checked; the enclosing type is null for a top-level unit
        // built through `setViaSource`.
        assert apexName != null : "no apex name defined";
        assert bytecodeName != null : "no bytecode name defined";

        assert unitType != null : "no unit type defined";
        assert basicType != null : "no basic type defined";
        assert namespace != null : "no namespace defined";

        assert parents != null : "no parents defined";
        assert methods != null : "no methods defined";
        assert fields != null : "no fields defined";
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getBytecodeMethodName() {
        return bytecodeMethodName;
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public MethodTable methods() {
        return methods.get(this);
    }

    @Override
    public MethodTable virtualMethods() {
        return virtualMethods.get(this);
    }

    @Override
    public FieldTable fields() {
        return fields.get(this);
    }

    @Override
    public ParentTable parents() {
        return parents.get(this);
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    /**
     * Always empty at this level.
     */
    @Override
    public List<TypeInfo> getTypeArguments() {
        return ImmutableList.of();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public Equivalence.Wrapper<TypeInfo> getEquivalenceWrapper() {
        return equivalenceWrapper;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    /**
     * Unless a builder setter replaced it, this is the non-source details created in the builder
     * constructor.
     */
    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return codeUnit.get(this);
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String toString() {
        return this.getApexName();
    }

    /**
     * Base builder for type infos; B is the concrete builder type returned by the setters so calls
     * can be chained.
     */
    public abstract static class Builder<B extends Builder, T extends AbstractTypeInfo>
            implements TypeNameProvider {
        /**
         * Every setting starts null except resolved, which starts true.
         */
        private String apexName;
        private String bytecodeName;
        private String bytecodeMethodName;
        private BasicType basicType;
        private Initializer<FieldTable, TypeInfo> fields;
        private Initializer<MethodTable, TypeInfo> methods;
        private Initializer<MethodTable, TypeInfo> virtualMethods;
        private Initializer<ParentTable, TypeInfo> parents;
        private Initializer<CodeUnitDetails, TypeInfo> codeUnit;
        private Namespace namespace;
        private UnitType unitType;
        private ModifierGroup modifiers;
        private boolean resolved = true;
        private TypeInfo enclosingType;
        private String typeSignature;

        @SfdcCalled
        protected Builder() {
            // Default details are built from whichever type the initializer receives.
            setCodeUnitDetails(
                    type -> CodeUnitDetailsProvider.NonSourceCodeUnitDetails.builder(type).build());
        }

        public abstract T build();

        /**
         * Null tables and kinds are filled with defaults before building.
         */
        public T buildResolved() {
            setResolvedDefaults();
            return build();
        }

        public B setResolved(boolean resolved) {
            this.resolved = resolved;
            return (B) this;
        }

        public B setCodeUnitDetails(CodeUnitDetails codeUnit) {
            return setCodeUnitDetails(Initializers.ofInstance(codeUnit));
        }

        /**
         * Both `setCodeUnitDetails` overloads end here, so the stored initializer is always
         * memoize-wrapped.
         */
        public B setCodeUnitDetails(Initializer<CodeUnitDetails, TypeInfo> codeUnit) {
            this.codeUnit = Initializers.memoize(codeUnit);
            return (B) this;
        }

        public B setViaSource(SourceFile source, CompilationUnit compilationUnit) {
            return setViaSource(source, null, compilationUnit);
        }

        /**
         * Every listed setting must still be null, so this must run before the matching individual
         * setters, or Guava throws IllegalStateException. It overwrites any earlier names and
         * forces the basic type to APEX_OBJECT.
         */
        public B setViaSource(
                SourceFile source, TypeInfo enclosingType, CompilationUnit compilationUnit) {
            Preconditions.checkState(unitType == null, "UnitType should be unset");
            Preconditions.checkState(fields == null, "Fields should be unset");
            Preconditions.checkState(methods == null, "Methods should be unset");
            Preconditions.checkState(virtualMethods == null, "VirtualMethods should be unset");
            Preconditions.checkState(parents == null, "Parents should be unset");
            Preconditions.checkState(modifiers == null, "Modifiers should be unset");
            Preconditions.checkState(namespace == null, "Namespace should be unset");

            FieldTable fields;
            // Trigger units get a `StandardFieldTable` and every other unit type gets a
            // `MultipleFieldTable`.
            switch (compilationUnit.match(UnitType.TO_UNIT_TYPE)) {
                case TRIGGER:
                    fields = new StandardFieldTable();
                    break;
                default:
                    fields = new MultipleFieldTable();
                    break;
            }

            setUnitType(compilationUnit.match(UnitType.TO_UNIT_TYPE));
            setFields(fields);
            setMethods(new StandardMethodTable());
            setVirtualMethods(new StandardMethodTable());
            setParents(new StandardParentTable());
            setModifiers(compilationUnit.match(ModifiersMatchBlock.get()));
            setNamespace(source.getNamespace());
            setEnclosingType(enclosingType);

            CodeUnitDetails codeUnit =
                    new CodeUnitDetailsProvider.SourceCodeUnitDetails(source, compilationUnit);
            setCodeUnitDetails(codeUnit);

            // The namespace and unit type used here were set just above, so this must stay after
            // those calls.
            apexName = TypeNameFactory.createApexName(namespace, enclosingType, unitType, codeUnit.getName());
            bytecodeName = TypeNameFactory.createBytecodeName(namespace, enclosingType, unitType, codeUnit.getName());
            basicType = BasicType.APEX_OBJECT;

            return (B) this;
        }

        public B setEnclosingType(TypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return (B) this;
        }

        @VisibleForTesting
        public B setEnclosingType(TypeInfo enclosingType, String name) {
            this.enclosingType = enclosingType;
            this.apexName = TypeNameFactory.createApexName(namespace, enclosingType, unitType, name);
            this.bytecodeName = TypeNameFactory.createBytecodeName(namespace, enclosingType, unitType, name);
            return (B) this;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        B setNameViaClass(Class<?> clazz) {
            // The bytecode name comes from the class; the Apex name is its simple name.
            bytecodeName = TypeNameFactory.toBytecodeName(clazz);
            apexName = clazz.getSimpleName();
            return (B) this;
        }

        B setBytecodeMethodName(String bytecodeMethodName) {
            this.bytecodeMethodName = bytecodeMethodName;
            return (B) this;
        }

        public B setBasicType(BasicType basicType) {
            this.basicType = basicType;
            return (B) this;
        }

        public B setApexBytecodeName(String apexBytecodeName) {
            // Sets the Apex name and the bytecode name to the same string.
            return (B) setApexName(apexBytecodeName).setBytecodeName(apexBytecodeName);
        }

        public B setParents(Initializer<ParentTable, TypeInfo> parents) {
            // Every `setParents` overload ends here and is wrapped the same way.
            this.parents = Initializers.memoize(parents);
            return (B) this;
        }

        public B setParents(ParentTable parents) {
            return setParents(Initializers.ofInstance(parents));
        }

        public B setParents(TypeInfo superType) {
            return setParents(superType, ImmutableList.of());
        }

        public B setParents(TypeInfo superType, TypeInfo... interfaces) {
            // Varargs interfaces are copied into an immutable list before building the parent
            // table.
            return setParents(superType, MoreLists.asImmutableList(interfaces));
        }

        public B setParents(TypeInfo superType, List<TypeInfo> interfaces) {
            return setParents(ParentTableFactory.create(superType, interfaces));
        }

        public B setFields(Initializer<FieldTable, TypeInfo> fields) {
            this.fields = Initializers.memoize(fields);
            return (B) this;
        }

        public B setFields(FieldTable fields) {
            return setFields(Initializers.ofInstance(fields));
        }

        public B setUnitType(UnitType unitType) {
            this.unitType = unitType;
            return (B) this;
        }

        Namespace getNamespace() {
            return this.namespace;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return (B) this;
        }

        public B setMethods(MethodTable methods) {
            return setMethods(Initializers.ofInstance(methods));
        }

        public B setMethods(Initializer<MethodTable, TypeInfo> methods) {
            this.methods = Initializers.memoize(methods);
            return (B) this;
        }

        public B setVirtualMethods(MethodTable virtualMethods) {
            return setVirtualMethods(Initializers.ofInstance(virtualMethods));
        }

        public B setVirtualMethods(Initializer<MethodTable, TypeInfo> virtualMethods) {
            this.virtualMethods = Initializers.memoize(virtualMethods);
            return (B) this;
        }

        B setResolvedDefaults() {
            // Only null settings are filled, and virtual methods, names and code-unit details are
            // left alone. Example: a builder with only names set becomes a global final CLASS of
            // basic type APEX_OBJECT with empty tables and an empty namespace.
            fields = MoreObjects.firstNonNull(fields, FieldTable.EMPTY);
            methods = MoreObjects.firstNonNull(methods, StandardMethodTable.EMPTY);
            parents = MoreObjects.firstNonNull(parents, StandardParentTable.EMPTY);

            unitType = MoreObjects.firstNonNull(unitType, UnitType.CLASS);
            namespace = MoreObjects.firstNonNull(namespace, Namespaces.EMPTY);
            modifiers = MoreObjects.firstNonNull(modifiers, ModifierGroups.GLOBAL_FINAL);
            basicType = MoreObjects.firstNonNull(basicType, BasicType.APEX_OBJECT);
            return (B) this;
        }

        @Override
        public String getApexName() {
            return apexName;
        }

        @Override
        public String getBytecodeName() {
            return bytecodeName;
        }

        @Override
        public String getTypeSignature() {
            // Computed from the bytecode name on the first call and then kept, so a later
            // `setBytecodeName` no longer changes it.
            if (typeSignature == null) {
                typeSignature = TypeNameUtil.createTypeSignature(getBytecodeName());
            }
            return typeSignature;
        }

        public B setApexName(String apexName) {
            this.apexName = apexName;
            return (B) this;
        }

        B setTypeSignature(String typeSignature) {
            // An explicit signature skips the derivation in `getTypeSignature`.
            this.typeSignature = typeSignature;
            return (B) this;
        }

        public B setBytecodeName(String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return (B) this;
        }
    }

    @Override
    public String getTypeSignature() {
        // The interned signature captured from the builder at construction.
        return typeSignature;
    }
}
