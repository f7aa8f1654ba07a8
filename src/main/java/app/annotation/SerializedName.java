package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicates this member should be serialized to JSON with the provided name
 * value as its field name.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SerializedName {
  /**
   * The desired name of this field when it is serialized or deserialized.
   */
  String value();

  /**
   * The alternative names of this field when it is deserialized. They give additional names the JSON
   * deserializer accepts as valid. The names are parsed in the order declared.
   * <p><p>比如
   * <pre>
   * &#064;SerializedName(value="username", alternate={"name"})
   * </pre>
   * 表示
   * json数据中 {@code name}或 {@code username}都可以被解析到此字段中
   */
  String[] alternate() default {};
}
