/*
 * Turns a dotted chain of identifiers from the parser into an expression node, checking for
 * special forms before falling back to a plain variable reference. A chain that already has a
 * left-hand expression is always a plain variable access. Otherwise these checks run in order: a
 * trailing "class" gives a class reference, a leading "super" or "this" becomes the receiver, and
 * chains of two, three or four names are tested for trigger and package-version forms. Keyword
 * tests ignore case, and malformed package-version chains throw CustomRecognitionException instead
 * of returning a node.
 */
package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRefs;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Optional;

public class SpecialVariableMatcher {
    /**
     * Sole instance returned by get(); the class holds no state, so one instance serves every
     * caller.
     */
    private static final SpecialVariableMatcher INSTANCE = new SpecialVariableMatcher();

    private SpecialVariableMatcher() {
    }

    public static SpecialVariableMatcher get() {
        return INSTANCE;
    }

    /**
     * When dottedExpr is present, the identifiers are member names read off that expression and
     * are never treated as keywords, so "x.this" stays a plain variable access.
     */
    public Expr match(Optional<Expr> dottedExpr, boolean isSafeNav, Location loc, List<Identifier> identifiers) throws CustomRecognitionException {
        if (dottedExpr.isPresent()) {
            return Expr._VariableExpr(dottedExpr, isSafeNav, identifiers);
        }

        // This check runs only when JVM assertions are enabled; otherwise a safe-navigation flag
        // with no left side is dropped by the branches below, all of which pass false.
        assert !isSafeNav
                : "Safe navigation expressions must have a left hand side. This one doesn't: " + loc;

        // A null or empty list skips the keyword checks, which read index 0 and the last element
        // and would fail on an empty list.
        if (MoreLists.isNullOrEmpty(identifiers)) {
            return Expr._VariableExpr(Optional.empty(), false, identifiers);
        }

        String first = identifiers.get(0).getValue();
        Location firstLoc = identifiers.get(0).getLoc();

        String last = Iterables.getLast(identifiers).getValue();
        // Checked before super/this, so any chain ending in "class" becomes a class reference. For
        // example "Foo.Bar.class" yields a type reference to Foo.Bar with no type arguments,
        // spanning the whole location.
        if ("class".equalsIgnoreCase(last)) {
            return Expr._ClassRefExpr(loc, TypeRefs.newClassTypeRef(MoreLists.removeLast(identifiers), ImmutableList.of()));
        }
        if ("super".equalsIgnoreCase(first)) {
            // A lone "super" uses the whole location; "super.a.b" becomes a variable access on a
            // SuperVariableExpr placed at the first identifier, with the remaining names [a, b].
            return identifiers.size() == 1
                    ? Expr._SuperVariableExpr(loc)
                    : Expr._VariableExpr(Optional.of(Expr._SuperVariableExpr(firstLoc)), false, identifiers.subList(1, identifiers.size()));
        }
        if ("this".equalsIgnoreCase(first)) {
            return identifiers.size() == 1
                    ? Expr._ThisVariableExpr(loc)
                    : Expr._VariableExpr(Optional.of(Expr._ThisVariableExpr(firstLoc)), false, identifiers.subList(1, identifiers.size()));
        }

        // One name and five or more names fall to the default branch and become a plain variable
        // with no left side.
        switch (identifiers.size()) {
            case 2:
                return twoParts(loc, identifiers);
            case 3:
                return threeParts(loc, identifiers);
            case 4:
                return fourParts(loc, identifiers);
            default:
                return Expr._VariableExpr(Optional.empty(), false, identifiers);
        }
    }

    private Expr twoParts(Location loc, List<Identifier> identifiers) {
        String first = identifiers.get(0).getValue();
        // For example "trigger.new" gives a trigger variable whose name is the second identifier,
        // "new".
        if ("trigger".equalsIgnoreCase(first)) {
            return Expr._TriggerVariableExpr(loc, identifiers.get(1));
        }
        return Expr._VariableExpr(Optional.empty(), false, identifiers);
    }

    private Expr threeParts(Location loc, List<Identifier> identifiers) throws CustomRecognitionException {
        String first = identifiers.get(0).getValue();
        String second = identifiers.get(1).getValue();
        String third = identifiers.get(2).getValue();
        Location thirdLoc = identifiers.get(2).getLoc();

        // "package.version.request" is the only accepted three-part package-version form;
        // "package.version.foo" throws an unexpected-token error that quotes 'foo' at its
        // location.
        if ("package".equalsIgnoreCase(first) && "version".equalsIgnoreCase(second)) {
            if ("request".equalsIgnoreCase(third)) {
                return Expr._PackageVersionExpr(loc, VersionRef._RequestVersion(thirdLoc));
            } else {
                throw new CustomRecognitionException(UserError._Syntax(SyntaxError._UnexpectedToken(thirdLoc, "'" + third + "'")));
            }
        }
        // "system.trigger.new" maps to the same trigger variable node as the two-part
        // "trigger.new", using the third identifier as its name.
        if ("system".equalsIgnoreCase(first) && "trigger".equalsIgnoreCase(second)) {
            return Expr._TriggerVariableExpr(loc, identifiers.get(2));
        }
        return Expr._VariableExpr(Optional.empty(), false, identifiers);
    }

    private Expr fourParts(Location loc, List<Identifier> identifiers) throws CustomRecognitionException {
        String first = identifiers.get(0).getValue();
        String second = identifiers.get(1).getValue();
        String third = identifiers.get(2).getValue();
        Location thirdLoc = identifiers.get(2).getLoc();
        String fourth = identifiers.get(3).getValue();
        Location fourthLoc = identifiers.get(3).getLoc();
        // "package.version.2.1" becomes a structured version with major 2 and minor 1; if either
        // part is not an integer, the error points at that part's own location.
        if ("package".equalsIgnoreCase(first) && "version".equalsIgnoreCase(second)) {
            return Expr._PackageVersionExpr(loc, VersionRef._StructuredVersion(parseInteger(thirdLoc, third), parseInteger(fourthLoc, fourth)));
        }
        return Expr._VariableExpr(Optional.empty(), false, identifiers);
    }

    /**
     * Integer.valueOf accepts an optional sign, so "-1" passes here. Values beyond the int range
     * throw NumberFormatException and are reported as an illegal integer literal instead of being
     * truncated.
     */
    private Integer parseInteger(Location loc, String value) throws CustomRecognitionException {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException x) {
            throw new CustomRecognitionException(UserError._Syntax(SyntaxError._IllegalIntegerLiteral(loc)));
        }
    }
}
