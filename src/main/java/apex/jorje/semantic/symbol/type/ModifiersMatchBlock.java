/*
 * Maps each kind of compilation unit to a ModifierGroup built by ModifierGroups.create: enum,
 * class and interface units take the modifiers from their body, and the other three kinds get an
 * empty list.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;

import com.google.common.collect.ImmutableList;

/**
 * The modifiers written on the declaration of a compilation unit; none for triggers, anonymous
 * blocks and invalid units.
 */
public final class ModifiersMatchBlock implements CompilationUnit.MatchBlock<ModifierGroup> {
    /**
     * The block holds no state, so one shared instance, reached through get(), serves every
     * caller.
     */
    private static final ModifiersMatchBlock INSTANCE = new ModifiersMatchBlock();

    private ModifiersMatchBlock() {
    }

    public static ModifiersMatchBlock get() {
        return INSTANCE;
    }

    @Override
    public ModifierGroup _case(CompilationUnit.TriggerDeclUnit x) {
        return ModifierGroups.create(ImmutableList.of());
    }

    @Override
    public ModifierGroup _case(CompilationUnit.AnonymousBlockUnit x) {
        return ModifierGroups.create(ImmutableList.of());
    }

    @Override
    public ModifierGroup _case(CompilationUnit.EnumDeclUnit x) {
        // Enum, class and interface units all read the same body.modifiers list; only the unit
        // type of x differs.
        return ModifierGroups.create(x.body.modifiers);
    }

    @Override
    public ModifierGroup _case(CompilationUnit.ClassDeclUnit x) {
        return ModifierGroups.create(x.body.modifiers);
    }

    @Override
    public ModifierGroup _case(CompilationUnit.InterfaceDeclUnit x) {
        return ModifierGroups.create(x.body.modifiers);
    }

    @Override
    public ModifierGroup _case(CompilationUnit.InvalidDeclUnit x) {
        return ModifierGroups.create(ImmutableList.of());
    }
}
