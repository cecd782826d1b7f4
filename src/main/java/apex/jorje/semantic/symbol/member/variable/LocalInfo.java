/*
 * Holds a local variable's declared type, optional emit type, name, modifiers and defining type,
 * built through a Builder. The JVM slot is assigned lazily: the first getPosition call made while
 * a given method is on top of the emitter's method stack allocates a slot and declares the
 * variable to the emitter. Later calls within that same method reuse the slot. The load and store
 * visitors in this package call getPosition to get the slot index for their ALOAD and ASTORE
 * instructions, and buildThis makes the receiver variable that getPosition expects in slot 0.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.Constants;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

/**
 * Metadata around a local variable; it also stores enough data to codegen itself.
 */
public class LocalInfo implements Variable {
    private final TypeInfo type;
    /**
     * Read only when getPosition declares the slot, where it takes precedence over type; left
     * null, the declared type is emitted.
     */
    private final TypeInfo emitType; // optional
    private final Identifier name;
    private final ModifierGroup modifiers;
    private final TypeInfo definingType;

    // For codegen
    private int position;
    /**
     * A one-way flag: once setUsedBeforeDefined is called it stays true for the life of this
     * object.
     */
    private boolean isUsedBeforeDefined;
    /**
     * The method the current position was allocated in; paired with position so the slot is only
     * reused while that same method is on top of the emitter's method stack.
     */
    private MethodInfo methodInfo;

    private LocalInfo(Builder builder) {
        this.type = builder.type;
        this.emitType = builder.emitType;
        this.name = builder.name;
        this.modifiers = builder.modifiers;
        this.definingType = builder.definingType;

        // -1 means no slot yet; getPosition treats any value above -1 as already allocated.
        this.position = -1;
        this.isUsedBeforeDefined = false;
        this.methodInfo = null;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the implicit receiver: final, named "this", with the class as both its type and
     * defining type; getPosition asserts it lands in slot 0, so it has to be positioned before any
     * other local of the method.
     */
    public static LocalInfo buildThis(TypeInfo classType) {
        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.FINAL)
                .build();

        return LocalInfo.builder()
                .setDefiningType(classType)
                .setType(classType)
                .setName("this")
                .setModifiers(modifiers)
                .build();
    }

    @Override
    public String getName() {
        return name.getValue();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.LOCAL;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Location getLoc() {
        // A local's location is the location of its name identifier, so diagnostics point at the
        // name.
        return name.getLoc();
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    @Override
    public <T, C> T accept(VariableVisitor<T, C> visitor, C context) {
        return visitor.visit(this, context);
    }

    /**
     * Returns the slot for the method on top of the emitter's method stack, allocating it on first
     * use. Example: the first call in method A gets a new slot from the local-variable table, say
     * 2, emits the declaration and returns 2; later calls in A return 2 with no emission; a call
     * while method B is on top allocates and declares a fresh slot in B.
     */
    public int getPosition(Emitter emitter) {
        MethodInfo newMethodInfo = emitter.getMethodStack().peek().getMethodInfo();
        // The method check compares MethodInfo by reference, not by equals.
        if (position > -1 && newMethodInfo == methodInfo) {
            return position;
        }

        this.methodInfo = newMethodInfo;
        position = emitter.getMethodStack().peek().getLocalVariables().add();
        // Checked only when Java assertions are enabled; a "this" local given any slot other than
        // 0 fails here.
        assert !Constants.isThis(getName()) || position == 0 : "'this' variable must be position 0";

        TypeInfo typeToEmit = MoreObjects.firstNonNull(emitType, type);
        emitter.emitLocalVariable(getName(), typeToEmit, position);
        return position;
    }

    public void setUsedBeforeDefined() {
        isUsedBeforeDefined = true;
    }

    public boolean isUsedBeforeDefined() {
        return isUsedBeforeDefined;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("position", position)
                .toString();
    }

    public static class Builder {
        private Identifier name;
        private TypeInfo definingType;
        private TypeInfo type;
        private ModifierGroup modifiers;
        private TypeInfo emitType;

        public Builder setName(String name) {
            return setName(Identifiers.newIdentifier(name));
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setType(TypeInfo type) {
            this.type = type;
            return this;
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public Builder setEmitType(TypeInfo emitType) {
            this.emitType = emitType;
            return this;
        }

        /**
         * These checks are Java assertions, so with assertions off a missing field is not caught
         * here; emitType is the only field allowed to stay null.
         */
        public LocalInfo build() {
            assert name != null : "name not set";
            assert type != null : "type not set";
            assert modifiers != null : "modifiers not set";
            assert definingType != null : "definingType not set";
            return new LocalInfo(this);
        }
    }
}
