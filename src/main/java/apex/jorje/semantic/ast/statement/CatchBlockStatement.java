/*
 * Represents a catch clause: its type reference, variable name and body block. createLocal must
 * run while scopes are being built, to declare the exception variable inside the body. validate
 * looks the type up again, reports unknown or uncatchable types, and then validates the body. emit
 * writes only the body. The clause counts as returnable when its body does.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

/** "catch (Type name) body": the caught exception is a local of the body. */
public class CatchBlockStatement extends Statement {
    private final Location loc;
    private final TypeRef typeRef;
    private final Identifier name;
    private final BlockStatement body;
    private LocalInfo localInfo;

    public CatchBlockStatement(AstNode definingNode, CatchBlock x) {
        super(definingNode);
        this.loc = x.loc;
        this.typeRef = x.type;
        this.name = x.name;
        this.body = BlockStatement.builder().setDefiningNode(this).setStmnt(x.stmnt).build();
        // Whether the clause is returnable is copied from the body at construction time.
        if (body.isReturnable()) {
            setReturnable();
        }
    }

    /** Declares the exception local in the body's scope. */
    public void createLocal(SymbolScope scope) {
        // The type is looked up relative to the defining type.
        TypeInfo type = scope.getSymbols().lookupTypeInfo(getDefiningType(), typeRef);
        // an unknown type is reported by validate; the local stays usable as an Exception
        localInfo = LocalInfo.builder()
                .setName(name)
                .setType(type.isResolved() ? type : TypeInfos.EXCEPTION)
                .setDefiningType(getDefiningType())
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build();
        // The local is added while the body is pushed, so it belongs to the body's scope rather
        // than the enclosing one. The finally block pops the body even if adding throws, which
        // keeps the scope stack balanced.
        scope.push(body);
        try {
            // Passes the result of adding the local to addIfError, which records any error at the
            // variable name's location.
            scope.getErrors().addIfError(this, name.getLoc(), scope.getSymbols().variables().add(localInfo));
        } finally {
            scope.pop(body);
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            body.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The type is looked up again instead of reading localInfo, whose type falls back to
        // EXCEPTION when the lookup fails.
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        // An unknown type reports every message from UnresolvedErrorCalculator at the type
        // reference. A resolved type that is not a catchable exception, as in catch (String s),
        // gets "invalid.catch.type" instead.
        if (!type.isResolved()) {
            UnresolvedErrorCalculator.getErrors(type)
                    .forEach(message -> scope.getErrors().markInvalid(this, typeRef.getLoc(), message));
        } else if (!ExceptionTypeInfoUtil.isException(getDefiningType(), type)
                || !ExceptionTypeInfoUtil.canExceptionBeCaught(type, typeRef)) {
            scope.getErrors().markInvalid(this, typeRef.getLoc(), I18nSupport.getLabel("invalid.catch.type", type));
        }
        // The body is validated in every case, so its errors are still reported when the caught
        // type is wrong.
        body.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        body.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
