/*
 * Fluent holder for a body Emit, a sharing type and a web-service flag; the two settings are read
 * back through getters. emit only runs the body. Sharing defaults to INHERIT and the flag to
 * false. body starts null, so withBody must be called before emit.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.SharingType;

/**
 * Emits a body that runs in system mode with the given sharing.
 */
public final class SystemModeEmit {
    private SharingType type = SharingType.INHERIT;
    private Emit body;
    private boolean webServiceInvocation;

    private SystemModeEmit() {
    }

    public static SystemModeEmit emitter() {
        return new SystemModeEmit();
    }

    public SystemModeEmit withType(SharingType type) {
        this.type = type;
        return this;
    }

    public SystemModeEmit withBody(Emit body) {
        this.body = body;
        return this;
    }

    public SystemModeEmit withWebServiceInvocation(boolean webServiceInvocation) {
        this.webServiceInvocation = webServiceInvocation;
        return this;
    }

    public SharingType getType() {
        return type;
    }

    public boolean isWebServiceInvocation() {
        return webServiceInvocation;
    }

    public void emit(Emitter emitter) {
        body.emit(emitter);
    }
}
