package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Location;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.services.Version;

import java.util.Map;

/**
 * Where a type comes from: its declared name and location, and the API version it is compiled at.
 */
public interface CodeUnitDetails {
    String getName();

    Location getLoc();

    Version getVersion();

    boolean isApexSourceBased();

    boolean isMocked();

    /** The package id of the type, or null outside a package. */
    String getAllPackageId();

    /** Package versions that the type pins, by package id. */
    Map<String, StructuredVersion> getReferencedPackageVersions();

    /** Per declaration (by location pair), the package version that added each interface. */
    Map<?, Map<String, StructuredVersion>> getInterfacePackageVersions();
}
