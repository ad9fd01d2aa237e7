package com.priraro.model.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotation used to declare relationships on a resource interface.
 * <pre>
 * "@Relates( { @RelatesTo( type="..." ... ),
 *              @RelatesTo( type="..." ... ) } )"
 * </pre>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Relates {

  // RelatesTo targets types and is not repeatable, so a type with several relationships lists them
  // all here.
  RelatesTo[] value();

}
