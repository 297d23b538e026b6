/*
 * CAD page of a point-picking dialog: the user picks on the CAD surface, and the first node taken
 * is handed to the owning JDlgCOGOSelPntCAD through finishWithPoint. On creation it saves the
 * engine's lock, selection lock and zoom-window flags, forces its own values, and puts the saved
 * ones back in onFinishing. Four buttons zoom the view or toggle the scale, and updateScaleIcon
 * keeps the scale button's icon in step with the surface.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class SelPntCadFragment extends JMercurioCADFragment implements CadFragmentCallback
{
    JViewControlCADSurface cadSurface;

    Button btnMaxExt;
    Button btnZoomWin;
    Button btnPrecView;
    Button btnScale;

    JDlgCOGOSelPntCAD pntDialog;
    private boolean lock;
    private boolean selectionLock;
    private boolean showZoomWindow;

    @Override
    public void onNewOriDialogClosed()
    {
    }

    @Override
    public void onGisTypePointCreated()
    {

    }

    @Override
    public void onOtherTypePointCreated()
    {

    }

    @Override
    public void onGraphicPointCreated() {

    }

    /**
     * Collects the selected nodes into two lists. Only the first entry of the first list is used,
     * and when that list is empty no point is passed on.
     */
    @Override
    public void onPointSelected()
    {
        ArrayList<Long> arrNodeToTake = new ArrayList<Long>();
        ArrayList<Long> arrNodeAdded = new ArrayList<Long>();
        this.cadSurface.collectSelectedPoints(arrNodeToTake, arrNodeAdded);
        if(arrNodeToTake.size() >=1 )
            pntDialog.finishWithPoint(arrNodeToTake.get(0));
    }

    /**
     * Handler shared by the four view buttons, which it tells apart by id. It returns early before
     * the surface exists and refreshes the scale icon after any click.
     */
    ThrottledClickListener surfaceListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            if(cadSurface == null)
                return;
            final int id = v.getId();
            long engineHandle = cadSurface.engineHandle;
            if(id == R.id.selpntcad_btnMaxExt)
            {
                cadSurface.zoomToBounds(0, 0, 0, 0);
            }
            else if(id == R.id.selpntcad_btnZoomWin)
            {
                cadSurface.viewZoomWindow();
            }
            else if(id == R.id.selpntcad_btnPrecView)
            {
                cadSurface.zoomPrevious();
            }
            else if(id == R.id.selpntcad_btnScale)
            {
                cadSurface.toggleScale();
            }

            updateScaleIcon();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.lcb_fragment_mercurio_selpntcad, container, false);
        this.surface = (JMercurioCADSurfaceEntity)v.findViewById(R.id.selpntcad_surfcadView);
        cadSurface = (JViewControlCADSurface)surface;
        // The host activity must be a JDlgCOGOSelPntCAD, or this cast throws ClassCastException.
        pntDialog = (JDlgCOGOSelPntCAD)getActivity();
        cadSurface.setViewControlVars(this, false, true);

        super.onCreateView(inflater, container, savedInstanceState);

        // The engine's flags are saved before the selection lock values are forced, so that
        // onFinishing can restore them.
        long engineHandle = cadSurface.engineHandle;
        lock = NativeLibGcd6cden.GcadEng_GetLock(engineHandle);
        selectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(engineHandle);
        showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(engineHandle);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(engineHandle, true, false, true);
        cadSurface.cycleSnapMode(false);

        btnMaxExt = (Button) v.findViewById(R.id.selpntcad_btnMaxExt);
        btnZoomWin = (Button) v.findViewById(R.id.selpntcad_btnZoomWin);
        btnPrecView = (Button) v.findViewById(R.id.selpntcad_btnPrecView);
        btnScale = (Button) v.findViewById(R.id.selpntcad_btnScale);

        btnMaxExt.setOnClickListener(surfaceListener);
        btnZoomWin.setOnClickListener(surfaceListener);
        btnPrecView.setOnClickListener(surfaceListener);
        btnScale.setOnClickListener(surfaceListener);

        updateScaleIcon();

        return v;
    }

    /**
     * Restores the saved engine flags before the base class finishes.
     */
    @Override
    protected void onFinishing()
    {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lock, selectionLock, showZoomWindow);

        super.onFinishing();
    }

    @Override
    public void onCadStart()
    {
        updateScaleIcon();
    }

    @Override
    public void refresh()
    {
        updateScaleIcon();
    }

    public void updateScaleIcon()
    {
        btnScale.setCompoundDrawablesWithIntrinsicBounds(cadSurface.isScaleVisible() ? R.drawable.lcb_gpscadscaleon :
                R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
    }

    @Override
    public boolean isReady()
    {
        return true;
    }

    /**
     * isReady always returns true here, so going back always stops the running native command and
     * proceeds.
     */
    @Override
    public boolean canGoBack()
    {
        if(isReady())
        {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Saves hasSelectedPoint under the same key the plane CAD page uses.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("bIsInSelectionMode", cadSurface.hasSelectedPoint());

        super.onSaveInstanceState(outState);
    }
}
