/*
 * Compiles small Apex sources in memory and checks reported errors, the types given to
 * expressions, type resolution across units, and member visibility. A single Account unit is
 * compiled once and passed as the already compiled units for most other compiles. Error positions
 * here are one-based line and column, unlike the zero-based positions of the language server
 * tests.
 */
package apex.jorje.semantic.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ApexCompilerTest {
    /**
     * Compiled once for the whole class with the last flag true. Most other compiles pass false
     * and list these units as their second argument.
     */
    private static final List<CodeUnit> SOBJECTS = ApexCompiler.compile(List.of(
            source("Account", "global class Account { global Id Id; global String Name; global Decimal AnnualRevenue; }")),
        List.of(), true);

    private static SourceFile source(String name, String body) {
        return SourceFile.builder().setBody(body).setKnownName("file:///" + name + ".cls").build();
    }

    private static CodeUnit compile(String body) {
        // Compiles one source named Test against the Account unit and returns its only unit.
        return ApexCompiler.compile(List.of(source("Test", body)), SOBJECTS, false).get(0);
    }

    /** "line:column message" for each error. */
    private static List<String> errors(CodeUnit unit) {
        return unit.getErrors().getErrors().stream()
            .map(e -> e.getLoc().getLine() + ":" + e.getLoc().getColumn() + " " + e.getError())
            .collect(Collectors.toList());
    }

    private static void assertError(String body, String expected) {
        List<String> errors = errors(compile(body));
        // Uses a prefix match, so the expected text may stop before the end of the message. The
        // failure message lists all errors found.
        assertTrue(errors.stream().anyMatch(e -> e.startsWith(expected)), () -> expected + " not in " + errors);
    }

    @Test
    void validClassCompilesAndTypesItsExpressions() {
        // Covers fields, a property, both loop forms, a SOQL query with a bind, list creation,
        // switch, while and string building, all of which must compile without errors.
        CodeUnit unit = compile(String.join("\n",
            "public class Test {",
            "    private Integer count = 0;",
            "    public String name { get; set; }",
            "    public Integer run(String s, List<Integer> xs) {",
            "        Integer total = s.length();",
            "        for (Integer x : xs) { total += x; }",
            "        for (Integer i = 0; i < 3; i++) { total = total + i; }",
            "        List<Account> accounts = [SELECT Id, Name FROM Account WHERE Name = :s];",
            "        List<Account> created = new List<Account>();",
            "        switch on total { when 1 { name = 'one'; } when else { name = 'n' + total; } }",
            "        while (total > 10) { total--; }",
            "        System.debug(name + ' ' + accounts.size() + created.size());",
            "        return total + count;",
            "    }",
            "}"));
        assertEquals(List.of(), errors(unit));
        assertEquals("Test", unit.getType().getApexName());

        List<String> types = new ArrayList<>();
        // Walks the finished tree. defaultVisit returning true makes the visitor enter every node,
        // and the four visitEnd overrides record the type of each method call, object creation,
        // list creation and SOQL query.
        unit.additionalValidate(new AstVisitor<Scope>() {
            @Override
            protected boolean defaultVisit() {
                return true;
            }

            @Override
            public void visitEnd(MethodCallExpression node, Scope scope) {
                add(node);
            }

            @Override
            public void visitEnd(NewObjectExpression node, Scope scope) {
                add(node);
            }

            @Override
            public void visitEnd(NewListInitExpression node, Scope scope) {
                add(node);
            }

            @Override
            public void visitEnd(SoqlExpression node, Scope scope) {
                add(node);
            }

            private void add(Expression node) {
                types.add(node.getType().getApexName());
            }
        });
        assertTrue(types.contains("Integer"), types::toString);
        assertTrue(types.contains("List<Account>"), types::toString);
        // Exactly two List<Account> results come from the SOQL query and the new List<Account>(),
        // while the size and length calls give Integer.
        assertEquals(2, types.stream().filter("List<Account>"::equals).count(), types::toString);
    }

    @Test
    void errorsAreReportedWhereTheyAre() {
        // Columns count from 1: "public class Test { void m() { Integer i = " is 43 characters, so
        // unknownVar starts at column 44.
        assertError("public class Test { void m() { Integer i = unknownVar; } }", "1:44 Variable does not exist: unknownVar");
        assertError("public class Test { void m() { noSuchMethod(); } }", "1:32 Method does not exist or incorrect signature: noSuchMethod()");
        assertError("public class Test { void m() { Foo f; } }", "1:32 Invalid type: Foo");
        assertError("public class Test { void m() { Integer i = 'a'; } }", "1:44 Illegal assignment from String to Integer");
        // The statement after return starts at column 45 and is reported as unreachable.
        assertError("public class Test { Integer m() { return 1; Integer i = 2; } }", "1:45 Unreachable statement");
        assertError(String.join("\n",
            "public virtual class Test { public void m() {}",
            "  class Sub extends Test { public override void m() {} } }"), "2:49 Non-virtual, non-abstract methods cannot be overridden: void Test.Sub.m()");
        assertError(String.join("\n",
            "public class Test { interface Shape { Integer area(); }",
            "  class Box implements Shape { } }"), "2:9 Class Test.Box must implement the method: Integer Test.Shape.area()");
        assertError(String.join("\n",
            "public class Test {",
            "  @InvocableMethod(label='x' iconName='slds:bogus:add')",
            "  public static void m(List<String> xs) {} }"), "2:30 Invalid icon name: slds:bogus:add");
    }

    @Test
    void typesResolveAcrossUnits() {
        List<CodeUnit> units = ApexCompiler.compile(List.of(
                source("Caller", "public class Caller { Helper h = new Helper(); Integer n = h.twice(2); }"),
                source("Helper", "public class Helper { public Integer twice(Integer i) { return i * 2; } }")),
            SOBJECTS, false);
        assertEquals(List.of(), errors(units.get(0)));
        assertEquals(List.of(), errors(units.get(1)));

        // Helper is compiled alone with an unknown type, so it carries errors. It is then used as
        // the only dependency of Caller, whose first error reports it as invalid.
        CodeUnit broken = ApexCompiler.compile(List.of(source("Helper", "public class Helper { Foo f; }")), SOBJECTS, false).get(0);
        CodeUnit caller = ApexCompiler.compile(
            List.of(source("Caller", "public class Caller { Helper h; }")), List.of(broken), false).get(0);
        assertTrue(errors(caller).get(0).contains("Dependent class is invalid"), errors(caller)::toString);
    }

    @Test
    void privateFieldsAreHiddenButAPrivateRecordTakesStores() {
        // Holder keeps an Account record, an Integer and a static Account, all private.
        CodeUnit holder = ApexCompiler.compile(List.of(
            source("Holder", "public class Holder { private Account acc; private Integer n; private static Account top; }")),
            SOBJECTS, false).get(0);
        // User1 compiles against both the sObject units and Holder.
        List<CodeUnit> visible = new ArrayList<>(SOBJECTS);
        visible.add(holder);
        CodeUnit user = ApexCompiler.compile(List.of(source("User1",
            "public class User1 { void m(Holder h) { h.acc.Name = 'x'; Integer i = h.n; String s = Holder.top.Name; } }")),
            visible, false).get(0);
        // Only n at column 73 and top at column 94 are reported; writing through the private
        // record h.acc.Name raises no error.
        assertEquals(List.of("1:73 Variable is not visible: n", "1:94 Variable is not visible: top"), errors(user));
    }
}
