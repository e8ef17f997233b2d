/*
 * Stand-in for the host utility library's logger (uber.*): printf-style logging over java.util.logging.
 */
package uber.prime.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger with printf-style methods.
 */
public final class ModernLogger {

    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
        }
    }

    private final Logger logger;

    ModernLogger(final String name) {
        this.logger = Logger.getLogger(name);
    }

    public void debugf(final String format, final Object... args) {
        log(Level.FINE, null, format, args);
    }

    public void infof(final String format, final Object... args) {
        log(Level.INFO, null, format, args);
    }

    public void warnf(final String format, final Object... args) {
        log(Level.WARNING, null, format, args);
    }

    public void errorf(final Throwable cause, final String format, final Object... args) {
        log(Level.SEVERE, cause, format, args);
    }

    private void log(final Level level, final Throwable cause, final String format, final Object... args) {
        if (logger.isLoggable(level)) {
            logger.log(level, String.format(format, args), cause);
        }
    }
}
