/*
 * Stand-in for the native CAD engine (not part of the app; a CAD system is not rebuilt): the list
 * of drawings (layers) of NativeLibGcd6cden, by type and name, so that a drawing added is found
 * and listed again; text styles and line types; the current colour, the grip colour, the angle
 * unit and a loaded image's file, read back as set. Every other native of the class keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGcd6cden.class)
public class ShadowNativeLibGcd6cden {
    private static final class Drawing {
        final long cad; final int type; final String name; final long handle;
        Drawing(long cad, int type, String name, long handle) {
            this.cad = cad; this.type = type; this.name = name; this.handle = handle;
        }
    }

    private static List<Drawing> drawings() {
        return EngineStore.list("drawings", 0);
    }

    private static long add(long cad, int type, String name) {
        Drawing d = new Drawing(cad, type, name, EngineStore.newHandle());
        drawings().add(d);
        return d.handle;
    }

    private static boolean used(long cad, String name) {
        for (Drawing d : drawings()) if (d.cad == cad && d.name.equalsIgnoreCase(name)) return true;
        return false;
    }

    @Implementation
    protected static long GcadEng_AddDrawing(long cad, int type, String name, boolean visible, boolean locked, boolean show) {
        return add(cad, type, name);
    }

    @Implementation
    protected static long GcadEng_AddDrawingType(long cad, int type, String name, String description, boolean visible,
            boolean locked, boolean current, boolean frozen, boolean deleted, boolean phantom, boolean template) {
        return add(cad, type, name);
    }

    /** The names of that type, then the engine's last entry, which its callers offer for a new drawing. */
    @Implementation
    protected static String[] GcadEng_GetAllDrawingsNamesForType(long cad, int type) {
        List<String> names = new ArrayList<>();
        for (Drawing d : drawings()) if (d.cad == cad && d.type == type) names.add(d.name);
        names.add("New...");
        return names.toArray(new String[0]);
    }

    @Implementation
    protected static long GcadEng_GetDrawingFromName(long cad, int type, String name) {
        for (Drawing d : drawings()) if (d.cad == cad && d.type == type && d.name.equals(name)) return d.handle;
        return 0;
    }

    @Implementation
    protected static String GcadEng_GetDrawingName(long cad, long drawing) {
        for (Drawing d : drawings()) if (d.handle == drawing) return d.name;
        return "";
    }

    @Implementation
    protected static int GcadEng_GetNoDrawings(long cad) {
        int n = 0;
        for (Drawing d : drawings()) if (d.cad == cad) n++;
        return n;
    }

    /** A name is refused when empty, already a drawing, or among the names still to be added. */
    @Implementation
    protected static boolean GcadEng_CanInsertNewDrawingName(long cad, String[] names, int count, String name) {
        return name != null && !name.trim().isEmpty() && !used(cad, name)
                && Arrays.stream(names).noneMatch(name::equalsIgnoreCase);
    }

    /** The first "Drawing N" that is neither a drawing nor among the names still to be added. */
    @Implementation
    protected static String GcadEng_GetNewSuitableDrawingName(long cad, String[] names, int count) {
        for (int n = 1; ; n++) {
            String name = "Drawing " + n;
            if (GcadEng_CanInsertNewDrawingName(cad, names, count, name)) return name;
        }
    }


    @Implementation
    protected static long GcadEng_GetDrawing(long cad, int position) {
        int n = 0;
        for (Drawing d : drawings()) if (d.cad == cad && n++ == position) return d.handle;
        return 0;
    }

    @Implementation
    protected static long GcadEng_CtrlDialogCreateNewDrawing(long cad, long dialog, boolean locked) {
        return add(cad, 0, GcadEng_GetNewSuitableDrawingName(cad, new String[0], 0));
    }

    @Implementation
    protected static String GcadEng_CtrlDialogGetDrawingName(long cad, long drawing, long dialog) {
        return GcadEng_GetDrawingName(cad, drawing);
    }

    /** Text styles: a drawing engine always holds its standard style; styles added are listed after it. */
    private static List<String> styles(long cad) {
        List<String> s = EngineStore.list("styles", cad);
        if (s.isEmpty()) s.add("STANDARD");
        return s;
    }

    private static long styleHandle(long cad, int i) {
        return 0x20000L + 0x100L * (cad & 0xff) + i + 1;
    }

    @Implementation
    protected static int GcadEng_GetNoStyles(long cad) {
        return styles(cad).size();
    }

    @Implementation
    protected static String GcadEng_GetStyleName(long cad, int i) {
        List<String> s = styles(cad);
        return i >= 0 && i < s.size() ? s.get(i) : "";
    }

    @Implementation
    protected static long GcadEng_GetStyleFromIndex(long cad, int i) {
        return i >= 0 && i < styles(cad).size() ? styleHandle(cad, i) : 0;
    }

    @Implementation
    protected static long GcadEng_GetStyle(long cad, String name) {
        int i = styles(cad).indexOf(name);
        return i >= 0 ? styleHandle(cad, i) : 0;
    }

    @Implementation
    protected static long GcadEng_CtrlDialogStyleAddStyle(long cad, long dialog, String name) {
        styles(cad).add(name);
        return styleHandle(cad, styles(cad).size() - 1);
    }

    /** Line types: a drawing engine always holds BYBLOCK, BYLAYER and CONTINUOUS. */
    private static final String[] LTYPES = {"BYBLOCK", "BYLAYER", "CONTINUOUS"};

    private static long ltypeHandle(int i) {
        return 0x30000L + i + 1;
    }

    @Implementation
    protected static int GcadEng_GetNoLtypes(long cad) {
        return LTYPES.length;
    }

    @Implementation
    protected static long GcadEng_GetLtype(long cad, int i) {
        return i >= 0 && i < LTYPES.length ? ltypeHandle(i) : 0;
    }

    @Implementation
    protected static String GcadEng_GetLtypeName(long cad, long ltype) {
        int i = (int) (ltype - ltypeHandle(0));
        return i >= 0 && i < LTYPES.length ? LTYPES[i] : "";
    }

    @Implementation
    protected static long GcadEng_GetLtypeByBlock(long cad) {
        return ltypeHandle(0);
    }

    @Implementation
    protected static long GcadEng_GetLtypeByLayer(long cad) {
        return ltypeHandle(1);
    }

    @Implementation
    protected static boolean GcadEng_IsLtypeFound(long cad, String name) {
        return java.util.Arrays.asList(LTYPES).contains(name);
    }

    /** An image loaded from a file, waiting for its properties: a handle whose file name is read back. */
    @Implementation
    protected static long ImageCtrl_NewImageBeforeProp(long ctrl, String file) {
        long image = EngineStore.newHandle();
        EngineStore.put("imageFile", image, file);
        return image;
    }

    @Implementation
    protected static String GcadEng_GetImageFileName(long cad, long image) {
        return EngineStore.get("imageFile", image, "");
    }

    /** The colour new entities get, read back as set. */
    @Implementation
    protected static short GcadEng_GetCurrentColor(long cad) {
        return EngineStore.get("currentColor", cad, (short) 0);
    }

    @Implementation
    protected static void GcadEng_SetCurrentColor(long cad, short color) {
        EngineStore.put("currentColor", cad, color);
    }

    /** The grip colour, read back as set. */
    @Implementation
    protected static int GcadEng_GetCurrentGripColor(long cad) {
        return EngineStore.get("gripColor", cad, 0);
    }

    @Implementation
    protected static void GcadEng_SetCurrentGripColor(long cad, int color) {
        EngineStore.put("gripColor", cad, color);
    }

    /** The angle unit (true: centesimal), read back as set. */
    @Implementation
    protected static boolean GcadEng_IsAngleCent(long cad) {
        return EngineStore.get("angleCent", cad, false);
    }

    @Implementation
    protected static void GcadEng_SetAngleCent(long cad, boolean cent) {
        EngineStore.put("angleCent", cad, cent);
    }
}
