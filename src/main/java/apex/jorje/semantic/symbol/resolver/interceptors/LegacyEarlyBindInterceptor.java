package apex.jorje.semantic.symbol.resolver.interceptors;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * Decides whether a dotted name whose head named a type binds to that type itself, the way old
 * code was bound.
 */
public interface LegacyEarlyBindInterceptor {
    boolean applies(ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type);
}
