package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定该类型或成员使用的 TypeAdapter 类。
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeAdapterRef {
  /** the type adapter class */
  Class<?> value();
  /**
   * 是否需要执行{@link com.google.gson.TypeAdapter#nullSafe()} 获取，默认true。
   */
  boolean nullSafe() default true;  
}
