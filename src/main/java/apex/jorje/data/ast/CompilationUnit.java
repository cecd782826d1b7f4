/*
 * Models the result of parsing one source file as a closed set of six unit kinds, dispatched
 * through match to the MatchBlock overload for the concrete class. The class, interface and enum
 * units each wrap a declaration and take its location through Locations.from. The trigger,
 * anonymous block and invalid units take a location from the caller instead.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.List;

/**
 * What one source file parses to. Statements of triggers and anonymous blocks are StmntBlockMembers.
 */
public abstract class CompilationUnit implements Locatable {
    public final Location loc;

    /**
     * Package-private, so no class outside this package can add a unit kind that MatchBlock has no
     * case for.
     */
    CompilationUnit(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public abstract <T> T match(MatchBlock<T> matchBlock);

    /**
     * Six methods, one per unit kind; a visitor must handle InvalidDeclUnit too, which carries
     * nothing but a location.
     */
    public interface MatchBlock<T> {
        T _case(ClassDeclUnit x);

        T _case(InterfaceDeclUnit x);

        T _case(EnumDeclUnit x);

        T _case(TriggerDeclUnit x);

        T _case(AnonymousBlockUnit x);

        T _case(InvalidDeclUnit x);
    }

    public static CompilationUnit _ClassDeclUnit(ClassDecl body) {
        return new ClassDeclUnit(body);
    }

    public static CompilationUnit _InterfaceDeclUnit(InterfaceDecl body) {
        return new InterfaceDeclUnit(body);
    }

    public static CompilationUnit _EnumDeclUnit(EnumDecl body) {
        return new EnumDeclUnit(body);
    }

    public static CompilationUnit _TriggerDeclUnit(Location loc, Identifier name, List<Identifier> target, List<TriggerUsage> usages, List<BlockMember> members) {
        return new TriggerDeclUnit(loc, name, target, usages, members);
    }

    public static CompilationUnit _AnonymousBlockUnit(Location loc, List<BlockMember> members) {
        return new AnonymousBlockUnit(loc, members);
    }

    public static CompilationUnit _InvalidDeclUnit(Location loc) {
        return new InvalidDeclUnit(loc);
    }

    /**
     * ClassDeclUnit and the two kinds after it differ only in the declaration type they wrap.
     */
    public static final class ClassDeclUnit extends CompilationUnit {
        public final ClassDecl body;

        public ClassDeclUnit(ClassDecl body) {
            // Locations.from(body) gives Locations.NONE for a null or unlocated declaration, so
            // this unit's location is never null.
            super(Locations.from(body));
            this.body = body;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final InterfaceDecl body;

        public InterfaceDeclUnit(InterfaceDecl body) {
            super(Locations.from(body));
            this.body = body;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class EnumDeclUnit extends CompilationUnit {
        public final EnumDecl body;

        public EnumDeclUnit(EnumDecl body) {
            super(Locations.from(body));
            this.body = body;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Identifier name;
        /**
         * target is held as a list of Identifiers, each keeping its own location, rather than as
         * one joined string.
         */
        public final List<Identifier> target;
        public final List<TriggerUsage> usages;
        public final List<BlockMember> members;

        /**
         * Unlike the declaration-wrapping units, the trigger's location is taken as given and not
         * computed from its name or members.
         */
        public TriggerDeclUnit(Location loc, Identifier name, List<Identifier> target, List<TriggerUsage> usages, List<BlockMember> members) {
            super(loc);
            this.name = name;
            this.target = target;
            this.usages = usages;
            this.members = members;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AnonymousBlockUnit extends CompilationUnit {
        public final List<BlockMember> members;

        /**
         * An anonymous block has no name or declaration; its members and the location passed in
         * are all it keeps.
         */
        public AnonymousBlockUnit(Location loc, List<BlockMember> members) {
            super(loc);
            this.members = members;
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InvalidDeclUnit extends CompilationUnit {
        /**
         * A unit with no content beyond its location.
         */
        public InvalidDeclUnit(Location loc) {
            super(loc);
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
