/*
 * Stand-in for the host utility library's checked exception (uber.*), which no registry serves.
 */
package uber.prime.exceptions;

/**
 * Checked exception of the utility library.
 */
public class UberException extends Exception {

    private static final long serialVersionUID = 1L;

    public UberException(final String message) {
        super(message);
    }

    public UberException(final Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
