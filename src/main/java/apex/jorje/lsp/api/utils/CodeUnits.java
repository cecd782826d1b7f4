/*
 * Picks the single code unit whose source file known name equals the URI. Guava's getOnlyElement
 * throws when none or several match.
 */
package apex.jorje.lsp.api.utils;

import apex.jorje.semantic.compiler.CodeUnit;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class CodeUnits {

  public static CodeUnit getMatchingElement(final List<CodeUnit> codeUnits, final String uri) {
    return Iterables.getOnlyElement(
        codeUnits
            .stream()
            .filter(cu -> Objects.equals(cu.getSourceFile().getKnownName(), uri))
            .collect(Collectors.toList()));
  }
}
