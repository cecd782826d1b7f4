package apex.common.base;

import com.google.common.base.Preconditions;

/**
 * The outcome of a lookup: a value, an error message, or neither (nothing found and nothing wrong).
 */
public final class Result<T> {
    private static final Result<?> EMPTY = new Result<>(null, null);

    private final T value;
    private final String error;

    private Result(T value, String error) {
        this.value = value;
        this.error = error;
    }

    /** A successful result; a null value gives an empty result. */
    public static <T> Result<T> success(T value) {
        return value == null ? empty() : new Result<>(value, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> empty() {
        return (Result<T>) EMPTY;
    }

    public static <T> Result<T> error(String error) {
        return new Result<>(null, Preconditions.checkNotNull(error));
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isPresent() {
        return value != null;
    }

    /** The value; throws when there is none. */
    public T get() {
        Preconditions.checkState(value != null, "no value: %s", error);
        return value;
    }

    public String getError() {
        return error;
    }
}
