/*
 * Stand-in for the host utility library's optional value (uber.*).
 */
package uber.prime.utils;

import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * A value that may be absent.
 */
public final class UberOptional<T> {

    private final T value;

    private UberOptional(final T value) {
        this.value = value;
    }

    public static <T> UberOptional<T> ofNullable(final T value) {
        return new UberOptional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public void ifPresent(final Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
