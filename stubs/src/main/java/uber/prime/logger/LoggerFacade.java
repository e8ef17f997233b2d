/*
 * Stand-in for the host utility library's logger facade (uber.*): hands out ModernLoggers.
 */
package uber.prime.logger;

/**
 * Static logging entry points.
 */
public final class LoggerFacade {

    private static final ModernLogger ROOT = new ModernLogger("uber");

    private LoggerFacade() {
    }

    public static ModernLogger getInstanceByClassName(final Class<?> type) {
        return new ModernLogger(type.getName());
    }

    public static void infof(final String format, final Object... args) {
        ROOT.infof(format, args);
    }

    public static void errorf(final Throwable cause, final String format, final Object... args) {
        ROOT.errorf(cause, format, args);
    }
}
