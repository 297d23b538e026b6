/*
 * Stand-in for the native engine (not part of the app): copies the wrapper's Struct* objects field
 * by field, as the engine copies them in and out of its own memory.
 */
package lannebex.mercurio.host;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

final class StructCopy {
    private StructCopy() {}

    static <T> T copy(T src) {
        try {
            @SuppressWarnings("unchecked")
            T dst = (T) src.getClass().getDeclaredConstructor().newInstance();
            copyInto(src, dst);
            return dst;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void copyInto(Object src, Object dst) {
        try {
            for (Field f : src.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.set(dst, value(f.get(src)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object value(Object v) {
        if (v == null) return null;
        if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            Object a = Array.newInstance(v.getClass().getComponentType(), n);
            for (int i = 0; i < n; i++) Array.set(a, i, value(Array.get(v, i)));
            return a;
        }
        return v.getClass().getName().startsWith("lannebex.mercurio.wrapper.Struct") ? copy(v) : v;
    }
}
