package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fields by name ignoring case; one field per name.
 */
public class StandardFieldTable implements FieldTable {
    private final Map<String, List<FieldInfo>> fields = new LinkedHashMap<>();

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, LookupMode mode) {
        // A field of the mode's kind (static or instance) wins; the other kind is only a
        // fallback, and none for a lookup through a type name. SObject fields are found both on
        // records and through the type name (Account.Name, the field token).
        FieldInfo fallback = null;
        for (FieldInfo field : fields.getOrDefault(name.toLowerCase(Locale.ROOT), List.of())) {
            if (field.getModifiers().has(ModifierTypeInfos.STATIC) == mode.isStatic() || field instanceof SObjectFieldInfo) {
                return field;
            }
            if (fallback == null && !mode.areStaticsFirst()) {
                fallback = field;
            }
        }
        return fallback;
    }

    @Override
    public boolean add(FieldInfo field) {
        List<FieldInfo> named = fields.computeIfAbsent(field.getName().toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        if (!named.isEmpty() && !allowsSecond(named.get(0), field)) {
            return false;
        }
        named.add(field);
        return true;
    }

    /** Whether a second field may share the name of the first. */
    boolean allowsSecond(FieldInfo first, FieldInfo second) {
        return false;
    }

    @Override
    public Collection<FieldInfo> all() {
        List<FieldInfo> all = new ArrayList<>();
        fields.values().forEach(all::addAll);
        return all;
    }
}
