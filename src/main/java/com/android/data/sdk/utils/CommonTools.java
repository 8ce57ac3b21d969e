/*
 * Reflection helpers, reached through a lazily built singleton. Both methods walk the object's
 * class chain up to but excluding Object and skip static and synthetic fields. A field that fails
 * is logged and skipped, and the loop goes on.
 */
package com.android.data.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class CommonTools {
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CommonTools instance;

    public static CommonTools getInstance() {
        if (instance == null) {
            synchronized (CommonTools.class) {
                if (instance == null) {
                    instance = new CommonTools();
                }
            }
        }
        return instance;
    }

    /**
     * 将 source 各层类中声明的实例字段值复制到 target（target 须为同一类或其子类）
     */
    public void copyParentObject(Object target, Object source) {
        // Fields come from source's runtime class and its ancestors, so a target of an unrelated
        // class makes field.set fail for each field; each failure is only logged.
        for (Class<?> cls = source.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Copies references, not deep values: a list field ends up shared by both
                    // objects.
                    field.set(target, field.get(source));
                } catch (Throwable t) {
                    LogUtils.printThrowable(t);
                }
            }
        }
    }

    /**
     * 以字段名为键、字段值为值生成请求参数，值为 null 的字段不发送
     */
    public Map<String, Object> params2BodyMap(Object params) {
        Map<String, Object> body = new HashMap<String, Object>();
        // Subclass fields are visited first; if a parent declares a field with the same name, the
        // parent's value overwrites the child's entry in the map.
        for (Class<?> cls = params.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(params);
                    // Primitive fields are boxed and so are never null; a long of 0 is still sent
                    // as 0.
                    if (value != null) {
                        body.put(field.getName(), value);
                    }
                } catch (Throwable t) {
                    LogUtils.printThrowable(t);
                }
            }
        }
        return body;
    }
}
