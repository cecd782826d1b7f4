package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;

public final class DatabaseEmitMethods {
    /** A query locator over no rows, for an entity name. */
    public static final AsmMethod GET_EMPTY_QUERY_LOCATOR = AsmMethod.builder().invoke(InvocationType.STATIC)
            .setDefiningTypeName("Database/Database").setFunction("getEmptyQueryLocator")
            .setDescriptor("(Ljava/lang/String;)LDatabase/QueryLocator;").build();

    private DatabaseEmitMethods() {
    }
}
