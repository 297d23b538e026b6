/*
 * Stand-in for the native engine (not part of the app): the values that the engine shadows keep
 * for one run. A value is stored under the name of what it is and the native handle it belongs
 * to, and read back as written; nothing is made up.
 */
package lannebex.mercurio.host;

import java.util.HashMap;
import java.util.Map;

final class EngineStore {
    private static final Map<String, Object> values = new HashMap<>();

    private EngineStore() {}

    static void put(String name, long handle, Object value) {
        values.put(name + "@" + handle, value);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(String name, long handle, T def) {
        Object v = values.get(name + "@" + handle);
        return v != null ? (T) v : def;
    }

    static void clear() {
        values.clear();
    }
}
