/*
 * Represents a type as written in Apex source in three forms: a dotted class name with optional
 * type arguments, an array of another TypeRef, and a name under the java: prefix. Each form
 * derives its location from its own parts rather than taking one from the caller. toString
 * rebuilds the text recursively, so nested arguments and array levels print through their own
 * toString. getNames gives callers the base name without matching, and match dispatches to a
 * MatchBlock.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import java.util.List;

/**
 * A type as written in the source; toString gives its Apex text.
 */
public abstract class TypeRef implements Locatable {
    public final Location loc;

    TypeRef(Location loc) {
        this.loc = loc;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /** The dotted name; for an array, the name of the element type. */
    public abstract List<Identifier> getNames();

    /**
     * Each subclass calls the _case overload for its own class.
     */
    public abstract <T> T match(MatchBlock<T> matchBlock);

    public interface MatchBlock<T> {
        T _case(ClassTypeRef x);

        T _case(ArrayTypeRef x);

        T _case(JavaTypeRef x);
    }

    /**
     * None of these factories take a Location, because each node derives its own.
     */
    public static TypeRef _ClassTypeRef(List<Identifier> names, List<TypeRef> typeArguments) {
        return new ClassTypeRef(names, typeArguments);
    }

    public static TypeRef _ArrayTypeRef(TypeRef heldType) {
        return new ArrayTypeRef(heldType);
    }

    public static TypeRef _JavaTypeRef(List<Identifier> names) {
        return new JavaTypeRef(names);
    }

    public static final class ClassTypeRef extends TypeRef {
        public final List<Identifier> names;
        public final List<TypeRef> typeArguments;

        public ClassTypeRef(List<Identifier> names, List<TypeRef> typeArguments) {
            // The location comes from Locations.from over the name list, not from the type
            // arguments.
            super(Locations.from(names));
            this.names = names;
            this.typeArguments = typeArguments;
        }

        @Override
        public List<Identifier> getNames() {
            return names;
        }

        @Override
        public String toString() {
            // Example: names [Map] with arguments [String, List<Integer>] give "Map<String,
            // List<Integer>>", where each nested argument prints through its own toString.
            StringBuilder text = new StringBuilder();
            for (Identifier name : names) {
                // The length check puts a dot before each name while the builder is non-empty, so
                // [System, Url] gives "System.Url".
                text.append(text.length() == 0 ? "" : ".").append(name.getValue());
            }
            // With no type arguments, no angle brackets are written.
            if (!typeArguments.isEmpty()) {
                text.append('<');
                for (int i = 0; i < typeArguments.size(); i++) {
                    text.append(i == 0 ? "" : ", ").append(typeArguments.get(i));
                }
                text.append('>');
            }
            return text.toString();
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ArrayTypeRef extends TypeRef {
        public final TypeRef heldType;

        public ArrayTypeRef(TypeRef heldType) {
            // An array has no names of its own here, so its location is taken from the element
            // type.
            super(Locations.from(heldType));
            this.heldType = heldType;
        }

        @Override
        public List<Identifier> getNames() {
            // Array depth is lost here: Integer[][] reports the same names as Integer.
            return heldType.getNames();
        }

        @Override
        public String toString() {
            // The recursion adds one "[]" per level, so an array of an Integer array prints
            // "Integer[][]".
            return heldType + "[]";
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class JavaTypeRef extends TypeRef {
        public final List<Identifier> names;

        public JavaTypeRef(List<Identifier> names) {
            super(Locations.from(names));
            this.names = names;
        }

        @Override
        public List<Identifier> getNames() {
            return names;
        }

        @Override
        public String toString() {
            // "java:" is five characters long, so a length of 5 means nothing has been appended
            // after the prefix yet; names [a, b] give "java:a.b".
            StringBuilder text = new StringBuilder("java:");
            for (Identifier name : names) {
                text.append(text.length() == 5 ? "" : ".").append(name.getValue());
            }
            return text.toString();
        }

        @Override
        public <T> T match(MatchBlock<T> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
