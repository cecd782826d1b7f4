/*
 * Pairs a declared name with an optional initializer expression. It stores no location and
 * computes one on each getLoc call instead.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.Optional;

/**
 * One declared variable and its initializer.
 */
public final class VariableDecl implements Locatable {
    public final Identifier name;
    public final Optional<Expr> assignment;

    public VariableDecl(Identifier name, Optional<Expr> assignment) {
        this.name = name;
        this.assignment = assignment;
    }

    public static VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name, assignment);
    }

    @Override
    public Location getLoc() {
        // With no initializer, orElse yields null as the second argument to Locations.from.
        return Locations.from(name, assignment.orElse(null));
    }
}
