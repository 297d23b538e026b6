/*
 * Stand-in for the native engine (not part of the app): the points library of NativeLibGmw3dtpn.
 * Groups and points added are counted and listed again; a group keeps its labels; a point's name
 * and coordinates are its element's (see ShadowNativeLibGmw2dtgn). Every other native of the class
 * keeps Robolectric's default.
 */
package lannebex.mercurio.host;

import java.util.List;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibGmw3dtpn.class)
public class ShadowNativeLibGmw3dtpn {
    private static List<Long> groups(long lib) {
        return EngineStore.list("pntGroups", lib);
    }

    private static List<Long> points(long grp) {
        return EngineStore.list("pntPoints", grp);
    }

    @Implementation
    protected static long LibPnt_AddGrp(long lib, boolean flag) {
        long grp = EngineStore.newHandle();
        groups(lib).add(grp);
        return grp;
    }

    @Implementation
    protected static int LibPnt_GetNoGrps(long lib) {
        return groups(lib).size();
    }

    @Implementation
    protected static long LibPnt_GetGrpAt(long lib, int index) {
        return EngineStore.at(groups(lib), index);
    }

    @Implementation
    protected static long LibPnt_AddPtn(long lib, int grpIndex, boolean flag) {
        long grp = LibPnt_GetGrpAt(lib, grpIndex);
        if (grp == 0) return 0;
        long pt = EngineStore.newHandle();
        points(grp).add(pt);
        return pt;
    }

    @Implementation
    protected static int LibPnt_GetNoPtns(long lib, int grpIndex) {
        long grp = LibPnt_GetGrpAt(lib, grpIndex);
        return grp == 0 ? 0 : points(grp).size();
    }

    @Implementation
    protected static long LibPnt_GetPtnAt(long lib, int grpIndex, int index) {
        long grp = LibPnt_GetGrpAt(lib, grpIndex);
        return EngineStore.at(grp == 0 ? java.util.Collections.emptyList() : points(grp), index);
    }

    @Implementation
    protected static void GrpPnt_SetLabels(long grp, String l1, String l2, String l3, String l4) {
        EngineStore.put("labels", grp, new String[] {l1, l2, l3, l4});
    }

    @Implementation
    protected static void GrpPnt_GetLabels(long grp, String[] out) {
        String[] l = EngineStore.get("labels", grp, new String[] {"", "", "", ""});
        System.arraycopy(l, 0, out, 0, Math.min(l.length, out.length));
    }

    @Implementation
    protected static boolean PunPnt_EstValidoXY(long pt) {
        return Math.abs(EngineStore.get("x", pt, EngineStore.NONE)) < 8.5E199
                && Math.abs(EngineStore.get("y", pt, EngineStore.NONE)) < 8.5E199;
    }

    /** A group's name is its first label. */
    @Implementation
    protected static String GrpPnt_GetNome(long grp) {
        return EngineStore.get("labels", grp, new String[] {""})[0];
    }
}
