/*
 * Stand-in for the host utility library's XML mapping annotations (uber.*).
 */
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a child element, built through its marked (Element) constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbElementObjectAnnotation {

    String name();

    boolean required() default false;

    /** The child's class; Object means the field's type. */
    Class<?> type() default Object.class;
}
