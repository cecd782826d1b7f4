/*
 * Wraps the ModifierGroup of one declaration as a tree node tied to its owner, which supplies its
 * defining type and version. Visitors descend only into the annotations. Keywords have nothing to
 * visit or emit, because they become access flags instead. Both validate and validateModifiers
 * start with resolve, so annotation types are set before duplicates, rule groups or annotation
 * checks read them.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;

/**
 * The modifiers and annotations of one declaration (the owner) as a node of the tree.
 */
public class ModifierNode implements AstNode {
    private final AstNode owner;
    private final ModifierGroup modifiers;

    public ModifierNode(AstNode owner, ModifierGroup modifiers) {
        this.owner = owner;
        this.modifiers = modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // When visit returns false the annotations are skipped, but visitEnd still runs.
        if (visitor.visit(this, scope)) {
            for (Annotation annotation : modifiers.getAnnotations()) {
                annotation.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * Resolves the annotations to their types for the owner's version; done once.
     */
    public void resolve() {
        for (Annotation annotation : modifiers.getAnnotations()) {
            // The defining type is set before resolving, so the annotation resolves with the
            // owner's defining type and version available.
            annotation.setDefiningType(owner.getDefiningType());
            annotation.resolve(VersionUtil.get(owner));
        }
        // The group itself resolves only after all of its annotations have resolved.
        modifiers.resolve();
    }

    /**
     * Checks each modifier and annotation against the rules of its type for this declaration.
     */
    public void validateModifiers(AnnotationContext context) {
        resolve();
        // Each keyword or annotation is checked by its own rule group. Errors are reported through
        // the context rather than returned.
        for (ModifierOrAnnotationTypeInfo modifier : modifiers.all()) {
            modifier.getRuleGroup().validate(context);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        resolve();
        // Reports one error for each duplicate the group returns, marked on this node.
        for (ModifierOrAnnotationTypeInfo duplicate : modifiers.getDuplicates()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("duplicate.modifier", duplicate));
        }
        for (Annotation annotation : modifiers.getAnnotations()) {
            annotation.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Emits only annotations, in group order.
        for (Annotation annotation : modifiers.getAnnotations()) {
            annotation.emit(emitter);
        }
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public Location getLoc() {
        // The location spans the written modifiers, or is Locations.NONE when none are written.
        return modifiers.getLoc();
    }

    @Override
    public TypeInfo getDefiningType() {
        return owner.getDefiningType();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("modifiers", modifiers).toString();
    }
}
