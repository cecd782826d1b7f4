/*
 * Prints an Expr tree back to Apex text by recursion: print matches the expression's case, and
 * each case builds its text from the printed text of its subexpressions. Helpers inside the match
 * block share the current PrintContext, join argument lists through ListPrinter and build dotted
 * names with optional safe navigation. Literals are rendered by a static switch on their
 * LiteralType.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VersionRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;
import java.util.Optional;

/**
 * Prints an expression back as Apex source, operators spaced, no parentheses beyond those of NestedExpr.
 */
public final class ExprPrinter implements Printer<Expr> {
    /**
     * The printer holds no state, so one instance serves every caller.
     */
    private static final ExprPrinter INSTANCE = new ExprPrinter();

    private ExprPrinter() {
    }

    public static ExprPrinter get() {
        return INSTANCE;
    }

    @Override
    public String print(Expr expr, PrintContext ctx) {
        return expr.match(new Expr.MatchBlock<String>() {
            // Recurses through the outer print with the same ctx.
            private String p(Expr x) {
                return print(x, ctx);
            }

            private String list(List<Expr> exprs) {
                // Inside the anonymous block, this is the match block, so the outer printer is
                // named through ExprPrinter.this.
                return ListPrinter.create(ExprPrinter.this, ", ", "", "").print(exprs, ctx);
            }

            private String names(List<Identifier> names) {
                return ListPrinter.create((Identifier name, PrintContext c) -> name.getValue(), ".", "", "").print(names, ctx);
            }

            private String dotted(Optional<Expr> dottedExpr, boolean isSafeNav, List<Identifier> names) {
                // For example, a dotted expression a with safe navigation and names b and c gives
                // "a?.b.c". With no dotted expression, only "b.c" prints.
                return dottedExpr.map(x -> p(x) + (isSafeNav ? "?." : ".")).orElse("") + names(names);
            }

            @Override
            public String _case(Expr.AssignmentExpr x) {
                // Assignment, binary and boolean cases all put the operator symbol between spaced
                // operands, as in "a += 1".
                return p(x.left) + " " + x.op.symbol + " " + p(x.right);
            }

            @Override
            public String _case(Expr.TernaryExpr x) {
                // The three parts print in order with spaced "?" and ":", as in "x ? 1 : 2".
                return p(x.condition) + " ? " + p(x.trueExpr) + " : " + p(x.falseExpr);
            }

            @Override
            public String _case(Expr.BinaryExpr x) {
                return p(x.left) + " " + x.op.symbol + " " + p(x.right);
            }

            @Override
            public String _case(Expr.NullCoalescingExpr x) {
                return p(x.left) + " ?? " + p(x.right);
            }

            @Override
            public String _case(Expr.BooleanExpr x) {
                return p(x.left) + " " + x.op.symbol + " " + p(x.right);
            }

            @Override
            public String _case(Expr.CastExpr x) {
                // The cast prints as "(Integer) x", with a space after the closing parenthesis.
                return "(" + x.type + ") " + p(x.expr);
            }

            @Override
            public String _case(Expr.InstanceOf x) {
                return p(x.expr) + " instanceof " + x.type;
            }

            @Override
            public String _case(Expr.TriggerVariableExpr x) {
                // The trigger variable name follows a fixed "Trigger." prefix.
                return "Trigger." + x.variable.getValue();
            }

            @Override
            public String _case(Expr.PackageVersionExpr x) {
                // A structured version prints major and minor joined by a dot, as in
                // "Package.Version.1.2".
                return "Package.Version." + x.version.match(new VersionRef.MatchBlock<String>() {
                    @Override
                    public String _case(VersionRef.RequestVersion v) {
                        return "Request";
                    }

                    @Override
                    public String _case(VersionRef.StructuredVersion v) {
                        return v.major + "." + v.minor;
                    }
                });
            }

            @Override
            public String _case(Expr.PrefixExpr x) {
                // Prefix and postfix operators attach with no space, as in "-x" and "i++".
                return x.op.symbol + p(x.expr);
            }

            @Override
            public String _case(Expr.PostfixExpr x) {
                return p(x.expr) + x.op.symbol;
            }

            @Override
            public String _case(Expr.ArrayExpr x) {
                return p(x.expr) + "[" + p(x.index) + "]";
            }

            @Override
            public String _case(Expr.VariableExpr x) {
                return dotted(x.dottedExpr, x.isSafeNav, x.names);
            }

            @Override
            public String _case(Expr.MethodCallExpr x) {
                // The call's dotted name is followed by its arguments, as in "a.b(c, d)".
                return dotted(x.dottedExpr, x.isSafeNav, x.names) + "(" + list(x.inputParameters) + ")";
            }

            @Override
            public String _case(Expr.JavaMethodCallExpr x) {
                // Java references print their dotted names after a "java:" prefix.
                return "java:" + names(x.names) + "(" + list(x.inputParameters) + ")";
            }

            @Override
            public String _case(Expr.JavaVariableExpr x) {
                return "java:" + names(x.names);
            }

            @Override
            public String _case(Expr.SuperMethodCallExpr x) {
                // This prints the constructor-call form super(...). A plain super reference prints
                // "super" alone.
                return "super(" + list(x.inputParameters) + ")";
            }

            @Override
            public String _case(Expr.SuperVariableExpr x) {
                return "super";
            }

            @Override
            public String _case(Expr.ThisMethodCallExpr x) {
                return "this(" + list(x.inputParameters) + ")";
            }

            @Override
            public String _case(Expr.ThisVariableExpr x) {
                return "this";
            }

            @Override
            public String _case(Expr.ClassRefExpr x) {
                // A class reference prints the type followed by ".class".
                return x.type + ".class";
            }

            @Override
            public String _case(Expr.LiteralExpr x) {
                return literal(x.type, x.literal);
            }

            @Override
            public String _case(Expr.NewExpr x) {
                return "new " + x.creator.match(new NewObject.MatchBlock<String>() {
                    private String types(String collection, List<TypeRef> types) {
                        // Type arguments get angle brackets only when there are any. For example,
                        // List with String gives "List<String>", and with no types gives "List".
                        return collection + ListPrinter.create((TypeRef t, PrintContext c) -> t.toString(), ", ", "<", ">")
                                .print(types, ctx);
                    }

                    @Override
                    public String _case(NewObject.NewListInit n) {
                        // An absent initial expression leaves empty parentheses, as in
                        // "List<String>()".
                        return types("List", n.types) + "(" + n.expr.map(e -> p(e)).orElse("") + ")";
                    }

                    @Override
                    public String _case(NewObject.NewListLiteral n) {
                        return types("List", n.types) + "{" + list(n.values) + "}";
                    }

                    @Override
                    public String _case(NewObject.NewSetInit n) {
                        return types("Set", n.types) + "(" + n.expr.map(e -> p(e)).orElse("") + ")";
                    }

                    @Override
                    public String _case(NewObject.NewSetLiteral n) {
                        return types("Set", n.types) + "{" + list(n.values) + "}";
                    }

                    @Override
                    public String _case(NewObject.NewMapInit n) {
                        return types("Map", n.types) + "(" + n.expr.map(e -> p(e)).orElse("") + ")";
                    }

                    @Override
                    public String _case(NewObject.NewMapLiteral n) {
                        StringBuilder pairs = new StringBuilder();
                        // Each pair's separator depends on whether the builder is still empty,
                        // giving "{'a' => 1, 'b' => 2}".
                        n.pairs.forEach(pair -> pairs.append(pairs.length() == 0 ? "" : ", ")
                                .append(p(pair.key)).append(" => ").append(p(pair.value)));
                        return types("Map", n.types) + "{" + pairs + "}";
                    }

                    @Override
                    public String _case(NewObject.NewKeyValue n) {
                        StringBuilder pairs = new StringBuilder();
                        n.keyValues.forEach(pair -> pairs.append(pairs.length() == 0 ? "" : ", ")
                                .append(pair.name.getValue()).append(" = ").append(p(pair.value)));
                        // Name-value pairs use " = " inside parentheses, as in "Account(Name =
                        // 'x')".
                        return n.type + "(" + pairs + ")";
                    }

                    @Override
                    public String _case(NewObject.NewStandard n) {
                        return n.type + "(" + list(n.inputParameters) + ")";
                    }
                });
            }

            @Override
            public String _case(Expr.NestedExpr x) {
                // The parentheses the parse recorded are printed back around the inner expression.
                return "(" + p(x.expr) + ")";
            }

            @Override
            public String _case(Expr.SoqlExpr x) {
                // SOQL and SOSL print their raw query text in brackets rather than being rebuilt
                // from parts.
                return "[" + x.rawQuery + "]";
            }

            @Override
            public String _case(Expr.SoslExpr x) {
                return "[" + x.rawQuery + "]";
            }
        });
    }

    private static String literal(LiteralType type, Object value) {
        switch (type) {
            case STRING:
                // Backslashes are doubled first, so the backslashes added by the later
                // replacements are not doubled again. For example, it's prints as 'it\'s'.
                return "'" + String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "'";
            case LONG:
                // A long value 5 prints as "5L", and a double value 5.0 prints as "5.0d".
                return value + "L";
            case DOUBLE:
                return value + "d";
            case TRUE:
                return "true";
            case FALSE:
                return "false";
            case NULL:
                return "null";
            default:
                // Any other LiteralType prints the value's string form. A null value gives "null".
                return String.valueOf(value);
        }
    }
}
