/*
 * Stand-in for the native engine (not part of the app): the values that the engine shadows keep
 * for one run of the program. A value is stored under the name of what it is and the native handle
 * it belongs to, and read back as written; nothing is made up. A new application (each test under
 * Robolectric) starts with an empty engine.
 */
package lannebex.mercurio.host;

import java.util.HashMap;
import java.util.Map;

final class EngineStore {
    private static final Map<String, Object> values = new HashMap<>();
    private static Object owner;

    private static Map<String, Object> values() {
        Object app = org.robolectric.RuntimeEnvironment.getApplication();
        if (app != owner) {
            values.clear();
            lastHandle = 0x100000L;
            owner = app;
        }
        return values;
    }

    private EngineStore() {}

    static void put(String name, long handle, Object value) {
        values().put(name + "@" + handle, value);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String name, long handle, T def) {
        Object v = values().get(name + "@" + handle);
        return v != null ? (T) v : def;
    }

    private static long lastHandle = 0x100000L;

    /** A new non-zero handle for an object the engine creates. */
    static long newHandle() {
        values();
        return ++lastHandle;
    }

    /** The list kept under a name and handle, made empty the first time. */
    static <T> java.util.List<T> list(String name, long handle) {
        java.util.List<T> l = get(name, handle, null);
        if (l == null) {
            l = new java.util.ArrayList<>();
            put(name, handle, l);
        }
        return l;
    }

    /** The handle at an index of a list, 0 (no object) out of range. */
    static long at(java.util.List<Long> l, int i) {
        return i >= 0 && i < l.size() ? l.get(i) : 0;
    }

    /** Copies every value named with the prefix from one handle to another; false when the first holds none. */
    static boolean copyAll(String prefix, long from, long to) {
        boolean any = false;
        for (Map.Entry<String, Object> e : new HashMap<>(values()).entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getKey().endsWith("@" + from)) {
                values.put(e.getKey().substring(0, e.getKey().lastIndexOf('@') + 1) + to, e.getValue());
                any = true;
            }
        }
        return any;
    }

    /** Forgets every value named with the prefix under a handle, so that it reads its defaults again. */
    static void clearAll(String prefix, long handle) {
        values().keySet().removeIf(k -> k.startsWith(prefix) && k.endsWith("@" + handle));
    }

    /** The engine's value for "none", as NativeLibMercurio.isWithinLimit rejects it. */
    static final double NONE = 1.7E200;

}
