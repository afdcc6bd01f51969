/*
 * Field annotation kept at runtime, carrying a required name and an optional alternate that
 * defaults to the empty string.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NamedField {
    String name();
    String alternate() default "";
}
