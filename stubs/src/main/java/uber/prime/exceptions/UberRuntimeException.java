/*
 * Stand-in for the host utility library's unchecked exception (uber.*), which no registry serves.
 */
package uber.prime.exceptions;

/**
 * Unchecked exception of the utility library.
 */
public class UberRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UberRuntimeException(final String message) {
        super(message);
    }

    public UberRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
