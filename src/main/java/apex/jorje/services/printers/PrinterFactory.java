/*
 * Builds the printers that turn statement-level AST parts back into Apex text, each factory bound
 * to one indent string. Statement printing goes to StmntPrinter, which is constructed with this
 * factory. Bodies are printed through nested(), whose factory's indent is four spaces longer and
 * is built once and cached, so the levels form a chain. Expressions go to the single ExprPrinter,
 * and lists go through ListPrinter.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.ast.WhenBlock;
import apex.jorje.data.ast.WhenCase;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ast.ExprPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;
import apex.jorje.services.printers.ast.StmntPrinter;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The printers of one nesting level: statements start with indent(), and the statements of nested blocks
 * are printed by the factory of the next level (four more spaces).
 */
public final class PrinterFactory {
    private static final String STEP = "    ";

    /**
     * Looked up by the exact runtime class of a modifier. The sharing modifiers map to two-word
     * keywords.
     */
    private static final Map<Class<?>, String> KEYWORDS = ImmutableMap.<Class<?>, String>builder()
            .put(Modifier.PublicModifier.class, "public")
            .put(Modifier.PrivateModifier.class, "private")
            .put(Modifier.ProtectedModifier.class, "protected")
            .put(Modifier.AbstractModifier.class, "abstract")
            .put(Modifier.FinalModifier.class, "final")
            .put(Modifier.GlobalModifier.class, "global")
            .put(Modifier.InheritedSharingModifier.class, "inherited sharing")
            .put(Modifier.OverrideModifier.class, "override")
            .put(Modifier.StaticModifier.class, "static")
            .put(Modifier.TestMethodModifier.class, "testMethod")
            .put(Modifier.TransientModifier.class, "transient")
            .put(Modifier.VirtualModifier.class, "virtual")
            .put(Modifier.WebServiceModifier.class, "webService")
            .put(Modifier.WithSharingModifier.class, "with sharing")
            .put(Modifier.WithoutSharingModifier.class, "without sharing")
            .build();

    private final String indent;
    /**
     * Built on first use, so repeated nested() calls on one factory return the same deeper
     * factory.
     */
    private PrinterFactory nested;

    private PrinterFactory(String indent) {
        this.indent = indent;
    }

    /** The factory of top-level statements (no indent). */
    public static PrinterFactory create() {
        return new PrinterFactory("");
    }

    public String indent() {
        return indent;
    }

    /** The factory one level deeper. */
    public synchronized PrinterFactory nested() {
        // The check and the assignment run under the method's lock, so threads that share a
        // factory get one nested instance. For example, create().nested().nested() has an indent
        // of eight spaces.
        if (nested == null) {
            nested = new PrinterFactory(indent + STEP);
        }
        return nested;
    }

    public Printer<Stmnt> stmntPrinter() {
        // Each call builds a new StmntPrinter bound to this factory, so its statements print at
        // this level's indent.
        return new StmntPrinter(this);
    }

    public Printer<Expr> exprPrinter() {
        return ExprPrinter.get();
    }

    public Printer<List<Expr>> exprListPrinter() {
        return ListPrinter.create(exprPrinter(), ", ", "", "");
    }

    public Printer<List<Identifier>> dottedIdentifier() {
        // Each identifier prints its value, joined with "." (names System and debug give
        // "System.debug").
        return ListPrinter.create((name, ctx) -> name.getValue(), ".", "", "");
    }

    public Printer<FieldIdentifier> fieldIdentifierPrinter() {
        // Recursive: when an entity is present, its whole path is printed first, followed by ".",
        // so a chain of entities prints as one dotted path ending in this field.
        return (x, ctx) -> x.entity.map(entity -> fieldIdentifierPrinter().print(entity, ctx) + ".").orElse("")
                + x.field.getValue();
    }

    /**
     * A body: "{", its statements one level deeper, "} " at this level. A single statement gets braces too; an
     * absent body prints as ";".
     */
    public Printer<Optional<Stmnt>> optionalNestedStmntPrinter() {
        return (x, ctx) -> {
            // A null Optional is treated like an empty one.
            if (x == null || !x.isPresent()) {
                return ";";
            }
            // A block contributes its own statement list. Any other statement is wrapped in a
            // one-element list, which is how it gets braces.
            List<Stmnt> stmnts = x.get() instanceof Stmnt.BlockStmnt
                    ? ((Stmnt.BlockStmnt) x.get()).stmnts
                    : List.of(x.get());
            // Statements go through the nested factory, and the "\n" suffix ends the last one with
            // a newline. The closing brace uses this level's indent. An empty block gives "{\n} "
            // at top level, since ListPrinter prints nothing for an empty list. The trailing space
            // keeps text appended afterwards, such as else, apart.
            return "{\n" + ListPrinter.create(nested().stmntPrinter(), "\n", "", "\n").print(stmnts, ctx) + indent + "} ";
        };
    }

    public Printer<IfBlock> ifBlockPrinter() {
        // Only the parenthesized condition and the body are printed here. The keyword before them
        // is not.
        return (x, ctx) -> "(" + exprPrinter().print(x.expr, ctx) + ") "
                + optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }

    public Printer<ElseBlock> elseBlockPrinter() {
        return (x, ctx) -> "else " + optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }

    public Printer<CatchBlock> catchBlockPrinter() {
        // The type is printed through string concatenation, that is, its toString, followed by the
        // variable name.
        return (x, ctx) -> "(" + x.type + " " + x.name.getValue() + ") "
                + optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }

    public Printer<FinallyBlock> finallyBlockPrinter() {
        return (x, ctx) -> "finally " + optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }

    /** "indent modifiers Type a = 1, b;" */
    public Printer<VariableDecls> variableDeclsPrinter() {
        // Annotations print as "@" and the name only. All other modifiers take their keyword from
        // KEYWORDS.
        Printer<Modifier> modifier = (x, ctx) -> x instanceof Modifier.Annotation
                ? "@" + ((Modifier.Annotation) x).name.getValue()
                : KEYWORDS.get(x.getClass());
        Printer<VariableDecl> decl = (x, ctx) -> x.name.getValue()
                + OptionalPrinter.create(exprPrinter(), "", " = ", "").print(x.assignment, ctx);
        // The modifier list ends with a space only when it is non-empty. For example, final,
        // Integer, a = 1 and b print as indent + "final Integer a = 1, b;".
        return (x, ctx) -> indent + ListPrinter.create(modifier, " ", "", " ").print(x.modifiers, ctx)
                + x.type + " " + ListPrinter.create(decl, ", ", "", "").print(x.decls, ctx) + ";";
    }

    /** "Type name : expr" or "init; condition; control" */
    public Printer<ForControl> forControlPrinter() {
        return (x, ctx) -> x.match(new ForControl.MatchBlock<String>() {
            @Override
            public String _case(ForControl.EnhancedForControl x) {
                return x.type + " " + x.name.getValue() + " : " + exprPrinter().print(x.init, ctx);
            }

            @Override
            public String _case(ForControl.CStyleForControl x) {
                Printer<Optional<Expr>> optionalExpr = OptionalPrinter.create(exprPrinter(), "", "", "");
                // The init statement is printed through create(), a fresh top-level factory, so it
                // gets no indent inside the parentheses.
                return OptionalPrinter.create(create().stmntPrinter(), ";", "", "").print(x.init, ctx) + " "
                        + optionalExpr.print(x.condition, ctx) + "; " + optionalExpr.print(x.control, ctx);
            }
        });
    }

    /** A when branch, one level deeper than its switch. */
    public Printer<WhenBlock> whenBlockPrinter() {
        // inner sits one level deeper than the switch. Each when line takes inner's indent, and
        // its body statements take the level below that.
        PrinterFactory inner = nested();
        Printer<WhenCase> whenCase = (x, ctx) -> x.match(new WhenCase.MatchBlock<String>() {
            @Override
            public String _case(WhenCase.LiteralCase x) {
                return exprPrinter().print(x.expr, ctx);
            }

            @Override
            public String _case(WhenCase.EnumCase x) {
                return dottedIdentifier().print(x.identifiers, ctx);
            }
        });
        // Every branch starts with inner's indent and "when ", then the text of its case.
        return (x, ctx) -> inner.indent() + "when " + x.match(new WhenBlock.MatchBlock<String>() {
            @Override
            public String _case(WhenBlock.TypeWhen x) {
                // A type branch prints the type, the bound name and then the body, for example
                // "when Account a {".
                return x.typeRef + " " + x.name.getValue() + " " + inner.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(WhenBlock.ValueWhen x) {
                // The case list ends with a space only when non-empty. For example, cases 1 and 2
                // give "when 1, 2 {".
                return ListPrinter.create(whenCase, ", ", "", " ").print(x.whenCases, ctx)
                        + inner.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(WhenBlock.ElseWhen x) {
                // The else branch has no cases, only the body.
                return "else " + inner.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }
        });
    }
}
