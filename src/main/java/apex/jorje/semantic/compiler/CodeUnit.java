package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collection;
import java.util.Set;

/**
 * One compiled source: its tree, top type and errors. Made by ApexCompiler.
 */
public class CodeUnit {
    private final SourceFile sourceFile;
    private final Compilation node;
    private final TypeInfo type;
    private final Errors errors;
    private final SymbolResolver symbols;
    private final Set<TypeInfo> references;

    CodeUnit(SourceFile sourceFile, Compilation node, TypeInfo type, Errors errors, SymbolResolver symbols,
            Set<TypeInfo> references) {
        this.sourceFile = sourceFile;
        this.node = node;
        this.type = type;
        this.errors = errors;
        this.symbols = symbols;
        this.references = references;
    }

    public SourceFile getSourceFile() {
        return sourceFile;
    }

    public Compilation getNode() {
        return node;
    }

    /** The top type; for SObject faux classes, the SObject type. */
    public TypeInfo getType() {
        return type;
    }

    public Errors getErrors() {
        return errors;
    }

    /** The types of other units that this unit uses, whose errors make it invalid too. */
    public Collection<TypeInfo> getReferencesForErrorPropagation() {
        return references;
    }

    /** Walks the validated tree with one more visitor; it may report into this unit's errors. */
    @SuppressWarnings("unchecked")
    public void additionalValidate(AstVisitor<?> visitor) {
        node.traverse((AstVisitor<Scope>) visitor, new ValidationScope(symbols, errors));
    }
}
