/*
 * Runtime-visible annotation giving an HTTP method name, an optional path and a body flag.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface HttpMethod {

    boolean hasBody() default false;

    String method();

    String path() default "";
}
