package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Identifiers;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.expression.VariableExpression;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

/**
 * The class corresponds to the "AccessLevel" run as mode that may be added to the bytecode for dml statements.
 */
public class DmlRunAsModeVariableUtil {
   /**
    * An enum for the possible Access levels supported.
    */
   public enum RunAsMode {
      USER("USER_MODE"),
      SYSTEM("SYSTEM_MODE");

      final String fieldName;

      RunAsMode(String fieldName) {
         this.fieldName = fieldName;
      }

      public String getFieldName() {
         return fieldName;
      }
   }

   /**
    * Creates an Access Level variable that will map the Access Level to the correct variable if any exists.
    * <p>
    * User -> AccessLevel.USER_MODE, system -> AccessLevel.SYSTEM_MODE.
    *
    * @param dmlStatement          a dml statement such as an upsert.
    * @param runAsModeIdentifier   User or system.
    * @return an optional VariableExpression, empty if no run as mode identifier is present.
    */
   public static Optional<VariableExpression> getAccessLevelParameterVariable(Statement dmlStatement,
                                                                              Optional<Identifier> runAsModeIdentifier) {
      if (runAsModeIdentifier.isPresent()) {
         // The identifier is matched without regard to case, so "user" and "User" both map to
         // USER; any other text makes valueOf throw IllegalArgumentException.
         RunAsMode runAsMode = RunAsMode.valueOf(runAsModeIdentifier.get().getValue().toUpperCase());

         // Builds the expression AccessLevel.USER_MODE or AccessLevel.SYSTEM_MODE at the
         // identifier's location; the second part is placed after the length of "AccessLevel", for
         // example column 10 becomes 21.
         VariableExpression accessLevelVariable =
               VariableExpression.createLoad(dmlStatement,
                                             (Expr.VariableExpr) Expr._VariableExpr(Optional.empty(), false,
                                                                               ImmutableList.of(
                                                                                     Identifiers.newIdentifier(runAsModeIdentifier.get().getLoc(), "AccessLevel"),
                                                                                     Identifiers.newIdentifier(Locations.loc(runAsModeIdentifier.get().getLoc().getLine(),
                                                                                                                             runAsModeIdentifier.get().getLoc().getColumn() + "AccessLevel".length()), runAsMode.fieldName))));

         return Optional.of(accessLevelVariable);
      }

      return Optional.empty();
   }
}
