package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Label;

import java.util.Deque;
import java.util.Optional;

/**
 * Writes the code of the type being emitted. No start of this program emits bytecode, so nothing
 * implements it; the AST's emit side is written against it.
 */
public interface Emitter {
    TypeInfo getType();

    MethodStack getMethodStack();

    ProxyMethodTable getProxyMethodTable();

    /** The variable visitors of the accesses being emitted, innermost on top. */
    Deque<VariableVisitor<?, VariableVisitor.Context>> getVariableVisitors();

    /** The annotation writer of the member being emitted, if it takes annotations. */
    Optional<AnnotationEmitter> getAnnotationVisitor();

    /** The property whose accessor is being emitted: inside it the backing field is used. */
    Variable emitRawProperty();

    void emit(Label label);

    void emit(Location loc, int opcode);

    void emit(Location loc, AsmMethod method);

    void emitVar(Location loc, int opcode, int position);

    void emitField(Location loc, int opcode, FieldInfo field);

    void emitType(Location loc, int opcode, String bytecodeName);

    void emitType(Location loc, int opcode, TypeInfo type);

    void emitJump(Location loc, int opcode, Label label);

    void emitBox(TypeInfo type);

    void emitLocalVariable(String name, TypeInfo type, int position);

    void emitSafeNavigationTestAndJump(Expression expression);

    void emitStatementExecuted(Location loc, boolean isEmpty, boolean isLoop);

    void push(Location loc, Object value);

    interface AnnotationEmitter {
        AnnotationVisitor getAnnotationVisitor();
    }
}
