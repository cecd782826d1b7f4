/*
 * Builds method-call expressions for the parser through a single shared instance. When a call has
 * a receiver expression or just one name, the parts are used as given. For an undotted chain such
 * as a.b.c.foo(), the prefix names go through SpecialVariableMatcher, whose dotted expression and
 * identifiers are taken back out, and foo is appended to them.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Optional;

public class SpecialMethodMatcher {
    private static final SpecialMethodMatcher INSTANCE = new SpecialMethodMatcher();

    private SpecialMethodMatcher() {
    }

    public static SpecialMethodMatcher get() {
        return INSTANCE;
    }

    public Expr match(
            Optional<Expr> rawDottedExpr,
            boolean isSafeNav,
            List<Identifier> rawIdentifiers,
            List<Expr> parameters) throws CustomRecognitionException {
        Optional<Expr> dottedExpr;
        List<Identifier> identifiers;
        // With a dotted expression or a single name, nothing special to do
        if (rawDottedExpr.isPresent() || rawIdentifiers.size() <= 1) {
            dottedExpr = rawDottedExpr;
            identifiers = rawIdentifiers;
        } else {
            // We have "a.b.c.foo()": locate "a.b.c"
            final Location loc = Locations.from(rawIdentifiers.get(0).getLoc(), rawIdentifiers.get(rawIdentifiers.size() - 2).getLoc());
            // The method name, "foo" in our example
            Identifier lastIdentifier = Iterables.getLast(rawIdentifiers);
            // Eval "a.b.c" as an expression
            Expr expr = SpecialVariableMatcher.get().match(Optional.empty(), false, loc, MoreLists.removeLast(rawIdentifiers));
            // Take its dotted expression and names, then append the method name
            dottedExpr = expr.match(MatchBlocks.GET_DOTTED_EXPR);
            // Whatever names the variable matcher keeps go first, with the method name added after
            // them as the last element.
            identifiers = MoreLists.appendList(expr.match(MatchBlocks.GET_IDENTIFIERS), lastIdentifier);
        }

        return Expr._MethodCallExpr(
                dottedExpr,
                isSafeNav,
                identifiers,
                parameters
        );
    }
}
