/*
 * Parses a type name string, in either class-file or Apex source form, into a tree of TypeName
 * nodes whose children are the type arguments. A static factory picks a splitter and three
 * delimiter strings. parse() then reads one identifier, asks the splitter for its namespace,
 * enclosing and class parts, and recurses once per argument. The index and depth fields are shared
 * by every recursive call, so an instance serves a single parse.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.common.base.ObjectHash;
import apex.jorje.semantic.common.SfdcCalled;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.MoreLists;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class TypeNameParser {
    /**
     * '$' counts as a name character so bytecode nested names stay whole, which is why
     * identifier() also checks for the '$$' delimiters before each character.
     */
    private static final CharMatcher IDENTIFIER =
            CharMatcher.inRange('0', '9')
                    .or(CharMatcher.is('/'))
                    .or(CharMatcher.is('_'))
                    .or(CharMatcher.is('.'))
                    .or(CharMatcher.is('$'))
                    .or(CharMatcher.inRange('a', 'z'))
                    .or(CharMatcher.inRange('A', 'Z'));

    private final String typeName;
    private final String separator;
    private final String left;
    private final String right;
    private final Splitter splitter;

    private int index;
    /**
     * Counts argument lists opened so far; a nested parse() uses it to tell a separator or closer
     * owned by an enclosing list from a stray one.
     */
    private int depth;

    private TypeNameParser(
            String typeName, Splitter splitter, String separator, String left, String right) {
        this.index = 0;
        this.typeName = typeName;
        this.splitter = splitter;
        this.depth = 0;
        this.separator = separator;
        this.left = left;
        this.right = right;
    }

    /** Parse a type name in the format used in the java class file. */
    @SfdcCalled
    public static TypeName parseBytecodeName(String bytecodeName) {
        // In this form List<Integer> is written List$$lInteger$$r, and arguments are separated by
        // $$c.
        return new TypeNameParser(bytecodeName, BytecodeNameSplitter.INSTANCE, "$$c", "$$l", "$$r")
                .parse();
    }

    /** Parse a type name in the format used in Apex. */
    @SfdcCalled
    public static TypeName parseApexName(String apexName) {
        return new TypeNameParser(apexName, ApexNameSplitter.INSTANCE, ",", "<", ">").parse();
    }

    /**
     * Reads identifier characters from index and stops before any delimiter, so for
     * "Map$$lString$$r" it returns "Map". Returns "" if index already sits on a delimiter or on an
     * unknown character.
     */
    private String identifier() {
        StringBuilder nameBuilder = new StringBuilder();

        while (index < typeName.length()
                && IDENTIFIER.matches(typeName.charAt(index))
                && !isDelimiter(left)
                && !isDelimiter(right)
                && !isDelimiter(separator)) {
            nameBuilder.append(typeName.charAt(index));
            index++;
        }
        return nameBuilder.toString();
    }

    private boolean isDelimiter(String delimiter) {
        return typeName.regionMatches(index, delimiter, 0, delimiter.length());
    }

    /**
     * Worked case, Apex input "Map<String,List<Integer>>": the top call reads "Map", sees '<' and
     * recurses. The child reads "String", meets ',' with no list of its own at depth 1, and
     * returns. The top call consumes ',' and recurses for "List", which opens its own list. That
     * list's child "Integer" meets '>', lowers depth and returns without consuming it. "List"
     * consumes that '>', and the top call consumes the last one.
     */
    private TypeName parse() {
        ImmutableList.Builder<TypeName> typeArguments = ImmutableList.builder();
        String typeName = identifier();
        TypeName.Info info = splitter.split(typeName);

        // True once this call has opened its own argument list; it decides whether the next
        // separator or closer is consumed here or left for the caller.
        boolean currentTypeArguments = false;

        while (index < this.typeName.length()) {
            if (isDelimiter(left)) {
                index += left.length();
                currentTypeArguments = true;
                depth++;
                typeArguments.add(parse());
            } else if (isDelimiter(right)) {
                // A closer for this call's own list is consumed and this level stops. Otherwise it
                // belongs to the caller and is left in place, and a closer with no open list makes
                // the name invalid.
                if (currentTypeArguments) {
                    index += right.length();
                } else {
                    if (depth > 0) {
                        depth--;
                    } else {
                        throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                    }
                }
                break;
            } else if (isDelimiter(separator)) {
                if (currentTypeArguments) {
                    index += separator.length();
                    typeArguments.add(parse());
                } else {
                    if (depth > 0) {
                        // The separator belongs to the enclosing argument list; let the caller handle it.
                        break;
                    } else {
                        throw new IllegalArgumentException("Invalid type name: " + this.typeName);
                    }
                }
            } else {
                throw new IllegalArgumentException("Invalid type name: " + this.typeName);
            }
        }

        return new TypeName(info, typeName, typeArguments.build());
    }

    private interface Splitter {
        TypeName.Info split(String value);
    }

    /**
     * Equality and hashing use only the name and arguments, never Info, so a TypeName from the
     * public constructor (null Info) equals a parsed one with the same structure.
     */
    public static class TypeName {
        private final Info info;
        private final String name;
        private final List<TypeName> arguments;

        @VisibleForTesting
        public TypeName(String name, TypeName... arguments) {
            this(null, name, MoreLists.asImmutableList(arguments));
        }

        private TypeName(Info info, String name, List<TypeName> arguments) {
            this.info = info;
            this.name = name;
            this.arguments = arguments;
        }

        @Override
        public int hashCode() {
            return ObjectHash.hash(name, arguments);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            TypeName typeName = (TypeName) o;
            return Objects.equals(name, typeName.name)
                    && Objects.equals(arguments, typeName.arguments);
        }

        @Override
        public String toString() {
            return TypeNameUtil.createBytecodeName(
                    name, arguments.stream().map(Object::toString).collect(Collectors.toList()));
        }

        public Info getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        public List<TypeName> getArguments() {
            return arguments;
        }

        public static class Info {
            private final String namespace;
            private final String enclosingName;
            private final String className;

            private Info(String namespace, String enclosingName, String className) {
                this.namespace = namespace;
                this.enclosingName = enclosingName;
                this.className = className;
            }

            /**
             * Gives the enclosing name for a nested type, otherwise the class name; firstNonNull
             * throws if both are null.
             */
            public String getTopLevelName() {
                return MoreObjects.firstNonNull(enclosingName, className);
            }

            public String getNamespace() {
                return namespace;
            }

            public String getEnclosingName() {
                return enclosingName;
            }

            public String getClassName() {
                return className;
            }
        }
    }

    /**
     * "ns/Outer$Inner" gives namespace "ns", enclosing "Outer", class "Inner"; "Foo" gives
     * namespace "", enclosing null, class "Foo".
     */
    private static class BytecodeNameSplitter implements Splitter {
        private static final Splitter INSTANCE = new BytecodeNameSplitter();

        /**
         * When the delimiter is absent, or sits right at offset, the result is "", which callers
         * treat as no segment.
         */
        private String nextString(String value, char delimiter, int offset) {
            int index = value.indexOf(delimiter, offset);
            return index != -1 ? value.substring(offset, index) : "";
        }

        @Override
        public TypeName.Info split(String value) {
            assert !Strings.isNullOrEmpty(value) : "asked to parse an empty name";

            int offset = 0;
            String namespace = nextString(value, '/', offset);
            if (!namespace.isEmpty()) {
                offset += namespace.length() + 1;
                // A second '/'-terminated segment replaces the first as namespace, so
                // "a/ns/Outer$Inner" yields "ns"; only two leading segments are examined.
                String nextNamespace = nextString(value, '/', offset);
                if (!nextNamespace.isEmpty()) {
                    namespace = nextNamespace;
                    offset += namespace.length() + 1;
                }
            }

            String enclosingName = nextString(value, '$', offset);
            String className;
            if (!enclosingName.isEmpty()) {
                offset += enclosingName.length() + 1;
            } else {
                enclosingName = null;
            }

            className = value.substring(offset);

            return new TypeName.Info(namespace, enclosingName, className);
        }
    }

    private static class ApexNameSplitter implements Splitter {
        private static final Splitter INSTANCE = new ApexNameSplitter();
        /**
         * Optional groups fill from the left, so "Outer.Inner" gives namespace "Outer", no
         * enclosing name and class "Inner"; only "ns.Outer.Inner" fills all three. find() takes
         * the first match anywhere in the value.
         */
        private static final Pattern APEX_NAME = Pattern.compile("((\\w+)\\.)?((\\w+)\\.)?(\\w+)");

        @Override
        public TypeName.Info split(String value) {
            Matcher matcher = APEX_NAME.matcher(value);
            if (!matcher.find()) {
                // A value with no word character, such as "", leaves the resulting TypeName with a
                // null Info.
                return null;
            }
            // group 2 is the first name in the chain, used as the namespace
            String namespace = MoreObjects.firstNonNull(matcher.group(2), "");
            // group 4 is the middle name in the chain, if it exists, 'null' otherwise
            // group 5 is the last name in the chain
            return new TypeName.Info(namespace, matcher.group(4), matcher.group(5));
        }
    }
}
