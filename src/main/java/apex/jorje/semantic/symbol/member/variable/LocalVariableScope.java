package apex.jorje.semantic.symbol.member.variable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The locals declared directly in one block or method, by name ignoring case.
 */
public class LocalVariableScope {
    private final Map<String, LocalInfo> locals = new LinkedHashMap<>();

    /** False when a local of that name is already declared here. */
    public boolean add(LocalInfo local) {
        return locals.putIfAbsent(local.getName().toLowerCase(Locale.ROOT), local) == null;
    }

    public LocalInfo get(String name) {
        return locals.get(name.toLowerCase(Locale.ROOT));
    }

    public Iterable<LocalInfo> all() {
        return locals.values();
    }
}
