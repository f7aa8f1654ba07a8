/*
 * Declares a runtime-retained field annotation with two flags, serialize and deserialize, both
 * true by default, to switch each direction per field.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通过这个标记{@code FIELD}的注解，可以控制某个成员是否会被序列化、反序列化。
 * <p/>
 * {@code @SerializeControl} 默认都为true
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SerializeControl {
  boolean serialize() default true;
  boolean deserialize() default true;
}
