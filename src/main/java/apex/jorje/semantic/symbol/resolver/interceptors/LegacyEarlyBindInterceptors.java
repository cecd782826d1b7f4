/*
 * Holds stateless checks for the legacy early-bind rule, each shared as one instance through
 * get(); the SObject check binds only when all three conditions in its applies method hold
 * together.
 */
package apex.jorje.semantic.symbol.resolver.interceptors;

import apex.jorje.data.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

public final class LegacyEarlyBindInterceptors {
    private LegacyEarlyBindInterceptors() {
    }

    /**
     * "Account.Name" read as a value binds to the SObject type Account (the field token), not to a
     * static field.
     */
    public static final class SObjectEarlyBindInterceptor implements LegacyEarlyBindInterceptor {
        private static final SObjectEarlyBindInterceptor INSTANCE = new SObjectEarlyBindInterceptor();

        public static SObjectEarlyBindInterceptor get() {
            return INSTANCE;
        }

        @Override
        public boolean applies(ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type) {
            // All three must hold: a LOAD reference, exactly one term left after the head (the
            // Name of Account.Name), and a head type whose basic type is SOBJECT; any other
            // reference kind or a longer chain returns false.
            return callerReferenceType == ReferenceType.LOAD
                && remainingTerms.size() == 1
                && type.getBasicType() == BasicType.SOBJECT;
        }
    }
}
