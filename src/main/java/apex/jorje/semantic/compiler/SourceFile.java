package apex.jorje.semantic.compiler;

import apex.jorje.services.Version;

import com.google.common.base.Strings;

/**
 * One Apex source to compile: its text, the name it is known by (the document URI for the server),
 * its namespace and the API version it is parsed with.
 */
public final class SourceFile {
    private final String body;
    private final String knownName;
    private final Namespace namespace;
    private final Version version;

    private SourceFile(Builder builder) {
        this.body = Strings.nullToEmpty(builder.body);
        this.knownName = Strings.nullToEmpty(builder.knownName);
        this.namespace = builder.namespace == null ? Namespaces.EMPTY : builder.namespace;
        this.version = builder.version == null ? Version.CURRENT : builder.version;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBody() {
        return body;
    }

    public String getKnownName() {
        return knownName;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public Version getVersion() {
        return version;
    }

    /** Sources with a known name come from files; the others are parsed from plain text. */
    public boolean isFileBased() {
        return !knownName.isEmpty();
    }

    public static final class Builder {
        private String body;
        private String knownName;
        private Namespace namespace;
        private Version version;

        private Builder() {
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setKnownName(String knownName) {
            this.knownName = knownName;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        public SourceFile build() {
            return new SourceFile(this);
        }
    }
}
