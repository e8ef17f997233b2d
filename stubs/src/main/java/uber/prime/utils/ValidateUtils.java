/*
 * Stand-in for the host utility library's argument checks (uber.*).
 */
package uber.prime.utils;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Argument and state checks that throw {@link UberRuntimeException}.
 */
public final class ValidateUtils {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private ValidateUtils() {
    }

    public static <T> T notNull(final T value) {
        return notNull(value, "Value cannot be null.");
    }

    public static <T> T notNull(final T value, final String format, final Object... args) {
        if (value == null) {
            throw new UberRuntimeException(String.format(format, args));
        }
        return value;
    }

    public static void isTrue(final boolean condition) {
        isTrue(condition, "Condition is false.");
    }

    public static void isTrue(final boolean condition, final String message) {
        if (!condition) {
            throw new UberRuntimeException(message);
        }
    }

    public static void isInstanceOf(final Object value, final Class<?> type) {
        if (!type.isInstance(value)) {
            throw new UberRuntimeException(value + " is not an instance of " + type.getName());
        }
    }

    public static void isElementName(final Element element, final String name) {
        if (!name.equals(element.getLocalName())) {
            throw new UberRuntimeException("Expected element '" + name + "' but found '" + element.getLocalName() + "'.");
        }
    }

    public static <T> T getIfPresent(final UberOptional<T> optional, final String message) {
        isTrue(optional.isPresent(), message);
        return optional.get();
    }

    /**
     * Checks that the class calling the guarded method implements the named interface.
     *
     * @param interfaceName the fully qualified interface name
     */
    public static void callerImplements(final String interfaceName) {
        final Class<?> caller = WALKER.walk(frames -> frames.skip(2).findFirst()).map(StackWalker.StackFrame::getDeclaringClass)
                .orElseThrow();
        isTrue(implementsInterface(caller, interfaceName), caller.getName() + " may not call this method.");
    }

    private static boolean implementsInterface(final Class<?> type, final String interfaceName) {
        if (type == null) {
            return false;
        }
        for (final Class<?> implemented : type.getInterfaces()) {
            if (implemented.getName().equals(interfaceName) || implementsInterface(implemented, interfaceName)) {
                return true;
            }
        }
        return implementsInterface(type.getSuperclass(), interfaceName);
    }
}
