/*
 * Builds the CodeUnitDetails attached to types. A shared abstract base stores the name, location
 * and version, and answers the mocking and package questions with false, null or empty maps. The
 * three final kinds differ only in where those three values come from and in isApexSourceBased.
 * Source details find the declared name through the TO_NAME match over the compilation unit.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The kinds of CodeUnitDetails: built-in types, types compiled from source, and named sources
 * that did not parse.
 */
public final class CodeUnitDetailsProvider {
    /**
     * Gives the declared name for class, interface, enum and trigger units, and null for anonymous
     * blocks and invalid declarations.
     */
    private static final CompilationUnit.MatchBlock<Identifier> TO_NAME = new CompilationUnit.MatchBlock<Identifier>() {
        @Override
        public Identifier _case(CompilationUnit.ClassDeclUnit x) {
            return x.body.name;
        }

        @Override
        public Identifier _case(CompilationUnit.InterfaceDeclUnit x) {
            return x.body.name;
        }

        @Override
        public Identifier _case(CompilationUnit.EnumDeclUnit x) {
            return x.body.name;
        }

        @Override
        public Identifier _case(CompilationUnit.TriggerDeclUnit x) {
            // A trigger carries its name on the unit itself, not on a body.
            return x.name;
        }

        @Override
        public Identifier _case(CompilationUnit.AnonymousBlockUnit x) {
            return null;
        }

        @Override
        public Identifier _case(CompilationUnit.InvalidDeclUnit x) {
            return null;
        }
    };

    private CodeUnitDetailsProvider() {
    }

    /** What all kinds share: a name, location and version, and no package. */
    private abstract static class BaseCodeUnitDetails implements CodeUnitDetails {
        private final String name;
        private final Location loc;
        private final Version version;

        BaseCodeUnitDetails(String name, Location loc, Version version) {
            this.name = name;
            this.loc = loc;
            this.version = version;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Location getLoc() {
            return loc;
        }

        @Override
        public Version getVersion() {
            return version;
        }

        /**
         * No subclass overrides this or the package methods below, so every kind reports not
         * mocked, no package id and no package versions.
         */
        @Override
        public boolean isMocked() {
            return false;
        }

        @Override
        public String getAllPackageId() {
            return null;
        }

        @Override
        public Map<String, StructuredVersion> getReferencedPackageVersions() {
            return ImmutableMap.of();
        }

        @Override
        public Map<?, Map<String, StructuredVersion>> getInterfacePackageVersions() {
            return ImmutableMap.of();
        }
    }

    /** A built-in type. */
    public static final class NonSourceCodeUnitDetails extends BaseCodeUnitDetails {
        /**
         * A built-in type takes its Apex name, Locations.NONE and Version.CURRENT, because there
         * is no source file to read them from.
         */
        private NonSourceCodeUnitDetails(TypeInfo type) {
            super(type.getApexName(), Locations.NONE, Version.CURRENT);
        }

        public static Builder builder(TypeInfo type) {
            return new Builder(type);
        }

        @Override
        public boolean isApexSourceBased() {
            return false;
        }

        /**
         * Holds only the type; each build() call makes a new details object.
         */
        public static final class Builder {
            private final TypeInfo type;

            private Builder(TypeInfo type) {
                this.type = type;
            }

            public NonSourceCodeUnitDetails build() {
                return new NonSourceCodeUnitDetails(type);
            }
        }
    }

    /** A type declared in a parsed source; its location is that of its name. */
    public static final class SourceCodeUnitDetails extends BaseCodeUnitDetails {
        private final CompilationUnit unit;

        public SourceCodeUnitDetails(SourceFile source, CompilationUnit unit) {
            // TO_NAME runs here so that the name, which is needed for two super() arguments, can
            // be passed to the private constructor before super() is called.
            this(source, unit, unit.match(TO_NAME));
        }

        private SourceCodeUnitDetails(SourceFile source, CompilationUnit unit, Identifier name) {
            // For class Foo, the name is "Foo" at the identifier's location; for an anonymous
            // block or an invalid unit, it is "anonymous" at the unit's location. The version
            // always comes from the source file.
            super(name == null ? "anonymous" : name.getValue(), name == null ? unit.getLoc() : name.getLoc(),
                    source.getVersion());
            this.unit = unit;
        }

        /** The declaration the type was made from. */
        public CompilationUnit getUnit() {
            return unit;
        }

        @Override
        public boolean isApexSourceBased() {
            return true;
        }
    }

    /** A named source that did not parse into a declaration; other types may still refer to it. */
    public static final class InvalidSourceCodeUnitDetails extends BaseCodeUnitDetails {
        public InvalidSourceCodeUnitDetails(SourceFile source) {
            // The name is the one the source file is known by, since there is no declaration to
            // read it from.
            super(source.getKnownName(), Locations.NONE, source.getVersion());
        }

        /**
         * True even though nothing parsed, so Visibility applies modifier rules to such a type as
         * it does to parsed ones.
         */
        @Override
        public boolean isApexSourceBased() {
            return true;
        }
    }
}
