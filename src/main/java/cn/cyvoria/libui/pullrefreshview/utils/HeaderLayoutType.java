/*
 * Marker annotation with no elements, kept at runtime and allowed only on fields.
 */
package cn.cyvoria.libui.pullrefreshview.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HeaderLayoutType {
}
