/*
 * Models one member of a class body, trigger or anonymous block as a closed set of eight node
 * kinds. Six wrap a declaration node and the other two wrap a statement. Each takes its location
 * from the wrapped node through Locations.from instead of receiving one. Callers branch on the
 * kind with match, which each final subclass answers by calling the MatchBlock overload for its
 * own type.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

/**
 * A member of a class body, or of a trigger or anonymous block (whose statements are StmntBlockMembers).
 */
public abstract class BlockMember implements Locatable {
    public final Location loc;

    /**
     * Package-private, so no class outside this package can add a member kind that MatchBlock has
     * no case for.
     */
    BlockMember(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Double dispatch: the call lands on the _case overload chosen at compile time inside each
     * subclass, so no instanceof chain is needed.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * Eight methods, one per kind; adding a kind requires a new method here and a case in every
     * implementation.
     */
    public interface MatchBlock<T> {
        T _case(InnerClassMember x);

        T _case(InnerInterfaceMember x);

        T _case(InnerEnumMember x);

        T _case(FieldMember x);

        T _case(PropertyMember x);

        T _case(MethodMember x);

        T _case(StmntBlockMember x);

        T _case(StaticStmntBlockMember x);
    }

    /**
     * Factories take only the wrapped node and return the base type; the location is derived in
     * each constructor.
     */
    public static BlockMember _InnerClassMember(ClassDecl body) {
        return new InnerClassMember(body);
    }

    public static BlockMember _InnerInterfaceMember(InterfaceDecl body) {
        return new InnerInterfaceMember(body);
    }

    public static BlockMember _InnerEnumMember(EnumDecl body) {
        return new InnerEnumMember(body);
    }

    public static BlockMember _FieldMember(VariableDecls variableDecls) {
        return new FieldMember(variableDecls);
    }

    public static BlockMember _PropertyMember(PropertyDecl propertyDecl) {
        return new PropertyMember(propertyDecl);
    }

    public static BlockMember _MethodMember(MethodDecl methodDecl) {
        return new MethodMember(methodDecl);
    }

    public static BlockMember _StmntBlockMember(Stmnt stmnt) {
        return new StmntBlockMember(stmnt);
    }

    public static BlockMember _StaticStmntBlockMember(Stmnt stmnt) {
        return new StaticStmntBlockMember(stmnt);
    }

    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        public InnerClassMember(ClassDecl body) {
            // Locations.from yields Locations.NONE when body is null or has no location, so a
            // member built around a missing declaration still has a non-null location.
            super(Locations.from(body));
            this.body = body;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        public InnerInterfaceMember(InterfaceDecl body) {
            super(Locations.from(body));
            this.body = body;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        public InnerEnumMember(EnumDecl body) {
            super(Locations.from(body));
            this.body = body;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FieldMember extends BlockMember {
        public final VariableDecls variableDecls;

        public FieldMember(VariableDecls variableDecls) {
            super(Locations.from(variableDecls));
            this.variableDecls = variableDecls;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        public PropertyMember(PropertyDecl propertyDecl) {
            super(Locations.from(propertyDecl));
            this.propertyDecl = propertyDecl;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        public MethodMember(MethodDecl methodDecl) {
            super(Locations.from(methodDecl));
            this.methodDecl = methodDecl;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Holds the same Stmnt payload as StaticStmntBlockMember, and the two are distinguished only
     * by class, so code must match on both to see every statement.
     */
    public static final class StmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        public StmntBlockMember(Stmnt stmnt) {
            super(Locations.from(stmnt));
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class StaticStmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        public StaticStmntBlockMember(Stmnt stmnt) {
            // Same location rule as the other wrappers: the statement's span, or Locations.NONE
            // when the statement is null or unlocated.
            super(Locations.from(stmnt));
            this.stmnt = stmnt;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
