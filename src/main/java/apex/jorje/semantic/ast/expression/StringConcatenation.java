package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.BooleanScope;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.bcl.ObjectEmitMethods;
import apex.jorje.semantic.bcl.StringEmitMethods;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.nio.charset.Charset;
import java.util.List;

class StringConcatenation {
    private final AstNode definingNode;
    private final Emitter emitter;

    // In StringEmitMethods, we have some ability to append multiple things in one bytecode
    // call. Keep track of max that we can manage that in since we don't want our code to care.
    private static final int BIGGEST_APPEND_SIZE = 6;

    private static final int ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED = 21800;

    public StringConcatenation(AstNode definingNode, Emitter emitter) {
        this.definingNode = definingNode;
        this.emitter = emitter;
    }

    /**
     * The class file format limits the number of bytes that can be allotted to a single string constant. When the
     * UTF-8 encoded value is too long, the string is split into chunks which are emitted as a concatenation;
     * otherwise the value is pushed directly.
     */
    static void emitLiteral(LiteralExpression definingNode, Emitter emitter, String value) {
        // A char takes at most three UTF-8 bytes, so a value under 21800 chars is at most 65397
        // bytes. That always fits in one constant, and the encoding cost is only paid for longer
        // values.
        if (value.length() >= ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
            // Check unicode length
            int unicodeLength = value.getBytes(Charset.forName("UTF-8")).length;

            // The class file format stores a constant's byte length in 16 bits, so 65536 or more
            // bytes cannot be a single constant.
            if (unicodeLength >= 65536) {
                ImmutableList.Builder<Expression> builder = ImmutableList.builder();

                // Each chunk is at most 21800 chars, so at most 65400 bytes. For example, 50000
                // chars split into chunks of 21800, 21800 and 6400.
                for (int startIdx = 0; startIdx < value.length(); startIdx += ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                    int endIdx =
                        Math.min(startIdx + ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED, value.length());
                    Expression newExpression = new LiteralExpression(definingNode, new Expr.LiteralExpr(definingNode.getLoc(),
                            LiteralType.STRING, value.substring(startIdx, endIdx)));
                    newExpression.setType(TypeInfos.STRING);
                    builder.add(newExpression);
                }

                StringConcatenation concatenation = new StringConcatenation(definingNode, emitter);
                // this will emit code to join the chunks back into a full string.
                concatenation.emit(builder.build());
                return;
            }
            // else fall through to a plain push
        }

        emitter.push(definingNode.getLoc(), value);
    }

    private static final AstVisitor<BooleanScope> IS_STRING = new AstVisitor<BooleanScope>() {
        @Override
        public void visitEnd(LiteralExpression node, BooleanScope scope) {
            scope.setValue(node.getLiteralType() == LiteralType.STRING);
        }
    };

    private static boolean isStringLiteral(Expression expression) {
        return BooleanScope.evaluate(expression, IS_STRING, false);
    }

    static List<Expression> coalesceAdjoiningStringLiterals(AstNode definingNode,
                                                            int estimatedConstantStringMaxLengthAllowed,
                                                            List<Expression> expressions) {
        ImmutableList.Builder<Expression> builder = ImmutableList.builder();

        for (int i = 0; i < expressions.size();) {
            if (isStringLiteral(expressions.get(i))) {
                StringBuilder stringBuilder = new StringBuilder();
                int firstExpressionIndex = i;
                stringBuilder.append(getString(expressions.get(i)));
                i++;

                while (i < expressions.size() && isStringLiteral(expressions.get(i))) {
                    String value = getString(expressions.get(i));
                    // Merging stops before the combined length passes the limit, so every merged
                    // literal stays under the safe constant size. A single literal that is already
                    // longer is kept whole and not split here.
                    if (value.length() + stringBuilder.length() > estimatedConstantStringMaxLengthAllowed) {
                        break;
                    }
                    stringBuilder.append(value);
                    i++;
                }

                // The merged literal takes the location of the first literal in the run.
                Expression newExpression = new LiteralExpression(definingNode,
                        new Expr.LiteralExpr(expressions.get(firstExpressionIndex).getLoc(), LiteralType.STRING,
                                stringBuilder.toString()));
                newExpression.setType(TypeInfos.STRING);
                builder.add(newExpression);
            } else {
                builder.add(expressions.get(i++));
            }
        }
        return builder.build();

    }

    private static String getString(Expression stringLiteralExpression) {
        return (String) ExpressionUtil.getLiteralExpression(stringLiteralExpression).getLiteral();
    }

    public void emit(List<Expression> allExpressions) {
        final List<Expression> expressions =
            coalesceAdjoiningStringLiterals(definingNode, ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED, allExpressions);

        // The list must not be empty; with no expressions this call throws.
        Location firstLoc = expressions.get(0).getLoc();

        // The product is at most 216 only when there are at most 36 expressions (6 × 6). That
        // means at most six chunks, so the final append of the chunk results also fits in a single
        // call of BIGGEST_APPEND_SIZE or fewer arguments. Larger groups go through the
        // list-and-join path instead.
        if (expressions.size() * BIGGEST_APPEND_SIZE <= BIGGEST_APPEND_SIZE * BIGGEST_APPEND_SIZE * BIGGEST_APPEND_SIZE) {
            // Group the expressions into chunks of at most BIGGEST_APPEND_SIZE, append each chunk,
            // then append the chunk results. First figure out how many chunks there are.
            int outerAppends = ((expressions.size() - 1) / BIGGEST_APPEND_SIZE) + 1;

            // now we are going to go through each chunk and emit
            for (int i = 0; i < outerAppends; i++) {
                int last = Math.min(expressions.size(), (i + 1) * BIGGEST_APPEND_SIZE);
                int innerAppends = last - (i * BIGGEST_APPEND_SIZE);
                for (int j = i * BIGGEST_APPEND_SIZE; j < last; j++) {
                    expressions.get(j).emit(emitter);
                    emitToString(expressions.get(j));
                }
                // A one-element chunk needs no append, because its single string is already on the
                // stack as the chunk result.
                if (innerAppends > 1) {
                    emitter.emit(firstLoc, StringEmitMethods.append(innerAppends));
                }
            }

            if (outerAppends > 1) {
                emitter.emit(firstLoc, StringEmitMethods.append(outerAppends));
            }

        } else {
            // This path is for very large string concatenation groups
            emitter.emitType(firstLoc, Opcodes.NEW, ReifiedTypeInfos.STRING_LIST.getBytecodeName());
            // The first DUP keeps a reference to the new list after the constructor consumes one.
            emitter.emit(firstLoc, Opcodes.DUP);
            emitter.emit(firstLoc, ObjectEmitMethods.constructor(ReifiedTypeInfos.STRING_LIST));

            for (Expression expression : expressions) {
                // Each add consumes a list reference and returns nothing, so the list is
                // duplicated before every element. The original reference is left on the stack for
                // JOIN.
                emitter.emit(expression.getLoc(), Opcodes.DUP);
                expression.emit(emitter);
                emitToString(expression);
                emitter.emit(expression.getLoc(), ListEmitMethods.addNoReturn(TypeInfos.LIST));
            }

            emitter.emit(firstLoc, StringEmitMethods.JOIN);
        }
    }

    private void emitToString(final Expression expression) {
        // String values are used as they are. Every other type is turned into a String with
        // VALUE_OF.
        if (!expression.getType().equals(TypeInfos.STRING)) {
            // if this is a postfix expression or prefix ++/--, convert the value to Integer
            expression.traverse(new AstVisitor<Scope>() {
                @Override
                public void visitEnd(PrefixExpression node, Scope scope) {
                    // Only increment and decrement prefix operators need the Integer conversion;
                    // other prefix operators leave the value alone. Every postfix expression is
                    // converted.
                    if (node.getOp().isIncOrDec()) {
                        convertToInteger();
                    }
                }

                @Override
                public void visitEnd(PostfixExpression node, Scope scope) {
                    convertToInteger();
                }

                private void convertToInteger() {
                    TypeConversion.emit(expression.getLoc(), emitter, expression.getType(), TypeInfos.INTEGER);
                }
            }, NoopScope.get());

            emitter.emit(expression.getLoc(), StringEmitMethods.VALUE_OF);
        }
    }
}
