/*
 * Stand-in for the host utility library's XML mapping annotations (uber.*).
 */
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to an unqualified attribute of the element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbElementAttributeAnnotation {

    String name();

    boolean required() default false;

    String defaultValue() default "";

    /** Turns the attribute text into the field's value; the interface itself means plain conversion. */
    Class<? extends JaxbAttributeFactory> factory() default JaxbAttributeFactory.class;

    String namespaceURI() default "";
}
