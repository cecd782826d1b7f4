package apex.jorje.parser.impl;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

/**
 * Splits an expression made by SpecialVariableMatcher into the receiver and the names that a
 * method call appends to: a variable gives its own dotted expression and names, any other
 * expression (this, super, Trigger.new, ...) is itself the receiver with no names.
 */
final class MatchBlocks {
    static final Expr.MatchBlock<Optional<Expr>> GET_DOTTED_EXPR = new Expr.MatchBlockWithDefault<Optional<Expr>>() {
        @Override
        public Optional<Expr> _case(Expr.VariableExpr x) {
            return x.dottedExpr;
        }

        @Override
        protected Optional<Expr> _default(Expr x) {
            return Optional.of(x);
        }
    };

    static final Expr.MatchBlock<List<Identifier>> GET_IDENTIFIERS = new Expr.MatchBlockWithDefault<List<Identifier>>() {
        @Override
        public List<Identifier> _case(Expr.VariableExpr x) {
            return x.names;
        }

        @Override
        protected List<Identifier> _default(Expr x) {
            return ImmutableList.of();
        }
    };

    private MatchBlocks() {
    }
}
