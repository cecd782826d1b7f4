/*
 * Parses Apex source with ParserEngine and checks the resulting syntax tree, error list and
 * collected comments. Every test goes through the parse helper, which always collects comments and
 * uses the new SOQL parser, so hidden tokens are available in each case. One large class source
 * covers member kinds, statements and expressions at once, and its tree is checked by position.
 * Smaller sources cover triggers, enums, interfaces, anonymous blocks, error locations and comment
 * capture.
 */
package apex.jorje.semantic.compiler.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.parser.impl.HiddenToken;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.exception.ParseException;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParserEngineTest {
    /**
     * Rows are joined with newlines so parser locations map onto them, and the Java escape makes
     * the Apex literal read 'it\'s'. Members are counted in declaration order: field, property,
     * static block, two constructors, interface, enum and run, which gives the eight the test
     * expects.
     */
    private static final String CLASS = String.join("\n",
            "public with sharing class Foo extends Bar implements Baz {",
            "    @AuraEnabled(cacheable=true) public static final Integer MAX = 5, MIN;",
            "    public String name { get; private set { name = value; } }",
            "    static { MIN = 1; }",
            "    public Foo() { this(1); }",
            "    public Foo(Integer i) { super(); }",
            "    private interface Inner { void run(); }",
            "    public enum Color { RED, GREEN }",
            "    public void run(List<Account> accs, final String s) {",
            "        Integer i = 0, j;",
            "        i += 2; i >>= 1; j = i < 3 ? -1 : i >> 2; j = i ?? 0;",
            "        if (i > 2 && j != 3 || !(i == 1)) { i++; } else if (i <> 4) { --i; } else i = ~i & 3 | 4 ^ 5;",
            "        for (Integer k = 0; k < 10; k++) { continue; }",
            "        for (Account a : accs) { break; }",
            "        while (i > 0) i--;",
            "        do { i++; } while (i < 10);",
            "        try { throw new MyException('it\\'s'); } catch (DmlException e) { System.debug(e); } finally { i = 0; }",
            "        insert accs; update as user accs[0]; upsert accs Account.Ext__c; delete accs; undelete accs; merge accs[0] accs[1];",
            "        List<Account> q = [SELECT Id FROM Account WHERE Name = :s AND Id IN :accs.keySet() LIMIT :i];",
            "        List<List<SObject>> r = [FIND :s IN ALL FIELDS RETURNING Account(Name)];",
            "        switch on i { when 1, 2 { i = 3; } when else { return; } }",
            "        switch on o { when Account a { } when null { } }",
            "        System.runAs(u) { i = 1; }",
            "        Object o = (Account) accs.get(0); Boolean b = o instanceof Account || o instanceof List<Integer> && 1 < 2;",
            "        Object t = a?.b.c(), n = Trigger.new, c = Foo.class, p = this.name, w = super.toString();",
            "        Decimal d = 1.5; Long l = 5L; Double dd = 1.5d; Datetime dt = 2020-01-01T10:00:00Z;",
            "        String[] arr = new String[]{'a'}; arr = new String[5];",
            "        Set<String> ss = new Set<String>{'a'}; Map<String, Integer> mm = new Map<String, Integer>{'a' => 1};",
            "        mm = new Map<String, Integer>(); ss = new Set<String>(); accs = new List<Account>();",
            "        Account acc = new Account(Name = 'x'); new Foo().run(null, s); return;",
            "    }",
            "}");

    /**
     * The type picks between the named and anonymous parsers, and only the body is set on the
     * SourceFile.
     */
    private static ParserOutput parse(ParserEngine.Type type, String body) {
        return ParserEngine.get(type).parse(SourceFile.builder().setBody(body).build(),
                ParserEngine.HiddenTokenBehavior.COLLECT_COMMENTS, ParserEngine.SoqlParserType.NEW);
    }

    /**
     * Comparing against an empty list, rather than checking a size, makes a failure print the
     * actual errors.
     */
    private static void assertNoErrors(ParserOutput output) {
        assertEquals(List.of(), output.getSyntaxErrors());
        assertEquals(List.of(), output.getInternalErrors());
    }

    @Test
    void parsesEveryGroupOfAClass() {
        ParserOutput output = parse(ParserEngine.Type.NAMED, CLASS);
        assertNoErrors(output);
        // A class source must yield a ClassDeclUnit, and the cast throws ClassCastException if the
        // parser produces another unit kind.
        ClassDecl decl = ((CompilationUnit.ClassDeclUnit) output.getUnit()).body;
        assertEquals("Foo", decl.name.getValue());
        assertEquals(8, decl.members.size());
        assertInstanceOf(BlockMember.FieldMember.class, decl.members.get(0));
        assertInstanceOf(BlockMember.PropertyMember.class, decl.members.get(1));
        assertInstanceOf(BlockMember.StaticStmntBlockMember.class, decl.members.get(2));
        MethodDecl constructor = ((BlockMember.MethodMember) decl.members.get(3)).methodDecl;
        // A constructor has no return type, so its type is empty, while run at index 7 carries
        // void.
        assertTrue(constructor.type.isEmpty());
        MethodDecl run = ((BlockMember.MethodMember) decl.members.get(7)).methodDecl;
        assertEquals("void", run.type.get().toString());
        assertEquals(2, run.parameters.size());
        List<Stmnt> body = ((Stmnt.BlockStmnt) run.stmnt.get()).stmnts;
        // Each semicolon-ended statement in run counts on its own even when several share a row,
        // and the whole if/else-if/else chain counts as one, which gives 39. Index 11 is insert
        // and 12 the update after it, 17 the SOQL declaration, 19 the first switch, 21 the runAs
        // block, 24 the five-variable Object declaration and 32 the Map literal declaration.
        assertEquals(39, body.size());
        assertInstanceOf(Stmnt.DmlUpdateStmnt.class, body.get(12));
        // The as user clause is kept as the run-as identifier on the DML node.
        assertEquals("user", ((Stmnt.DmlUpdateStmnt) body.get(12)).runAsMode.get().getValue());
        Expr.SoqlExpr soql = (Expr.SoqlExpr) ((Stmnt.VariableDeclStmnt) body.get(17)).variableDecls.decls.get(0).assignment.get();
        assertEquals("Account", soql.objectName.getValue());
        // The three binds are :s, :accs.keySet() and :i from the LIMIT clause.
        assertEquals(3, soql.binds.size());
        assertInstanceOf(Stmnt.SwitchStmnt.class, body.get(19));
        assertInstanceOf(Stmnt.RunAsBlock.class, body.get(21));
        List<?> decls = ((Stmnt.VariableDeclStmnt) body.get(24)).variableDecls.decls;
        // Declarators of one statement keep source order, so a?.b.c() comes first as a method
        // call, then Trigger.new as a trigger variable and Foo.class as a class reference.
        assertInstanceOf(Expr.MethodCallExpr.class, ((apex.jorje.data.ast.VariableDecl) decls.get(0)).assignment.get());
        assertInstanceOf(Expr.TriggerVariableExpr.class, ((apex.jorje.data.ast.VariableDecl) decls.get(1)).assignment.get());
        assertInstanceOf(Expr.ClassRefExpr.class, ((apex.jorje.data.ast.VariableDecl) decls.get(2)).assignment.get());
        Expr.NewExpr map = (Expr.NewExpr) ((Stmnt.VariableDeclStmnt) body.get(32)).variableDecls.decls.get(0).assignment.get();
        assertInstanceOf(NewObject.NewMapLiteral.class, map.creator);
    }

    @Test
    void parsesTriggerEnumInterfaceAndAnonymousBlock() {
        ParserOutput trigger = parse(ParserEngine.Type.NAMED,
                "trigger T on Account (before insert, after update) { for (Account a : Trigger.new) { a.Name = 'x'; } }");
        assertNoErrors(trigger);
        // Usages keep the order in which the trigger header lists them.
        assertEquals(List.of(TriggerUsage.BEFORE_INSERT, TriggerUsage.AFTER_UPDATE),
                ((CompilationUnit.TriggerDeclUnit) trigger.getUnit()).usages);
        ParserOutput enumOutput = parse(ParserEngine.Type.NAMED, "public enum Season { WINTER, SUMMER }");
        assertNoErrors(enumOutput);
        // Each enum constant counts as one member, which gives two here.
        assertEquals(2, ((CompilationUnit.EnumDeclUnit) enumOutput.getUnit()).body.members.size());
        ParserOutput iface = parse(ParserEngine.Type.NAMED, "global interface Shape extends Named { Decimal area(); }");
        assertNoErrors(iface);
        // The single method declaration is the only member, and the extends clause adds none.
        assertEquals(1, ((CompilationUnit.InterfaceDeclUnit) iface.getUnit()).body.members.size());
        // Anonymous code mixes statements with a method declaration, and each counts as one
        // member, which gives 3.
        ParserOutput anonymous = parse(ParserEngine.Type.ANONYMOUS, "Integer i = 1;\nSystem.debug(i);\nvoid m() { }");
        assertNoErrors(anonymous);
        assertEquals(3, ((CompilationUnit.AnonymousBlockUnit) anonymous.getUnit()).members.size());
    }

    @Test
    void reportsSyntaxErrorsWhereTheyAre() {
        // The missing semicolon after 5 is reported at the next token, x on row 4, column 5, with
        // columns counted from 1. A ClassDeclUnit is still produced despite the error.
        ParserOutput missing = parse(ParserEngine.Type.NAMED, "class A {\n  void m() {\n    Integer x = 5\n    x++;\n  }\n}");
        assertEquals(1, missing.getSyntaxErrors().size());
        ParseException error = missing.getSyntaxErrors().get(0);
        assertEquals(4, error.getLoc().getLine());
        assertEquals(5, error.getLoc().getColumn());
        assertInstanceOf(CompilationUnit.ClassDeclUnit.class, missing.getUnit());

        ParserOutput unexpected = parse(ParserEngine.Type.NAMED, "class A {\n  void m() {\n    Integer x = 5 );\n  }\n}");
        assertEquals(1, unexpected.getSyntaxErrors().size());
        assertEquals(3, unexpected.getSyntaxErrors().get(0).getLoc().getLine());
        assertEquals(19, unexpected.getSyntaxErrors().get(0).getLoc().getColumn());
        // The stray ) sits at column 19 of row 3. The start index is a 0-based offset into the
        // whole body: rows 1 and 2 take 10 and 13 characters, so 23 + 18 = 41.
        assertEquals(41, unexpected.getSyntaxErrors().get(0).getLoc().getStartIndex());
    }

    @Test
    void collectsComments() {
        ParserOutput output = parse(ParserEngine.Type.NAMED, "/* block */\nclass A { // line\n}");
        assertNoErrors(output);
        // The test relies on the map's values iterating in source order, block comment first, each
        // with its text and location.
        List<HiddenToken> comments = List.copyOf(output.getHiddenTokenMap().values());
        assertEquals("/* block */", comments.get(0).getValue());
        assertEquals("// line", comments.get(1).getValue());
        assertEquals(2, comments.get(1).getLocation().getLine());
    }
}
