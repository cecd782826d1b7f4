/*
 * Converts parser data nodes (statements, expressions, compilation units, property and field
 * declarations, annotations) into semantic AST nodes. Each create overload runs the data type's
 * match block and calls the constructor or factory for that variant, passing the defining node so
 * each new node knows its enclosing context. Null inputs, and missing for-loop controls or object
 * creators, map to INVALID sentinels instead of throwing. Assignment targets use a separate
 * dispatch, createStore, which accepts only variable, array, nested and unary-plus forms and wraps
 * everything else in IllegalStoreExpression. A few static helpers filter nulls from collections.
 */
package apex.jorje.semantic.ast;

import apex.common.collect.MoreCollections;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.InvalidDependentCompilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IllegalStoreExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NestedStoreExpression;
import apex.jorje.semantic.ast.expression.NewKeyValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.NullCoalescingExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.SwitchStatement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

public class AstNodes {
    /**
     * Accepts a declaration only if both it and its name are non-null, so declarations without a
     * name are dropped when used as a filter.
     */
    public static final Predicate<VariableDecl> VARIABLE_DECLS_FILTER = variable -> variable != null && variable.name != null;

    private static final AstNodes INSTANCE = new AstNodes();

    private AstNodes() {
    }

    public static AstNodes get() {
        return INSTANCE;
    }

    /**
     * Null-safe shortcut: a null node gives a null type instead of a NullPointerException.
     */
    public static TypeInfo getDefiningType(AstNode definingNode) {
        return definingNode == null ? null : definingNode.getDefiningType();
    }

    /**
     * A null or empty input gives an immutable empty list. Otherwise the result is Guava's
     * filtered live view, so later changes to the source collection show through, and elements
     * added to the view must not be null.
     */
    public static <T> Collection<T> filterNotNull(Collection<T> collection) {
        return MoreCollections.isNullOrEmpty(collection) ? ImmutableList.of() : Collections2.filter(collection, Objects::nonNull);
    }

    /**
     * Unlike filterNotNull, this calls isEmpty directly, so a null collection throws. Null
     * elements are skipped before the function runs: [a, null, b] gives [f(a), f(b)]. The function
     * must not return null, because ImmutableList.Builder rejects null elements.
     */
    public static <T, R> List<R> filterNullTransform(Collection<T> collection, Function<T, R> function) {
        if (collection.isEmpty()) {
            return ImmutableList.of();
        }

        ImmutableList.Builder<R> list = new ImmutableList.Builder<>();
        for (T element : collection) {
            if (element != null) {
                list.add(function.apply(element));
            }
        }

        return list.build();
    }

    /**
     * Maps each statement variant to its semantic class with the same defining node. A null
     * statement gives Statement.INVALID, so callers always get a non-null result.
     */
    public Statement create(final AstNode definingNode, Stmnt stmnt) {
        return stmnt == null ? Statement.INVALID : stmnt.match(new Stmnt.MatchBlock<Statement>() {
            @Override
            public Statement _case(Stmnt.BlockStmnt x) {
                // Block statements are the only variant built through a builder; every other
                // variant goes straight to a constructor.
                return BlockStatement.builder().setDefiningNode(definingNode).setStmnt(x).build();
            }

            @Override
            public Statement _case(Stmnt.ExpressionStmnt x) {
                return new ExpressionStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ReturnStmnt x) {
                return new ReturnStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ThrowStmnt x) {
                return new ThrowStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.BreakStmnt x) {
                return new BreakStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ContinueStmnt x) {
                return new ContinueStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlInsertStmnt x) {
                return new DmlInsertStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpdateStmnt x) {
                return new DmlUpdateStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpsertStmnt x) {
                return new DmlUpsertStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlDeleteStmnt x) {
                return new DmlDeleteStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUndeleteStmnt x) {
                return new DmlUndeleteStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlMergeStmnt x) {
                return new DmlMergeStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.WhileLoop x) {
                return new WhileLoopStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DoLoop x) {
                return new DoLoopStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.IfElseBlock x) {
                return new IfElseBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.RunAsBlock x) {
                return new RunAsBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.TryCatchFinallyBlock x) {
                return new TryCatchFinallyBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.VariableDeclStmnt x) {
                return new VariableDeclarationStatements(definingNode, x);
            }

            @Override
            public Statement _case(final Stmnt.ForLoop loop) {
                // A for loop splits on its control. An enhanced control ("for (x : list)") gives
                // ForEachStatement, and a C-style control gives ForLoopStatement. Both receive the
                // outer loop as well as the control so the node can reach the body. A loop with no
                // control gives INVALID.
                return loop.forControl == null ? Statement.INVALID : loop.forControl.match(new ForControl.MatchBlock<Statement>() {
                    @Override
                    public Statement _case(ForControl.EnhancedForControl x) {
                        return new ForEachStatement(definingNode, loop, x);
                    }

                    @Override
                    public Statement _case(ForControl.CStyleForControl x) {
                        return new ForLoopStatement(definingNode, loop, x);
                    }
                });
            }

            @Override
            public Statement _case(Stmnt.SwitchStmnt x) {
                return new SwitchStatement(definingNode, x);
            }
        });
    }

    /**
     * Counterpart of the statement dispatch for expressions read as values. A null expression
     * gives Expression.INVALID, and each variant keeps the defining node as its context.
     */
    public Expression create(final AstNode definingNode, Expr expr) {
        return expr == null ? Expression.INVALID : expr.match(new Expr.MatchBlock<Expression>() {
            @Override
            public Expression _case(Expr.AssignmentExpr x) {
                return new AssignmentExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.TernaryExpr x) {
                return new TernaryExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.BinaryExpr x) {
                return new BinaryExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.NullCoalescingExpr x) {
                return new NullCoalescingExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.CastExpr x) {
                return new CastExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.InstanceOf x) {
                return new InstanceOfExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.BooleanExpr x) {
                return new BooleanExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.TriggerVariableExpr x) {
                return new TriggerVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PackageVersionExpr x) {
                return new PackageVersionExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PrefixExpr x) {
                return new PrefixExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PostfixExpr x) {
                return new PostfixExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayLoadExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                // Variable references go through the load factory of VariableExpression; the same
                // data node used as an assignment target goes through createStore instead.
                return VariableExpression.createLoad(definingNode, x);
            }

            @Override
            public Expression _case(Expr.MethodCallExpr x) {
                return new MethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.JavaMethodCallExpr x) {
                return new JavaMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.JavaVariableExpr x) {
                return new JavaVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SuperMethodCallExpr x) {
                return new SuperMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SuperVariableExpr x) {
                return new SuperVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ThisMethodCallExpr x) {
                return new ThisMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ThisVariableExpr x) {
                return new ThisVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ClassRefExpr x) {
                return new ClassRefExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.LiteralExpr x) {
                return new LiteralExpression(definingNode, x);
            }

            @Override
            public Expression _case(final Expr.NewExpr expr) {
                // A "new" expression is split again on its creator. Each variant receives both the
                // outer expression and the creator, and a missing creator gives INVALID instead of
                // a half-built node.
                return expr.creator == null ? Expression.INVALID : expr.creator.match(new NewObject.MatchBlock<Expression>() {
                    @Override
                    public Expression _case(NewObject.NewListInit x) {
                        return new NewListInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewListLiteral x) {
                        return new NewListLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewSetInit x) {
                        return new NewSetInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewSetLiteral x) {
                        return new NewSetLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewMapInit x) {
                        return new NewMapInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewMapLiteral x) {
                        return new NewMapLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewKeyValue x) {
                        return new NewKeyValueObjectExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewStandard x) {
                        return new NewObjectExpression(definingNode, expr, x);
                    }
                });
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SoqlExpr x) {
                return new SoqlExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SoslExpr x) {
                return new SoslExpression(definingNode, x);
            }
        });
    }

    /**
     * Maps elements one to one, so the result has the same size and order as the input. Null
     * elements become Expression.INVALID through create instead of being dropped. The list itself
     * must be non-null.
     */
    public List<Expression> createExpressions(AstNode definingNode, List<Expr> exprs) {
        ImmutableList.Builder<Expression> expressionList = new ImmutableList.Builder<>();
        for (Expr expr : exprs) {
            expressionList.add(create(definingNode, expr));
        }
        return expressionList.build();
    }

    /**
     * Same one-to-one mapping for statements: null entries become Statement.INVALID and order is
     * preserved.
     */
    public List<Statement> createStatements(AstNode definingNode, List<Stmnt> stmnts) {
        ImmutableList.Builder<Statement> statementList = new ImmutableList.Builder<>();
        for (Stmnt stmnt : stmnts) {
            statementList.add(create(definingNode, stmnt));
        }
        return statementList.build();
    }

    /**
     * Builds the top-level compilation for a source file. Triggers and anonymous blocks take the
     * error sink but no defining type. Classes and interfaces take both. Enums take the defining
     * type but no error sink. A null unit gives Compilation.INVALID.
     */
    public Compilation create(final Errors errors, final SourceFile source, final AstNode definingType, CompilationUnit unit) {
        return unit == null ? Compilation.INVALID : unit.match(new CompilationUnit.MatchBlock<Compilation>() {
            @Override
            public Compilation _case(CompilationUnit.TriggerDeclUnit x) {
                return new UserTrigger(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.AnonymousBlockUnit x) {
                return new AnonymousClass(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.EnumDeclUnit x) {
                return new UserEnum(source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.ClassDeclUnit x) {
                return new UserClass(errors, source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InterfaceDeclUnit x) {
                return new UserInterface(errors, source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InvalidDeclUnit x) {
                if (source.getKnownName().isEmpty()) {
                    // Invalid types without a name cannot be depended on
                    return Compilation.INVALID;
                }

                // The name is qualified with the source's namespace, and the type info is marked
                // resolved and carries invalid-source code unit details, so a named but unparsable
                // type still yields a node other code can refer to by name.
                final String fullName = TypeNameUtil.toNamespace(source.getNamespace(), source.getKnownName());
                return new InvalidDependentCompilation(StandardTypeInfoImpl.builder()
                        .setApexBytecodeName(fullName)
                        .setCodeUnitDetails(new CodeUnitDetailsProvider.InvalidSourceCodeUnitDetails(source))
                        .buildResolved());
            }
        });
    }

    /**
     * Properties are built directly; the error sink is passed along so problems found while
     * building can be reported.
     */
    public Property create(Errors errors, AstNode definingNode, PropertyDecl propertyDecl) {
        return new Property(errors, definingNode, propertyDecl);
    }

    /**
     * The declarations are wrapped in a variable-declaration statement so field declarations reuse
     * the statement form.
     */
    public FieldDeclarationStatements create(AstNode definingNode, VariableDecls variableDecls) {
        return new FieldDeclarationStatements(definingNode, new Stmnt.VariableDeclStmnt(variableDecls));
    }

    /**
     * Treats a property as a field: it keeps the property's modifiers and type and makes a single
     * declarator with its name and no initializer. For example "public Integer count { get; set;
     * }" becomes a field declaration of count with no initial value.
     */
    public FieldDeclarationStatements create(AstNode definingNode, BlockMember.PropertyMember property) {
        PropertyDecl propertyDecl = property.propertyDecl;
        return create(definingNode, VariableDecls._VariableDecls(
                propertyDecl.modifiers,
                propertyDecl.type,
                ImmutableList.of(VariableDecl._VariableDecl(propertyDecl.name, Optional.empty()))));
    }

    /**
     * Builds the node for an assignment target. Only variables, array elements and nested
     * expressions become real stores; a null expression gives INVALID.
     */
    public Expression createStore(final AstNode definingNode, Expr expr) {
        return expr == null ? Expression.INVALID : expr.match(new Expr.MatchBlockWithDefault<Expression>() {
            @Override
            public Expression _case(Expr.PrefixExpr x) {
                // Unary plus is removed and the operand is tried again, so "+x" stores into x and
                // "+(+x)" unwraps twice. Any other prefix operator makes the target illegal.
                return x.op == PrefixOp.POSITIVE ? createStore(definingNode, x.expr) : new IllegalStoreExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayStoreExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                return VariableExpression.createStore(definingNode, x);
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedStoreExpression(definingNode, x);
            }

            @Override
            protected Expression _default(Expr x) {
                // Every other expression kind, such as a method call or a literal, is wrapped as
                // an illegal store instead of throwing, so the result is never null.
                return new IllegalStoreExpression(definingNode, x);
            }
        });
    }

    /**
     * Annotations need no defining node or error sink here; the data node is wrapped directly.
     */
    public Annotation create(Modifier.Annotation x) {
        return new Annotation(x);
    }
}
