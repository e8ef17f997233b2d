/*
 * Stand-in for the host utility library's XML mapping annotations (uber.*).
 */
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a collection field to the child elements of the listed types.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbListAnnotation {

    JaxbElementObjectAnnotation[] compositeTypes();
}
