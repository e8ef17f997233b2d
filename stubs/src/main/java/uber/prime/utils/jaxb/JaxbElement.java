/*
 * Stand-in for the host utility library's XML mapping annotations (uber.*).
 */
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the element a class maps.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JaxbElement {

    String name();

    String namespaceURI() default "";
}
