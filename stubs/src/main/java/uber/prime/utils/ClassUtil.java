/*
 * Stand-in for the host utility library's reflection helper (uber.*): creates objects through the
 * constructor marked for it.
 */
package uber.prime.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import uber.prime.exceptions.UberRuntimeException;

/**
 * Reflective creation of objects.
 */
public final class ClassUtil {

    /**
     * Marks the constructor that {@link ClassUtil#newInstance(Class, Object...)} calls.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.CONSTRUCTOR)
    public @interface NewInstanceConstructor {
    }

    /**
     * Marks a method that is called by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface InvokedByReflection {
    }

    private ClassUtil() {
    }

    /**
     * Creates an instance through the marked constructor whose parameters take the given arguments.
     *
     * @param type the class to create
     * @param args the constructor arguments
     * @return the new instance
     */
    public static <T> T newInstance(final Class<T> type, final Object... args) {
        for (final Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(NewInstanceConstructor.class) && accepts(constructor.getParameterTypes(), args)) {
                try {
                    constructor.setAccessible(true);
                    return type.cast(constructor.newInstance(args));
                } catch (final InvocationTargetException e) {
                    final Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new UberRuntimeException("Unable to create " + type.getName(), cause);
                } catch (final ReflectiveOperationException e) {
                    throw new UberRuntimeException("Unable to create " + type.getName(), e);
                }
            }
        }
        throw new UberRuntimeException("No marked constructor of " + type.getName() + " takes these arguments.");
    }

    private static boolean accepts(final Class<?>[] parameters, final Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            if (args[i] != null && !parameters[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
