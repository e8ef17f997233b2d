/*
 * Stand-in for the host utility library's string builder (uber.*): a StringBuilder with printf.
 */
package uber.prime.types;

/**
 * A string builder with fluent append and printf.
 */
public final class UberStringBuilder {

    private final StringBuilder sb = new StringBuilder();

    public UberStringBuilder append(final Object value) {
        sb.append(value);
        return this;
    }

    public UberStringBuilder printf(final String format, final Object... args) {
        sb.append(String.format(format, args));
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
