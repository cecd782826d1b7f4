package apex.jorje.semantic.exception;

import apex.common.base.Result;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The errors of one compiled unit, and the nodes found invalid. A node can be invalid without a
 * message of its own when one of its children carries the error.
 */
public class Errors {
    private final List<CompilationException> errors = new ArrayList<>();
    private final Set<AstNode> invalidNodes = Sets.newIdentityHashSet();

    public void markInvalid(AstNode node) {
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, String message) {
        markInvalid(node, node.getLoc(), message);
    }

    public void markInvalid(AstNode node, Location loc, String message) {
        invalidNodes.add(node);
        errors.add(new SemanticException(loc == null ? Locations.NONE : loc, message));
    }

    public void markInvalid(AstNode node, List<String> messages) {
        invalidNodes.add(node);
        messages.forEach(message -> markInvalid(node, message));
    }

    /** Marks the node invalid only when there are errors to add. */
    public void markInvalid(AstNode node, Collection<? extends CompilationException> exceptions) {
        if (!exceptions.isEmpty()) {
            invalidNodes.add(node);
            errors.addAll(exceptions);
        }
    }

    /** An error that belongs to the unit rather than to a node. */
    public void markInvalid(CompilationException exception) {
        errors.add(exception);
    }

    /** Adds the result's error, if it has one, at the node; true when it did. */
    public boolean addIfError(AstNode node, Result<?> result) {
        return addIfError(node, node.getLoc(), result);
    }

    public boolean addIfError(AstNode node, Location loc, Result<?> result) {
        if (result.hasError()) {
            markInvalid(node, loc, result.getError());
            return true;
        }
        return false;
    }

    /** Adds the supplier's message when the result has an error or no value. */
    public boolean addIfError(AstNode node, Result<?> result, I18nSupplier message) {
        if (result.hasError()) {
            markInvalid(node, result.getError());
            return true;
        }
        if (!result.isPresent()) {
            markInvalid(node, message.get());
            return true;
        }
        return false;
    }

    public boolean isInvalid(AstNode node) {
        return invalidNodes.contains(node);
    }

    public boolean isInvalid(AstNode... nodes) {
        for (AstNode node : nodes) {
            if (invalidNodes.contains(node)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInvalid(Collection<? extends AstNode> nodes) {
        return nodes.stream().anyMatch(invalidNodes::contains);
    }

    public List<CompilationException> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public CompilationException getFirst() {
        return errors.get(0);
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }
}
