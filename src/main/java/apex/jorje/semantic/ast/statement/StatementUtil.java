/*
 * Decides whether a statement ends in a returnable statement along its last path. The result
 * starts as the statement's own returnable flag; at every block it is ANDed with the last
 * statement's flag, and the walk descends into that statement. Loops, ifs and catch blocks are
 * entered only while the value is still true, and a try checks its try block and each catch block.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BooleanScope;

import com.google.common.collect.Iterables;

final class StatementUtil {
   private static final AstVisitor<BooleanScope> IS_LAST_STATEMENT_RETURNABLE = new AstVisitor<BooleanScope>() {
      public void visitEnd(BlockStatement node, BooleanScope scope) {
         if (!node.getStatements().isEmpty()) {
            Statement statement = Iterables.getLast(node.getStatements());
            // Example: if a block ends with a non-returnable if, the value becomes false, and
            // descending into that if stops because its visit returns false.
            scope.setValue(scope.getValue() && statement.isReturnable());
            statement.traverse(this, scope);
         }
      }

      public boolean visit(DoLoopStatement node, BooleanScope scope) {
         return scope.getValue();
      }

      public boolean visit(ForEachStatement node, BooleanScope scope) {
         return scope.getValue();
      }

      public boolean visit(ForLoopStatement node, BooleanScope scope) {
         return scope.getValue();
      }

      public boolean visit(IfBlockStatement node, BooleanScope scope) {
         return scope.getValue();
      }

      public boolean visit(IfElseBlockStatement node, BooleanScope scope) {
         return scope.getValue();
      }

      public boolean visit(WhileLoopStatement node, BooleanScope scope) {
         return scope.getValue();
      }

      public boolean visit(CatchBlockStatement node, BooleanScope scope) {
         return scope.getValue();
      }

      public void visitEnd(TryCatchFinallyBlockStatement node, BooleanScope scope) {
         // The try block and the catch blocks are walked explicitly; the finally block is not
         // examined.
         node.getTryBlock().traverse(this, scope);
         for (CatchBlockStatement catchBlock : node.getCatchBlocks()) {
            catchBlock.traverse(this, scope);
         }

      }
   };

   private StatementUtil() {
   }

   static boolean isLastStatementReturnable(Statement statement) {
      return BooleanScope.evaluate(statement, IS_LAST_STATEMENT_RETURNABLE, statement.isReturnable());
   }
}
