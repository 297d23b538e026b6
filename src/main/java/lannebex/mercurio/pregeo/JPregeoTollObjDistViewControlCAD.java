/*
 * Drives a three-step CAD picking sequence: step 0 takes the first two picked points as start and
 * end, step 1 one anchor point, and step 2 any further points. getSelectedEntityId builds the
 * native selection object for the current step, onStepChanged installs it and keeps a preview line
 * between start and end, and canGoBack reads and checks the picked points before a step may be
 * left. createPoints copies start, end, anchor and extra points, in that order, into new point
 * objects, so it depends on step 2 having been accepted because extraPoints is only set there.
 */
package lannebex.mercurio.pregeo;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;

import java.util.ArrayList;

public class JPregeoTollObjDistViewControlCAD extends PregeoCadFragment {

    private final int stepCount = 3;

    private long anchorPoint;	// Step 1
    long[] extraPoints;	// Step 2 (On output)
    /**
     * Zero means not yet chosen. A later step 0 selection with fewer than two points leaves any
     * earlier values in place.
     */
    private long endPoint = 0;
    private long startPoint = 0;
    /**
     * Handle of the temporary line drawn from startPoint to endPoint while step is above 0, or 0
     * when none is drawn.
     */
    private long previewLine = 0;

    @Override
    public long getSelectedEntityId() {
        long hEng = NativeLibGmw8flce.GetCadEng();
        long hView = cadView.getCADViewAccessor();

        // Step 2 passes anchorPoint to the native builder, so it relies on step 1 having stored
        // it.
        if (step == 0)
            return NativeLibGmw9obld.ObjBuildTollObjDistLinea_CreateAndExecute(hEng, hView);
        else if (step == 1)
            return NativeLibGmw9obld.ObjBuildTollDist1stPnt_CreateAndExecute(hEng, hView);
        else
            return NativeLibGmw9obld.ObjBuildTollDistEndLines_CreateAndExecute(hEng, anchorPoint, hView);
    }

    @Override
    public boolean canGoBack() {

        if (step == 0) {
            ArrayList<Long> entities = new ArrayList<Long>();
            ArrayList<Long> points = new ArrayList<Long>();

            cadView.resetSelectionOrigin();
            cadView.collectSelectedPoints(entities, points);

            // Only the first two collected points are used; with three picks the third is ignored.
            if (points.size() > 1) {
                startPoint = points.get(0);
                endPoint = points.get(1);
            }

            // The collected entity handles are deleted whichever way the check goes, after the
            // point handles have been copied out.
            for (int i = 0; i < entities.size(); i++)
                NativeLibGmw2dtgn.Egn_Delete(entities.get(i));

            if (startPoint == 0 || endPoint == 0)
                cadView.showToast(R.string.PregeoTollObjDist_SelLines);
            else
                return true;
        }

        if (step > 0) {
            ArrayList<Long> entities = new ArrayList<Long>();
            ArrayList<Long> points = new ArrayList<Long>();

            cadView.resetSelectionOrigin();
            cadView.collectSelectedPoints(entities, points);

            int size = points.size();
            if (size > 0 && points.get(0) != 0) {

                if (step == 1)
                    anchorPoint = points.get(0);
                else {
                    // In step 2 the first collected point is not stored: with four points,
                    // extraPoints gets length 3 and holds points 1 to 3.
                    extraPoints = new long[size - 1];
                    for (int i = 1; i < size; i++)
                        extraPoints[i - 1] = points.get(i);
                }
            }

            for (int i = 0; i < entities.size(); i++)
                NativeLibGmw2dtgn.Egn_Delete(entities.get(i));

            if (size > 0 && points.get(0) != 0)
                return true;

            cadView.showToast((step == 1 ? R.string.PregeoTollObjDist_Error1 : R.string.PregeoTollObjDist_Error2));
        }

        return false;
    }

    @Override
    protected void onStepChanged(int stepNum) {
        long hEng = NativeLibGmw8flce.GetCadEng();

        step = stepNum;
        if (step > 0) {
            // The zero check stops a second line from being drawn when moving between steps 1 and
            // 2. Going back to step 0 deletes the line and resets the handle.
            if (previewLine == 0) {
                double[] pt1 = new double[3], pt2 = new double[3];
                NativeLibGcd6cden.GcadEng_GetValInsert(hEng, startPoint, pt1);
                NativeLibGcd6cden.GcadEng_GetValInsert(hEng, endPoint, pt2);
                previewLine = NativeLibGcd6cden.GcadEng_CreateLine(hEng, pt1, pt2);
                long hDrawing = NativeLibGcd6cden.GcadEng_GetTargetDrawingForType(hEng, 1);
                NativeLibGcd6cden.GcadEng_AddAndDrawEntToList(hEng, previewLine, hDrawing);
            }
        } else {
            if (previewLine != 0) {
                NativeLibGcd6cden.GcadEng_RemoveAndDelFromList(hEng, previewLine);
                previewLine = 0;
            }
        }

        cadView.setSingleMode(true);
        cadView.setNewOBSelPoint(getSelectedEntityId());
    }

    /**
     * Clears results and appends one new point per source in the order start, end, anchor, extras,
     * so two extras give five entries. Each copy takes the source's insertion coordinates, takes
     * attribute 0 as its name and takes attribute 1 through Egn_SetSecScri when present. pt is
     * reused as the buffer for every native call.
     */
    void createPoints(ArrayList<Long> results) {
        results.clear();

        ArrayList<Long> points = new ArrayList<Long>();
        points.add(startPoint);
        points.add(endPoint);
        points.add(anchorPoint);

        int numExtra = extraPoints.length;
        for (int i = 0; i < numExtra; i++)
            points.add(extraPoints[i]);

        double[] pt	= new double[3];
        long hEng = NativeLibGmw8flce.GetCadEng();

        for (int i = 0; i < points.size(); i++) {
            long hPointDest = NativeLibGmw2dtgn.Egn_New();
            long hPointSrc = points.get(i);
            NativeLibGcd6cden.GcadEng_GetValInsert(hEng, hPointSrc, pt);
            NativeLibGmw2dtgn.Egn_SetCoord(hPointDest, pt[0], pt[1], pt[2]);
            long hAttrib = NativeLibGcd6cden.GcadEng_GetAttribNo(hEng, hPointSrc, 0);
            if (hAttrib != 0)
                NativeLibGmw2dtgn.Egn_SetNome(hPointDest, NativeLibGcd6cden.GcadEng_GetValAttrib(hEng, hAttrib, pt));
            hAttrib = NativeLibGcd6cden.GcadEng_GetAttribNo(hEng, hPointSrc, 1);
            if (hAttrib != 0)
                NativeLibGmw2dtgn.Egn_SetSecScri(hPointDest, NativeLibGcd6cden.GcadEng_GetValAttrib(hEng, hAttrib, pt));
            results.add(hPointDest);
        }
    }

    @Override
    public int getStepCount() {
        return stepCount;
    }

}
