/*
 * Represents one annotation in a modifier list. The constructor turns the parsed parameters into a
 * case-insensitive map of AnnotationParameter nodes, and a lone string argument becomes the
 * "value" entry. resolve(version) must run before validate or emit, because both read getType().
 * It looks the name up in the standard annotation table, falls back to an unresolved placeholder
 * and adds default parameters for missing properties. validate then reports unresolved types, bad
 * parameters and missing required properties, and emit writes the annotation and its emittable
 * parameters in name order.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;
import com.google.common.collect.MoreMaps;

import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Logger;

public class Annotation extends ModifierOrAnnotation {

    /**
     * The property name a bare string argument is stored under.
     */
    public static final String VALUE = "value";

    private static final Logger LOGGER = Logger.getLogger(Annotation.class.getName());

    private final apex.jorje.data.ast.Modifier.Annotation astAnnotation;
    /**
     * True when some argument is a bare string. It turns an unresolved annotation into a logged
     * case instead of an error and limits emit.
     */
    private final boolean canIgnoreIfInvalid;
    private final Map<String, AnnotationParameter> parameters;
    private TypeInfo definingType;

    public Annotation(apex.jorje.data.ast.Modifier.Annotation astAnnotation) {
        this.astAnnotation = astAnnotation;

        // Keys ignore case, so two keys differing only in case keep the later parameter, and
        // lookups and property checks match either spelling.
        final Map<String, AnnotationParameter> parameters = MoreMaps.newCaseInsensitiveMap();

        boolean canIgnoreIfInvalid = false;
        // Null entries in the parsed list are skipped.
        for (apex.jorje.data.ast.AnnotationParameter parameter : AstNodes.filterNotNull(this.astAnnotation.parameters)) {
            // The OR keeps the flag once any case returns true, e.g. a string argument after a
            // key/value pair still sets it.
            canIgnoreIfInvalid |= parameter.match(new apex.jorje.data.ast.AnnotationParameter.MatchBlock<Boolean>() {
                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationString x) {
                    // A bare string argument is expected to be the annotation's only parameter.
                    assert Annotation.this.astAnnotation.parameters.size() == 1;
                    parameters.put("value",
                            AnnotationParameter.create(
                                    Annotation.this,
                                    x.loc,
                                    "value",
                                    AnnotationValue._StringAnnotationValue(x.loc, x.value))
                    );
                    return true;
                }

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationKeyValue x) {

                    parameters.put(x.key.getValue(),
                            AnnotationParameter.create(
                                    Annotation.this,
                                    x.loc,
                                    x.key.getValue(),
                                    x.value));
                    return false;
                }
            });
        }

        this.canIgnoreIfInvalid = canIgnoreIfInvalid;
        this.parameters = parameters;

    }
//@formatter:off
    @Override public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if(visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : this.parameters.values()) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Errors errors = scope.getErrors();
        // Either branch returns, so parameters and required properties of an unresolved annotation
        // are never checked.
        if (!getType().isResolved()) {
            if (!canIgnoreIfInvalid) {
                errors.markInvalid(
                        this,
                        I18nSupport.getLabel("invalid.unresolved.annotation", astAnnotation.name.getValue()));
            } else {
                LOGGER.info("INVALID ANNOTATION!!! W-3993237 we allow it but it should be removed. defining type: " + definingType + " name: " + astAnnotation.name.getValue() + " location: " + astAnnotation.loc);
            }
            return;
        }

        for (AnnotationParameter parameter : parameters.values()) {
            parameter.validate(symbols, scope);
        }

        // resolve already added every missing property that has a default, so only required
        // properties with no default and no argument are reported here, one error each.
        Predicate<AnnotationProperty> missingProperty = property -> !parameters.containsKey(property.getName());
        Predicate<AnnotationProperty> isRequired = AnnotationProperty::isRequired;
        getType().getProperties()
                .values()
                .stream()
                .filter(missingProperty.and(isRequired))
                .forEach(
                        property -> scope.getErrors().markInvalid(
                                Annotation.this,
                                I18nSupport.getLabel("annotation.property.missing", property.getName())));

        // Any invalid parameter also marks the whole annotation invalid.
        if (errors.isInvalid(parameters.values())) {
            errors.markInvalid(Annotation.this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Only bytecode-visible types are emitted, and an annotation with a bare string argument
        // only when its type forces it. Parameters go out sorted by name and filtered by their
        // property's shouldEmit.
        if (getType().isBytecodeVisible() && (!canIgnoreIfInvalid || getType().shouldForceEmitAnnotationString())) {
            emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(getType().getBytecodeName(), true);
            parameters.values()
                    .stream()
                    .sorted(AnnotationParameter.NAME_COMPARATOR)
                    .filter(parameter -> parameter.getProperty().shouldEmit())
                    .forEach(parameter -> parameter.emit(emitter));
        }
    }

    @Override public TypeInfo getDefiningType() { return definingType; }
    /**
     * The defining type is used only in getDefiningType and the log message for ignored
     * annotations.
     */
    public void setDefiningType(TypeInfo definingType) {this.definingType = definingType;}
    @Override public Location getLoc() { return astAnnotation.loc; }
//@formatter:on


    public void resolve(Version version) {
        // A type already set means resolve has run, so defaults are never added twice.
        if (getType() != null) {
            return;
        }

        // A name missing from the table gets the unresolved placeholder, which validate then
        // reports or logs.
        ModifierOrAnnotationTypeInfo standardTypeInfo = TypeInfoTables.ANNOTATION_TYPES.get(astAnnotation.name.getValue());
        setType(MoreObjects.firstNonNull(standardTypeInfo, UnresolvedTypeInfoFactory.getAnnotation()));

        //handle defaults
        Predicate<AnnotationProperty> missingProperty = property -> !parameters.containsKey(property.getName());
        Predicate<AnnotationProperty> hasDefault = AnnotationProperty::hasDefaultValue;
        getType().getProperties()
                .values()
                .stream()
                .filter(missingProperty.and(hasDefault))
                .forEach(property -> {
                    // A default has no source location, and its value is the version-specific
                    // default turned into a string annotation value.
                    AnnotationParameter parameter = AnnotationParameter.createDefault(
                            Annotation.this,
                            Locations.NONE,
                            property.getName(),
                            AnnotationValue._StringAnnotationValue(Locations.NONE,
                                    property.getDefaultValue().get(version).toString())
                    );
                    // Storing the default makes it visible to getParameter, traverse and emit as
                    // if it had been written out.
                    parameters.put(property.getName(), parameter);
                });
    }


    @Override
    public String toString() {
        return this.astAnnotation.toString();
    }

    /**
     * The lookup ignores case, matching how the constructor stored the keys.
     */
    public AnnotationParameter getParameter(String name) {
        return parameters.get(name);
    }

    public Collection<AnnotationParameter> getParameters() {
        // A view of the map's values, so defaults added by resolve show up in a collection taken
        // earlier.
        return parameters.values();
    }
}
