package apex.jorje.lsp.impl.utils;

import com.google.common.base.Stopwatch;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** A stopwatch with named marks, to time the steps between them. */
public class StopwatchStepper {
  private final Stopwatch stopwatch = Stopwatch.createUnstarted();
  private final Map<String, Long> marks = new HashMap<>();

  public StopwatchStepper start() {
    stopwatch.start();
    return this;
  }

  public void mark(String name) {
    marks.put(name, stopwatch.elapsed(TimeUnit.MILLISECONDS));
  }

  public void stop() {
    if (stopwatch.isRunning()) {
      stopwatch.stop();
    }
  }

  public long elapsed(TimeUnit unit) {
    return stopwatch.elapsed(unit);
  }

  /** Milliseconds from one mark to the other; -1 when either mark is missing. */
  public long timeBetweenMarks(String from, String to) {
    Long start = marks.get(from);
    Long end = marks.get(to);
    return start == null || end == null ? -1 : end - start;
  }
}
