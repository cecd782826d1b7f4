/*
 * Holds one constant from the source, with its kind and its parsed value. validate maps the kind
 * to a fixed type and does no lookup. emit picks one of three paths. Strings go through
 * StringConcatenation's literal emitter, and null becomes ACONST_NULL. Every other kind is pushed
 * as a constant, and for true and false the pushed value comes from the kind rather than from the
 * stored value.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/** A constant written in the source: 'text', 1, 1L, 1.5, true, null, a date or a time. */
public class LiteralExpression extends Expression {
    private final Location loc;
    private final LiteralType literalType;
    /**
     * The parsed value; emit never reads it for TRUE, FALSE or NULL.
     */
    private final Object literal;

    public LiteralExpression(AstNode definingNode, Expr.LiteralExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.literalType = x.type;
        this.literal = x.literal;
    }

    public LiteralType getLiteralType() {
        return literalType;
    }

    public Object getLiteral() {
        return literal;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        setType(typeOf(literalType));
    }

    /**
     * Each kind maps to one type, and TRUE and FALSE share Boolean.
     */
    private static TypeInfo typeOf(LiteralType literalType) {
        switch (literalType) {
            case STRING:
                return TypeInfos.STRING;
            case INTEGER:
                return TypeInfos.INTEGER;
            case LONG:
                return TypeInfos.LONG;
            case DOUBLE:
                return TypeInfos.DOUBLE;
            case DECIMAL:
                return TypeInfos.DECIMAL;
            case TRUE:
            case FALSE:
                return TypeInfos.BOOLEAN;
            case DATE:
                return TypeInfos.DATE;
            case TIME:
                return TypeInfos.TIME;
            case DATE_TIME:
                return TypeInfos.DATETIME;
            case NULL:
            // NULL, and any kind not listed above, falls to the null type.
            default:
                return TypeInfos.NULL;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (literalType == LiteralType.STRING) {
            // String constants use the shared string path instead of a plain push.
            StringConcatenation.emitLiteral(this, emitter, (String) literal);
        } else if (literalType == LiteralType.NULL) {
            emitter.emit(loc, Opcodes.ACONST_NULL);
        } else {
            // Example: kind TRUE pushes Boolean.TRUE whatever literal holds, while kind INTEGER
            // pushes the stored value unchanged.
            emitter.push(loc, literalType == LiteralType.TRUE ? Boolean.TRUE
                    : literalType == LiteralType.FALSE ? Boolean.FALSE : literal);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
