/*
 * Stand-in for the host GUI's presentation annotation (uber.*): only carries its values.
 */
package uber.prime.radblue.common.gui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter for display in the host's model viewer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AnnotationPresentation {

    String name() default "";

    int displayIndex() default 0;

    int columnIndex() default 0;

    String defaultValue() default "";
}
