/*
 * Turns a statement AST node back into source text by dispatching on its variant through a
 * Stmnt.MatchBlock. Each case starts with the indent and hands its sub-parts to printers from the
 * PrinterFactory, such as expressions, nested statements, if, catch, finally and when blocks,
 * declarations and for headers. OptionalPrinter and ListPrinter wrap those printers for optional
 * and repeated parts. The same PrintContext is passed to every delegate, and a do loop's body
 * recurses back into this printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.WhenBlock;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

public class StmntPrinter implements Printer<Stmnt> {
    /**
     * Read once from the factory in the constructor, so a given instance always prints at the same
     * indentation.
     */
    private final String indent;
    private final PrinterFactory factory;

    public StmntPrinter(PrinterFactory factory) {
        this.indent = factory.indent();
        this.factory = factory;
    }

    @Override
    public String print(Stmnt x, PrintContext ctx) {
        return x.match(new Stmnt.MatchBlock<String>() {
            @Override
            public String _case(Stmnt.BlockStmnt x) {
                // A block statement is wrapped in Optional.of, so it goes through the same
                // nested-statement printer that loop bodies use.
                return indent + factory.optionalNestedStmntPrinter().print(Optional.of(x), ctx);
            }

            @Override
            public String _case(Stmnt.ExpressionStmnt x) {
                return indent +  factory.exprPrinter().print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.ReturnStmnt x) {
                // No space follows "return" in the literal. The " " given to OptionalPrinter comes
                // with the expression, giving "return x;" or, with no expression, "return;".
                final Printer<Optional<Expr>> optionalExpr =
                        OptionalPrinter.create(factory.exprPrinter(), "", " ", "");
                return indent + "return" + optionalExpr.print(x.expr, ctx) + ";";
            }

            @Override
            public String _case(Stmnt.ThrowStmnt x) {
                return indent + "throw " + factory.exprPrinter().print(x.expr, ctx) +
                    ";";
            }

            @Override
            public String _case(Stmnt.BreakStmnt x) {
                return indent + "break;";
            }

            @Override
            public String _case(Stmnt.ContinueStmnt x) {
                return indent + "continue;";
            }

            @Override
            public String _case(Stmnt.DmlInsertStmnt x) {
                // When runAsMode holds a mode M, the text reads "insert as M <expr>;", and
                // otherwise "insert <expr>;". Every DML case below builds its prefix the same way.
                final String runAsModeValue = x.runAsMode.isPresent() ? "as " + x.runAsMode.get() + " " : "";
                return indent + "insert " + runAsModeValue +
                    factory.exprPrinter().print(x.expr, ctx) +
                    ";";
            }

            @Override
            public String _case(Stmnt.DmlUpdateStmnt x) {
                final String runAsModeValue = x.runAsMode.isPresent() ? "as " + x.runAsMode.get() + " " : "";
                return indent + "update " + runAsModeValue +
                    factory.exprPrinter().print(x.expr, ctx) +
                    ";";
            }

            @Override
            public String _case(Stmnt.DmlUpsertStmnt x) {
                final String runAsModeValue = x.runAsMode.isPresent() ? "as " + x.runAsMode.get() + " " : "";
                // The optional field identifier follows the expression after a space.
                Printer<Optional<FieldIdentifier>> optionalFieldIdentifier =
                    OptionalPrinter.create(factory.fieldIdentifierPrinter(), "", " ", "");
                return indent + "upsert " + runAsModeValue +
                    factory.exprPrinter().print(x.expr, ctx) +
                    optionalFieldIdentifier.print(x.id, ctx) +
                    ";";
            }

            @Override
            public String _case(Stmnt.DmlDeleteStmnt x) {
                final String runAsModeValue = x.runAsMode.isPresent() ? "as " + x.runAsMode.get() + " " : "";
                return indent + "delete " + runAsModeValue +
                    factory.exprPrinter().print(x.expr, ctx) +
                    ";";
            }

            @Override
            public String _case(Stmnt.DmlUndeleteStmnt x) {
                final String runAsModeValue = x.runAsMode.isPresent() ? "as " + x.runAsMode.get() + " " : "";
                return indent + "undelete " + runAsModeValue +
                    factory.exprPrinter().print(x.expr, ctx) +
                    ";";
            }

            @Override
            public String _case(Stmnt.DmlMergeStmnt x) {
                final String runAsModeValue = x.runAsMode.isPresent() ? "as " + x.runAsMode.get() + " " : "";
                // Prints the two operands in order, expr1 then expr2, separated by one space, as
                // in "merge a b;".
                return indent + "merge " + runAsModeValue +
                    factory.exprPrinter().print(x.expr1, ctx) +
                    " " +
                    factory.exprPrinter().print(x.expr2, ctx) +
                    ";";
            }

            @Override
            public String _case(Stmnt.WhileLoop x) {
                // The body x.stmnt is passed as it is, unlike the Optional.of wrapping used for
                // block, run-as and try bodies.
                return indent +"while(" +
                    factory.exprPrinter().print(x.condition, ctx) + ") " +
                    factory.optionalNestedStmntPrinter().print(x.stmnt, ctx);
            }

            @Override
            public String _case(Stmnt.DoLoop x) {
                // The body is printed by this printer, not the nested-statement printer, so it
                // gets this instance's indent after the newline. Nothing is inserted between the
                // body text and "while".
                return indent + "do\n" + StmntPrinter.this.print(x.stmnt, ctx) +
                    "while(" +
                    factory.exprPrinter().print(x.condition, ctx) +
                    ");";
            }

            @Override
            public String _case(Stmnt.IfElseBlock x) {
                // The branch keywords come from the ListPrinter arguments "if " and "else if ",
                // not from the if-block printer. The else part is added only through the
                // OptionalPrinter.
                final Printer<List<IfBlock>> ifBlockListPrinter =
                        ListPrinter.create(factory.ifBlockPrinter(), "else if ", "if ", "");
                final Printer<Optional<ElseBlock>> optionalElseBlock =
                        OptionalPrinter.create(factory.elseBlockPrinter(), "", "", "");
                return indent +
                    ifBlockListPrinter.print(x.ifBlocks, ctx) +
                    optionalElseBlock.print(x.elseBlock, ctx);
            }

            @Override
            public String _case(Stmnt.RunAsBlock x) {
                // The parameters are joined by the expression-list printer inside
                // "system.runas(...)". The body is then wrapped in Optional.of like a block
                // statement.
                return indent + "system.runas(" +
                    factory.exprListPrinter().print(x.inputParameters, ctx) +
                    ")" +
                    factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
            }

            @Override
            public String _case(Stmnt.TryCatchFinallyBlock x) {
                final Printer<List<CatchBlock>> catchBlockListPrinter =
                        ListPrinter.create(factory.catchBlockPrinter(), "catch ", "catch ", "");
                final Printer<Optional<FinallyBlock>> optionalFinallyBlockPrinter =
                        OptionalPrinter.create(factory.finallyBlockPrinter(), "", "", "");

                // The order is the try body, then the catch clauses, then the optional finally, as
                // the syntax requires.
                return indent + "try " +
                    factory.optionalNestedStmntPrinter().print(Optional.of(x.tryBlock), ctx) +
                    catchBlockListPrinter.print(x.catchBlocks, ctx) +
                    optionalFinallyBlockPrinter.print(x.finallyBlock, ctx);
            }

            @Override
            public String _case(Stmnt.VariableDeclStmnt x) {
                // No indent is added here, unlike the other cases, so any indentation is left to
                // the declarations printer.
                return StmntPrinter.this.factory.variableDeclsPrinter().print(x.variableDecls, ctx);
            }

            @Override
            public String _case(Stmnt.ForLoop x) {
                // The for-control printer renders the whole header between the parentheses, and
                // the body follows after ") ".
                return StmntPrinter.this.indent + "for (" + StmntPrinter.this.factory.forControlPrinter().print(x.forControl, ctx) + ") " + StmntPrinter.this.factory.optionalNestedStmntPrinter()
                    .print(x.stmnt, ctx);
            }

            @Override
            public String _case(Stmnt.SwitchStmnt x) {
                final Printer<List<WhenBlock>> whenBlockPrinter =
                        ListPrinter.create(factory.whenBlockPrinter(), "\n", "", "");
                // When blocks are separated by newlines inside " {\n" and "\n}". For example, two
                // blocks give "switch on x {\n<when1>\n<when2>\n}".
                return StmntPrinter.this.indent + "switch on " + StmntPrinter.this.factory.exprPrinter().print(x.expr, ctx) + " {\n" + whenBlockPrinter.print(x.whenBlocks,
                    ctx) + "\n}";
            }
        });
    }
}
