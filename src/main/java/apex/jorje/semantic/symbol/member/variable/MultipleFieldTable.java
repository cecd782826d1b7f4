package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * The field table of classes, interfaces and enums: a static and an instance field may share a
 * name (the static one is found from static contexts first, since it is looked up with a static
 * mode).
 */
public class MultipleFieldTable extends StandardFieldTable {
    @Override
    boolean allowsSecond(FieldInfo first, FieldInfo second) {
        return first.getModifiers().has(ModifierTypeInfos.STATIC) != second.getModifiers().has(ModifierTypeInfos.STATIC);
    }
}
