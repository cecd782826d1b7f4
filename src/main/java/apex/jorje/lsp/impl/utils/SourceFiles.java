package apex.jorje.lsp.impl.utils;

import apex.jorje.data.Location;

import java.util.Locale;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public final class SourceFiles {
  private SourceFiles() {}

  /** Anonymous Apex: a .apex document, a block of statements rather than a type. */
  public static boolean isAnonApex(String uri) {
    return uri.toLowerCase(Locale.ROOT).endsWith(".apex");
  }

  /** A class or trigger file: the files the workspace index holds. */
  public static boolean isApexFile(String uri) {
    String lower = uri.toLowerCase(Locale.ROOT);
    return lower.endsWith(".cls") || lower.endsWith(".trigger");
  }

  /** The range of a compiler location (start and exclusive end index) in source. */
  public static Range toRange(String source, Location loc) {
    if (loc == null || loc.getStartIndex() < 0) {
      Position start =
          loc == null ? new Position(0, 0) : new Position(Math.max(loc.getLine() - 1, 0), Math.max(loc.getColumn() - 1, 0));
      return new Range(start, start);
    }
    return new Range(toPosition(source, loc.getStartIndex()), toPosition(source, Math.max(loc.getEndIndex(), loc.getStartIndex())));
  }

  public static Position toPosition(String source, int index) {
    int end = Math.min(index, source.length());
    int line = 0;
    int lineStart = 0;
    for (int i = 0; i < end; i++) {
      if (source.charAt(i) == '\n') {
        line++;
        lineStart = i + 1;
      }
    }
    return new Position(line, end - lineStart);
  }
}
