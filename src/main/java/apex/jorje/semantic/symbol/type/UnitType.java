/*
 * Lists the kinds of compilation unit. Each constant carries an i18n label key that toString
 * resolves into display text. TO_UNIT_TYPE maps a parsed CompilationUnit node to its kind.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public enum UnitType {
    CLASS("class.plural"),
    INTERFACE("interface.plural"),
    ENUM("enum.plural"),
    TRIGGER("trigger.plural"),
    ANNOTATION("annotation.plural"),
    ANONYMOUS("anonymous.plural"),
    UNRESOLVED("unresolved");

    /**
     * Parsed units can only map to TRIGGER, ANONYMOUS, ENUM, CLASS or INTERFACE, and an invalid
     * declaration throws instead of mapping to UNRESOLVED.
     */
    public static final CompilationUnit.MatchBlock<UnitType> TO_UNIT_TYPE = new CompilationUnit.MatchBlock<UnitType>() {
        @Override
        public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
            return UnitType.TRIGGER;
        }

        @Override
        public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
            return UnitType.ANONYMOUS;
        }

        @Override
        public UnitType _case(CompilationUnit.EnumDeclUnit x) {
            return UnitType.ENUM;
        }

        @Override
        public UnitType _case(CompilationUnit.ClassDeclUnit x) {
            return UnitType.CLASS;
        }

        @Override
        public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
            return UnitType.INTERFACE;
        }

        @Override
        public UnitType _case(CompilationUnit.InvalidDeclUnit x) {
            throw new UnexpectedCodePathException();
        }
    };

    private final Supplier<String> nameSupplier;

    UnitType(String label) {
        // Memoizing defers the label lookup until the first toString call and caches it
        // afterwards, so creating the constants at class load does no i18n work.
        this.nameSupplier = Suppliers.memoize(() -> I18nSupport.getLabel(label));
    }

    @Override
    public String toString() {
        return nameSupplier.get();
    }
}
