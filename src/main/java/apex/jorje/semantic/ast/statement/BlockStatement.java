/*
 * An ordered list of statements with its own local variable scope, built through a Builder from a
 * single statement, a parsed statement or block, or an absent statement. Traversal and validation
 * push the block on the scope, walk the children in order and pop in a finally. Validation then
 * runs an unreachable-statement checker chosen by compiler version. Emission can be split:
 * emitFirstStatement emits statement 0 alone, and a later emit resumes at index 1.
 */
package apex.jorje.semantic.ast.statement;

import apex.common.collect.MoreIterables;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BooleanScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class BlockStatement extends Statement {
   /**
    * Flips the scope to true on leaving any if or if/else node met while traversing the defining
    * node.
    */
   private static final AstVisitor<BooleanScope> INSIDE_IF_ELSE_BLOCK = new AstVisitor<BooleanScope>() {
      public void visitEnd(IfBlockStatement node, BooleanScope scope) {
         scope.setValue(true);
      }

      public void visitEnd(IfElseBlockStatement node, BooleanScope scope) {
         scope.setValue(true);
      }
   };
   private final List<Statement> statements;
   private final Location loc;
   private final LocalVariableScope locals;
   private final boolean isBracketed;
   /**
    * True when braces were present, when there is no defining node, or when the if/else visitor
    * found nothing in the defining node.
    */
   private final boolean isNotUnbracketedIf;
   /**
    * Index of the first statement that emit() will output: 0 normally, 1 after emitFirstStatement.
    */
   private int indexToStartEmitStatements = 0;

   private BlockStatement(BlockStatement.Builder builder) {
      super(builder.definingNode);
      this.loc = builder.loc;
      // Applying the function here creates the children with this block as parent. For a parsed
      // non-block statement it also clears builder.isBracketed, so the next line must run after
      // this one.
      this.statements = builder.statements.apply(this);
      this.isBracketed = builder.isBracketed;
      this.locals = new LocalVariableScope();
      this.isNotUnbracketedIf =
            this.isBracketed || builder.definingNode == null ||
                  !BooleanScope.evaluate(builder.definingNode, INSIDE_IF_ELSE_BLOCK, false);
      // Marks the block returnable when MoreIterables.ensureAny finds a returnable statement.
      if (MoreIterables.ensureAny(this.statements, Statement::isReturnable)) {
         this.setReturnable();
      }

   }

   public static BlockStatement.Builder builder() {
      return new BlockStatement.Builder();
   }

   private static BlockStatement.UnreachableStatementChecker createUnreachableStatementChecker(
         Statement node) {
      Version version = VersionUtil.get(node);
      // Example: versions above COMPILER_RELEASE get the Java-style check. At or below it, only a
      // returnable block on a version above V146 gets OldAndBusted; everything else gets Noop.
      if (version.isLessThanOrEqual(Version.COMPILER_RELEASE)) {
         return !version.isLessThanOrEqual(Version.V146) &&
               node.isReturnable() ?
               BlockStatement.OldAndBusted.INSTANCE :
               BlockStatement.Noop.INSTANCE;
      } else {
         return BlockStatement.AsGoodAsJava.INSTANCE;
      }
   }

   public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
      scope.push(this);

      try {
         // When visit returns false the children are skipped, but visitEnd still runs.
         if (visitor.visit(this, scope)) {
            for (Statement statement : this.statements) {
               statement.traverse(visitor, scope);
            }
         }

         visitor.visitEnd(this, scope);
      } finally {
         scope.pop(this);
      }

   }

   public void validate(SymbolResolver symbols, ValidationScope scope) {
      scope.push(this);

      try {
         for (Statement statement : this.statements) {
            statement.validate(symbols, scope);
            // Advances the scope's block counter once per child, after that child is validated.
            scope.incrementBlock();
         }

         // Runs after all children are validated; the block itself is then marked invalid if any
         // child was.
         createUnreachableStatementChecker(this).check(scope, this);
         if (scope.getErrors().isInvalid(this.statements)) {
            scope.getErrors().markInvalid(this);
         }
      } finally {
         scope.pop(this);
      }

   }

   public void emit(Emitter emitter) {
      if (this.isBracketed) {
         // Only bracketed blocks emit the executed marker. The second argument is true when
         // nothing is left to emit, as for an empty block or one whose only statement went out
         // through emitFirstStatement.
         emitter.emitStatementExecuted(this.loc, this.indexToStartEmitStatements == this.statements.size(), false);
      }

      // Starting at indexToStartEmitStatements keeps a statement already emitted by
      // emitFirstStatement from being emitted twice.
      for (int i = this.indexToStartEmitStatements; i < this.statements.size(); ++i) {
         this.statements.get(i).emit(emitter);
      }

   }

   public Location getLoc() {
      return this.loc;
   }

   void emitFirstStatement(Emitter emitter) {
      // Must be called at most once and before emit. checkElementIndex throws
      // IndexOutOfBoundsException for an empty block.
      assert this.indexToStartEmitStatements == 0 : "already emitted first statement!";

      Preconditions.checkElementIndex(0, this.statements.size());
      this.statements.get(0).emit(emitter);
      this.indexToStartEmitStatements = 1;
   }

   public List<Statement> getStatements() {
      return this.statements;
   }

   public LocalVariableScope getLocals() {
      return this.locals;
   }

   public boolean isNotUnbracketedIf() {
      return this.isNotUnbracketedIf;
   }

   private interface UnreachableStatementChecker {
      void check(ValidationScope scope, BlockStatement block);
   }

   private static class AsGoodAsJava implements BlockStatement.UnreachableStatementChecker {
      private static final BlockStatement.AsGoodAsJava INSTANCE = new BlockStatement.AsGoodAsJava();

      public void check(ValidationScope scope, BlockStatement block) {
         List<Statement> statements = block.statements;

         // Stops before the last element and marks only the successor of the first returnable
         // statement. For example, [a, return, b, c] flags b but not c.
         for (int i = 0; i < statements.size() - 1; ++i) {
            if (statements.get(i).isReturnable()) {
               scope.getErrors().markInvalid(statements.get(i + 1),
                     I18nSupport.getLabel("unreachable.statement"));
               break;
            }
         }

      }
   }

   private static class OldAndBusted implements BlockStatement.UnreachableStatementChecker {
      private static final BlockStatement.OldAndBusted INSTANCE = new BlockStatement.OldAndBusted();

      public void check(ValidationScope scope, BlockStatement block) {
         // Applies only to a method's top-level block in a non-void method. It then marks the last
         // statement when StatementUtil finds that the block's last path is not returnable.
         if (scope.isTopLevelBlock() && !scope.isOutsideMethod() &&
               MethodUtil.returnsNonVoid(scope.getMethod()) &&
               !StatementUtil.isLastStatementReturnable(block)) {
            scope.getErrors().markInvalid(Iterables.getLast(block.statements),
                  I18nSupport.getLabel("unreachable.statement"));
         }

      }
   }

   private static class Noop implements BlockStatement.UnreachableStatementChecker {
      private static final BlockStatement.Noop INSTANCE = new BlockStatement.Noop();

      public void check(ValidationScope scope, BlockStatement block) {
      }
   }

   public static class Builder {
      /**
       * The function is deferred until the constructor so that the children can receive the new
       * block as their parent.
       */
      private Function<AstNode, List<Statement>> statements;
      private Location loc;
      private AstNode definingNode;
      private boolean isBracketed;

      private Builder() {
         // Blocks default to bracketed; setStatement and a parsed non-block statement clear the
         // flag.
         this.isBracketed = true;
      }

      public BlockStatement.Builder setStatement(Statement statement) {
         assert this.statements == null : "statements already set";

         this.loc = statement.getLoc();
         // The parent argument is ignored, so the wrapped statement is used exactly as it was
         // passed.
         this.statements = (node) -> ImmutableList.of(statement);
         this.isBracketed = false;
         return this;
      }

      public BlockStatement.Builder setStmnt(Optional<Stmnt> stmnt) {
         assert this.statements == null : "statements already set";

         // A null or empty Optional yields a synthesized executed-statement at the defining node's
         // location, so setDefiningNode must be called first.
         return stmnt != null && stmnt.isPresent() ? this.setStmnt(stmnt.get()) : this.setStatement(
               StatementExecuted.createReal(this.definingNode, this.definingNode.getLoc(), true, false));
      }

      public BlockStatement.Builder setStmnt(Stmnt stmnt) {
         assert this.statements == null : "statements already set";

         this.loc = Locations.from(stmnt);
         // A null Stmnt yields an empty list and leaves the block bracketed.
         this.statements = stmnt == null ? (node) -> {
            return ImmutableList.of();
         } : (node) -> {
            return stmnt.match(new Stmnt.MatchBlockWithDefault<List<Statement>>() {
               public List<Statement> _case(Stmnt.BlockStmnt blockStmnt) {
                  return AstNodes.get().createStatements(node, blockStmnt.stmnts);
               }

               protected List<Statement> _default(Stmnt stmnt) {
                  // This runs while the constructor applies the function, just before it reads
                  // isBracketed.
                  BlockStatement.Builder.this.isBracketed = false;
                  return ImmutableList.of(AstNodes.get().create(node, stmnt));
               }
            });
         };
         return this;
      }

      public BlockStatement.Builder setDefiningNode(AstNode definingNode) {
         this.definingNode = definingNode;
         return this;
      }

      public BlockStatement build() {
         return new BlockStatement(this);
      }
   }
}
