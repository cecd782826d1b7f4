/*
 * Turns each parsed when clause of a switch statement into a semantic case node and checks it.
 * create picks the node kind from the clause: a literal clause becomes a LiteralCase, which wraps
 * an expression built from the parsed expr together with its folded constant. An enum clause
 * becomes an IdentifierCase, which holds a bare or dotted name. Both kinds keep their
 * SwitchStatement and ask it for the defining type, and IdentifierCase also takes its type from
 * the switch expression. IdentifierCase resolves its field only inside validate, so getFieldInfo,
 * getValue and emit depend on validate having run first.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.MoreLists;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * Holds only static helpers and the two case kinds, and the private constructor stops any instance
 * being made.
 */
public class WhenCases {
  private WhenCases() {}

  // builds a new WhenCase from the parsed when clause
  public static WhenCase create(final SwitchStatement switchStatement, apex.jorje.data.ast.WhenCase whenCase) {
    // match calls exactly one _case method, chosen by the clause variant, and each new node keeps
    // switchStatement so that its defining-type lookups go through the switch.
    return whenCase.match(new apex.jorje.data.ast.WhenCase.MatchBlock<WhenCase>() {
      @Override
      public WhenCase _case(apex.jorje.data.ast.WhenCase.LiteralCase x) {
        return new LiteralCase(switchStatement, x.expr);
      }

      @Override
      public WhenCase _case(apex.jorje.data.ast.WhenCase.EnumCase x) {
        return new IdentifierCase(switchStatement, x.identifiers);
      }
    });
  }

  /**
   * Puts every case value into String form, so literal values and field values are reported the
   * same way whatever their Java type; for example Integer 5 becomes "5". Null is returned as null
   * rather than passed on, because String.valueOf would turn it into the text "null".
   */
  private static Object toStringAsNull(Object literalValue) {
    if (literalValue == null) {
      return null;
    }
    return String.valueOf(literalValue);
  }

  public static class LiteralCase implements WhenCase {
    private final SwitchStatement switchStatement;
    private final Expression expression;
    /**
     * Folded from the parsed expr rather than from the semantic expression, and null when no
     * constant value comes out of it.
     */
    private final Object literalValue;

    LiteralCase(SwitchStatement switchStatement, Expr expr) {
      this.switchStatement = switchStatement;
      this.expression = AstNodes.get().create(switchStatement, expr);
      this.literalValue = ConstantValue.get(expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
      // Children are walked only when the visitor accepts this node, but visitEnd is called either
      // way.
      if (visitor.visit(this, scope)) {
        expression.traverse(visitor, scope);
      }

      visitor.visitEnd(this, scope);
    }

    @Override
    public Location getLoc() {
      return expression.getLoc();
    }

    @Override
    public TypeInfo getType() {
      return expression.getType();
    }

    @Override
    public void validate(SymbolResolver symbols, final ValidationScope scope) {
      // Validates the expression itself first, then walks it with a visitor that accepts only
      // literals and certain prefix forms.
      expression.validate(symbols, scope);
      expression.traverse(new AstVisitor<ValidationScope>() {
        @Override
        protected boolean defaultVisit() {
          scope.getErrors().markInvalid(LiteralCase.this, I18nSupport.getLabel("when.clause.literal.or.valid.constant"));
          return false;
        }

        @Override
        public boolean visit(LiteralExpression node, ValidationScope scope) {
          return false;
        }

        @Override
        public boolean visit(PrefixExpression node, ValidationScope scope) {
          // For unary plus, returning true descends into the operand so that it is checked in
          // turn. For example, +5 reaches the literal 5 and passes, while +x reaches a variable
          // and fails through defaultVisit.
          if (node.getOp() == PrefixOp.POSITIVE) {
            return true;
          }
          // Any other prefix operator, such as -5, is accepted only when the parsed expr folded to
          // a constant, and its operand is never visited.
          if (literalValue == null) {
            // prefix expression without a constant value
            defaultVisit();
          }
          return false;
        }
      }, scope);
    }

    @Override
    public void emit(Emitter emitter) {
      expression.emit(emitter);
    }

    @Override
    public TypeInfo getDefiningType() {
      return switchStatement.getDefiningType();
    }

    @Override
    public Object getValue() {
      return WhenCases.toStringAsNull(literalValue);
    }
  }

  /**
   * Case that names a field or enum constant, either bare (RED) or qualified (Colors.RED).
   */
  public static class IdentifierCase implements WhenCase {
    private final SwitchStatement switchStatement;
    private final List<Identifier> identifiers;
    /**
     * The last identifier is the field name, and any before it name the type that holds it.
     * Iterables.getLast throws on an empty list, so identifiers must hold at least one element.
     */
    private final Identifier lastIdentifier;

    /**
     * Filled in by validate with the enum constant's name or the field's constant value, and null
     * until then or when validation stops early.
     */
    private Object literalOrEnumName;
    /**
     * Resolved field, which is null before validate and stays null when the lookup finds nothing;
     * emit reads it.
     */
    private FieldInfo field;

    IdentifierCase(SwitchStatement switchStatement, List<Identifier> identifiers) {
      this.switchStatement = switchStatement;
      this.identifiers = identifiers;
      this.lastIdentifier = Iterables.getLast(identifiers);
    }

    public FieldInfo getFieldInfo() {
      return field;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
      // There are no child nodes, so the result of visit is ignored.
      visitor.visit(this, scope);
      visitor.visitEnd(this, scope);
    }

    @Override
    public Object getValue() {
      return WhenCases.toStringAsNull(literalOrEnumName);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
      TypeInfo switchType = switchStatement.getExpressionType();
      Errors errors = scope.getErrors();

      TypeInfo qualifiedType;
      // A single name is searched in the switch type when that type is an enum, and otherwise in
      // the defining type; for example, `when RED` on an enum switch looks for RED in that enum.
      // With several names, all but the last resolve to a type, so Colors.RED searches type
      // Colors.
      if (identifiers.size() <= 1) {
        qualifiedType = switchType.getUnitType() == UnitType.ENUM ? switchType : getDefiningType();
      } else {
        qualifiedType = symbols.lookupTypeInfoIdentifiers(
          getDefiningType(),
          MoreLists.removeLast(identifiers),
          ReferenceType.LOAD);
      }

      // The lookup considers only static variables, as seen from the defining type.
      field = qualifiedType.fields().get(
        symbols,
        getDefiningType(),
        lastIdentifier.getValue(),
        FieldTable.LookupMode.STATIC_VARIABLE);

      // An unknown name is reported and validation stops, leaving field null.
      if (field == null) {
        errors.markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", lastIdentifier.getValue()));
        return;
      }

      // API visibility is checked only once the field's type has resolved.
      if (field.getType().isResolved()) {
        scope.getErrors().addIfError(this, getLoc(),
          VisibleApiVersionUtil.checkApiVisible(
            symbols.getAccessEvaluator(),
            this.getDefiningType(), field.getName(),
            field.getModifiers(), field.getMemberType()));
      }

      VariableVisitor.Context context = new VariableVisitor.Context(lastIdentifier.getLoc());
      VariableValidateLoadVisitor visitor = VariableValidateLoadVisitor.create(symbols, scope, this);

      // The load visitor checks that the field may be read at the last identifier's location, and
      // a false result ends validation here.
      if (!field.accept(visitor, context)) {
        return;
      }

      // For an enum, the value is the constant's name. A qualified form such as Colors.RED is
      // reported invalid, but the name is still recorded.
      if (qualifiedType.getUnitType() == UnitType.ENUM) {
        if (identifiers.size() > 1) {
          errors.markInvalid(this, I18nSupport.getLabel("invalid.fully.qualified.enum"));
        }
        literalOrEnumName = field.getName();
      } else {
        // A non-enum field needs the access evaluator to allow identifiers in switch. Otherwise an
        // error is reported and the value stays null.
        if (!symbols.getAccessEvaluator().allowIdentifiersInSwitch()) {
          errors.markInvalid(this, I18nSupport.getLabel("invalid.switch.enum", field.getName()));
          return;
        }

        literalOrEnumName = field.getValue();

        // The static-and-final check and the null-value check each report separately, so a single
        // field can produce both errors.
        if (!field.getModifiers().all(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL)) {
          errors.markInvalid(this, I18nSupport.getLabel("invalid.when.field.constant", field.getName()));
        }

        if (literalOrEnumName == null) {
          errors.markInvalid(this, I18nSupport.getLabel("invalid.when.field.literal", field.getName()));
        }
      }
    }

    @Override
    public void emit(Emitter emitter) {
      // Reads the static field with GETSTATIC, which depends on validate having resolved field.
      emitter.emitField(lastIdentifier.getLoc(), Opcodes.GETSTATIC, field);
    }

    @Override
    public TypeInfo getDefiningType() {
      return switchStatement.getDefiningType();
    }

    @Override
    public Location getLoc() {
      return lastIdentifier.getLoc();
    }

    @Override
    public TypeInfo getType() {
      // The case takes the switch expression's type, not the field's own type.
      return switchStatement.getExpressionType();
    }
  }
}
