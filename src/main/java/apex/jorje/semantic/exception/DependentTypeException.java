package apex.jorje.semantic.exception;

import apex.jorje.data.Locations;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

/**
 * Reported on a unit that depends on a type whose unit has errors. The broken unit's error lies in
 * another source, so this one has no location of its own.
 */
public class DependentTypeException extends SemanticException {
    private DependentTypeException(String message) {
        super(Locations.NONE, message);
    }

    /** The compact message names only the broken type; the full one adds its first error. */
    public static DependentTypeException createDependentTypeException(
            CompilationException firstError, String typeName, boolean useCompactErrorMessages) {
        String message = useCompactErrorMessages
                ? I18nSupport.getLabel("dependent.class.invalid.compact", typeName)
                : I18nSupport.getLabel("dependent.class.invalid", typeName, firstError.getError());
        return new DependentTypeException(message);
    }
}
