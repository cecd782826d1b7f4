package apex.jorje.lsp.impl.debug;

public final class DebugOptions {
  /** System property that, when true, logs every protocol message. */
  public static final String TRACE_PROTOCOL_PARAM = "apex-lsp.traceProtocol";

  private DebugOptions() {}

  public static boolean shouldTraceProtocol() {
    return Boolean.getBoolean(TRACE_PROTOCOL_PARAM);
  }
}
