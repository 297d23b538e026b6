/*
 * Stand-in for the native engine (not part of the app): the GIS attributes of NativeLibGmw2dtgis.
 * A theme has no fields until the engine loads one (none is loaded here), so a field's name is
 * empty and its allowed values are none; a value set on a point's row is read back. Every other
 * native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw2dtgis.class)
public class ShadowNativeLibGmw2dtgis {
    @Implementation
    protected static String LibGis_GetFieldName(long lib, long field) {
        return "";
    }

    @Implementation
    protected static String[] LibGis_GetFieldContraints(long lib, long field) {
        return new String[0];
    }

    /**
     * The lib handle is ignored, so a value set for a point and field is read back under any
     * library.
     */
    @Implementation
    protected static boolean LibGis_SetRowIntValueFromPoint(long lib, long point, int field, int value) {
        EngineStore.put("gisRow" + field, point, String.valueOf(value));
        return true;
    }

    @Implementation
    protected static String LibGis_GetRowListValueFromPoint(long lib, long point, int field) {
        return EngineStore.get("gisRow" + field, point, "");
    }
}
