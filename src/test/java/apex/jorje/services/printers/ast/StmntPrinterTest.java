/*
 * Builds statement nodes directly through the AST factory methods and checks the exact text
 * StmntPrinter produces for them, including indentation, spacing and line breaks. Each case prints
 * with the factory from PrinterUtil and an empty print context, covering return, if/else, do-while
 * and DML run-as modes.
 */
package apex.jorje.services.printers.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import apex.jorje.data.Identifiers;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.PrintContexts;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class StmntPrinterTest {
    /**
     * No node carries a source position, since only the printed text is compared.
     */
    private static final Location L = Locations.NONE;

    private static String print(Stmnt stmnt) {
        return new StmntPrinter(PrinterUtil.get().getFactory()).print(stmnt, PrintContexts.empty());
    }

    /**
     * Builds a variable reference from one identifier, with the leading optional left empty.
     */
    private static Expr var(String name) {
        return Expr._VariableExpr(Optional.empty(), false, List.of(Identifiers.newIdentifier(name)));
    }

    @Test
    void printsReturnWithAndWithoutValue() {
        assertEquals("return;", print(Stmnt._ReturnStmnt(L, Optional.empty())));
        assertEquals("return x;", print(Stmnt._ReturnStmnt(L, Optional.of(var("x")))));
    }

    @Test
    void printsIfElseWithNestedBlocks() {
        Expr cond = Expr._BooleanExpr(var("a"), BooleanOp.GREATER_THAN, Expr._LiteralExpr(L, LiteralType.INTEGER, 1));
        Stmnt then = Stmnt._BlockStmnt(L, List.of(Stmnt._ReturnStmnt(L, Optional.of(var("a")))));
        Stmnt otherwise = Stmnt._ReturnStmnt(L, Optional.of(Expr._LiteralExpr(L, LiteralType.STRING, "it's")));
        Stmnt ifElse = Stmnt._IfElseBlock(L, List.of(IfBlock._IfBlock(L, cond, then)),
                Optional.of(ElseBlock._ElseBlock(L, otherwise)));
        // Block contents are indented four spaces, and the quote in it's is escaped back as \'.
        // The if/else ends with a trailing space after its final brace.
        assertEquals("if (a > 1) {\n    return a;\n} else {\n    return 'it\\'s';\n} ", print(ifElse));
    }

    @Test
    void printsDoWhileWithItsSemicolon() {
        Stmnt body = Stmnt._BlockStmnt(L, List.of(Stmnt._ReturnStmnt(L, Optional.empty())));
        // Unlike if, do puts its brace on the next row and writes while(a) with no space, ending
        // in a semicolon.
        assertEquals("do\n{\n    return;\n} while(a);", print(Stmnt._DoLoop(L, body, var("a"))));
    }

    @Test
    void printsDmlRunAsMode() {
        Expr accounts = var("accounts");
        // A present run-as identifier prints as "as user" between the keyword and the target, and
        // an empty one prints nothing.
        assertEquals("insert as user accounts;",
                print(Stmnt._DmlInsertStmnt(L, accounts, Optional.of(Identifiers.newIdentifier("user")))));
        assertEquals("delete accounts;", print(Stmnt._DmlDeleteStmnt(L, accounts, Optional.empty())));
        // The upsert field prints after the target by its field name only.
        assertEquals("upsert accounts Ext__c;", print(Stmnt._DmlUpsertStmnt(L, accounts,
                Optional.of(FieldIdentifier._FieldIdentifier(Optional.empty(), Identifiers.newIdentifier("Ext__c"))),
                Optional.empty())));
    }
}
