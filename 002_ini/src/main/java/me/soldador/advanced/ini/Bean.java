/*
 * Runtime-retained marker on types; Ini.scan passes it to AnnotationFinder to choose which classes
 * to instantiate and register.
 */
package me.soldador.advanced.ini;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Bean {
}
