/*
 * Stand-in for the native engine (not part of the app): copies the wrapper's Struct* objects field
 * by field, as the engine copies them in and out of its own memory, and writes and reads them as
 * "field.path=value" lines (the engine's own file formats are not rebuilt).
 */
package lannebex.mercurio.host;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the wrapper's Struct objects by reflection: copy builds a new instance through its
 * no-argument constructor, and copyInto sets each public field that is neither static nor final,
 * making new arrays and copying nested Structs. write flattens those fields into Properties keys
 * under a dotted path. read parses the keys back, creating a nested Struct where the field is null
 * and leaving a field with no key as it is. Reflection failures surface as IllegalStateException.
 */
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

    /** Puts each field of the object under its path (nested structures and array items under "path.field", "path.i"). */
    static void write(Object o, String path, java.util.Properties out) {
        try {
            for (Field f : o.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                Object v = f.get(o);
                String key = path + f.getName();
                if (v == null) continue;
                if (v instanceof String[]) {
                    String[] a = (String[]) v;
                    out.setProperty(key + ".length", String.valueOf(a.length));
                    for (int i = 0; i < a.length; i++) if (a[i] != null) out.setProperty(key + "." + i, a[i]);
                } else if (v.getClass().getName().startsWith("lannebex.mercurio.wrapper.Struct")) {
                    write(v, key + ".", out);
                } else {
                    out.setProperty(key, v instanceof Enum ? ((Enum<?>) v).name() : String.valueOf(v));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets each field that write put under its path; a field it did not write keeps its value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void read(Object o, String path, java.util.Properties in) {
        try {
            for (Field f : o.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                String key = path + f.getName();
                Class<?> t = f.getType();
                String s = in.getProperty(key);
                if (t == String[].class) {
                    String n = in.getProperty(key + ".length");
                    if (n == null) continue;
                    String[] a = new String[Integer.parseInt(n)];
                    for (int i = 0; i < a.length; i++) a[i] = in.getProperty(key + "." + i);
                    f.set(o, a);
                } else if (t.getName().startsWith("lannebex.mercurio.wrapper.Struct")) {
                    if (f.get(o) == null) f.set(o, t.getDeclaredConstructor().newInstance());
                    read(f.get(o), key + ".", in);
                } else if (s == null) {
                    continue;
                } else if (t == String.class) f.set(o, s);
                else if (t == int.class) f.setInt(o, Integer.parseInt(s));
                else if (t == double.class) f.setDouble(o, Double.parseDouble(s));
                else if (t == boolean.class) f.setBoolean(o, Boolean.parseBoolean(s));
                else if (t == long.class) f.setLong(o, Long.parseLong(s));
                else if (t == short.class) f.setShort(o, Short.parseShort(s));
                else if (t == char.class) f.setChar(o, s.isEmpty() ? 0 : s.charAt(0));
                else if (t.isEnum()) f.set(o, Enum.valueOf((Class<Enum>) t, s));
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
