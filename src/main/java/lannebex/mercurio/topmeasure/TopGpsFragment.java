/*
 * Runs the GPS point page of the topographic acquisition screen. On creation it builds a new GPS
 * point in the last group, hands it to the activity's GPS acquisition options, fills the name and
 * description edits and sets up a two-page pager. refreshNote rebinds the visible page to the
 * options and the acquisition handle. getNoteHandle copies the edited name and description, the
 * acquired coordinates and the profile antenna height into that point and returns its handle.
 * resetDescr writes the saved name and description back into the options and the point note, and
 * onFinishing releases the point reference taken at creation.
 */
package lannebex.mercurio.topmeasure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lannebex.mercurio.basesupport.component.ViewWrapper;
import lannebex.mercurio.basesupport.component.LayoutPagerAdapter;
import lannebex.mercurio.libcommonbase.AcquisBinder;
import lannebex.mercurio.libcommonbase.GpsAcquisBinder;
import lannebex.mercurio.libcommonbase.CoordAcquisBinder;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class TopGpsFragment extends GpsStatusFragment {

    /**
     * Mirrors the activity's flag for storing the GPS point to memory; each change of state is
     * written back through applyMemCheck.
     */
    protected CheckBox memCheck;
    private ViewPager pager;
    /**
     * Its page holders are cast to AcquisBinder in refreshNote, so each page created here must
     * implement it.
     */
    private CoordPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        memCheck = (CheckBox) view.findViewById(R.id.acqtopogps_chkMem);
        pager = (ViewPager) view.findViewById(R.id.acqtopogps_pgrCoord);
        // Page 0 uses the graph layout and gets a GpsAcquisBinder, page 1 uses the plan layout and
        // gets a CoordAcquisBinder, matching the positions in createPageHolder.
        pagerAdapter = new CoordPagerAdapter(activity,
                new int[]{
                        R.layout.lcb_fragment_mercurio_coordgraf,
                        R.layout.lcb_fragment_mercurio_coordplan
                }
        );
        pager.setAdapter(pagerAdapter);
        memCheck.setOnCheckedChangeListener(memCheckListener);
        long libGps = NativeLibGmw8flce.GetLibGps();
        long libGis = NativeLibGmw8flce.GetLibGis();
        // new GPS point placed in the last group
        long idGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt(libGps, NativeLibGmw3dtgp.LibGps_GetGrpArSize(libGps) - 1);
        // The reference held by this point is released in onFinishing through the point data of
        // the GPS options, so those options must still hold this point when the page finishes.
        long pun = NativeLibGmw3dtgp.PunGps_New(0, false, idGrp, 0);
        long acLib = activity.getOpzAcquisPtGps();
        NativeLibGmw3dtsa.OpzAcquisPt_SetPointPData(acLib, pun);
        // These calls run after SetPointPData, so they work on options that already hold the new
        // point.
        NativeLibGmw3dtsa.OpzAcquisPt_CheckThemeIsEntPun(acLib, libGis);
        NativeLibGmw3dtsa.OpzAcquisPt_SetAcqPtStyleGis(acLib, -1);
        NativeLibGmw5ucsa.AcquisPtEx_GetValidPunGpsName(activity.getAcquisPt(), acLib);
        long egn = activity.getPunNoteHandle();
        String name = "";
        String descr = "";
        // A fresh page takes the name from the point note and the description from the options'
        // point code. A restored page takes only the name from the bundle and leaves the
        // description empty, for refreshNote below to fill from the saved description when that is
        // not empty.
        if (savedInstanceState == null) {
            name = NativeLibGmw2dtgn.Egn_GetNome(egn);
            descr = NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(acLib);
        } else {
            name = savedInstanceState.getString("sAcqPointName");
        }
        nameEdit.setText(name);
        descrEdit.setText(descr);
        // The info and GIS buttons are hidden on this page.
        infoButton.setVisibility(View.GONE);
        gisButton.setVisibility(View.GONE);
        refreshNote();
        // In measure modes 1 and 2 storing to memory is forced on and cannot be changed. Because
        // the listener is attached above, any change of state here also updates the activity
        // through applyMemCheck.
        if (activity.getMeasMode() == 1 || activity.getMeasMode() == 2) {
            memCheck.setChecked(true);
            memCheck.setEnabled(false);
        } else {
            boolean checked = activity.isPunGpsToMem();
            memCheck.setChecked(checked);
        }
        initActionBarViews(view);
        return view;
    }

    @Override
    protected void onFinishing() {
        // Drops the point reference taken in onCreateView before the base class finishes.
        NativeLibGmw3dtgp.PunGps_SubReference(
                NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(
                        activity.getOpzAcquisPtGps()));
        super.onFinishing();
    }

    @Override
    public boolean isReady() {
        // The readiness check runs on every measure and page change, so it drops no reference to
        // the GPS point the options still hold: onFinishing drops it once.
        return super.isReady();
    }

    @Override
    public void onEgnChanged(long egn) {
        super.onEgnChanged(egn);
        // The note is refreshed only when an acquisition handle exists; a handle of 0 skips it.
        if (0 != activity.getAcquisPt()) {
            refreshNote();
        }
    }

    CompoundButton.OnCheckedChangeListener memCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            applyMemCheck();
        }
    };

    private void applyMemCheck() {
        boolean checked = memCheck.isChecked();
        activity.setPunGpsToMem(checked);
    }

    @Override
    public void initViews() {
        layoutId = R.layout.ltm_fragment_mercurio_acqtopopagegps;
        nameViewId = R.id.acqtopogps_edtName;
        descrViewId = R.id.acqtopogps_edtDesc;
        infoButtonViewId = R.id.acqtopogps_btnInfo;
        gisButtonViewId = R.id.acqtopogps_btnNote;
        descrButtonViewId = R.id.acqtopogps_btnDesc;
        codeSummaryViewId = R.id.acqtopogps_edtCodeSummary;
        codeButtonViewId = R.id.acqtopogps_btnCode;
        codeViewId = R.id.acqtopogps_cmbCode;
        lineAreaViewId = R.id.acqtopogps_cmbLw;
        spinnerViewId = R.id.acqtopogps_cmbVrtType;
        codeDescViewId = R.id.acqtopogps_lblLw;
    }

    @Override
    public String getThemeName() {
        return activity.getThemeName();
    }

    @Override
    public void applyThemeName(String name) {
        activity.setThemeName(name);
    }

    @Override
    public String getDescrText() {
        // The description comes from the code stored in the GPS options, not from the point note.
        return NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(
                activity.getOpzAcquisPtGps());
    }

    @Override
    public long getNoteHandle() {
        long idNote = 0;
        long acLib = activity.getOpzAcquisPtGps();
        long acqPtEx = activity.getAcquisPt();
        String name = nameEdit.getText().toString();
        String descr = descrEdit.getText().toString();
        long idPunItem = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(acLib);
        // The antenna height is read from the user profile each time a note handle is built.
        double altAnt = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(
                NativeLibGmw8flce.GetUserProf());
        // Name and description go both into the options and into the point, so both stay the same.
        NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(acLib, name);
        NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(acLib, descr);
        NativeLibGmw3dtgp.PunGps_SetNome(idPunItem, name);
        NativeLibGmw3dtgp.PunGps_SetSecScri(idPunItem, descr);
        // Coordinates, latitude, longitude and elevation are taken from the acquisition at the
        // moment of the call.
        NativeLibGmw3dtgp.PunGps_SetCoord(
                idPunItem,
                NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(acqPtEx),
                NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(acqPtEx),
                NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(acqPtEx)
        );
        NativeLibGmw3dtgp.PunGps_SetLat(
                idPunItem,
                NativeLibGmw5ucsa.AcquisPtEx_GetLat(acqPtEx)
        );
        NativeLibGmw3dtgp.PunGps_SetLong(
                idPunItem,
                NativeLibGmw5ucsa.AcquisPtEx_GetLon(acqPtEx)
        );
        NativeLibGmw3dtgp.PunGps_SetElev(
                idPunItem,
                NativeLibGmw5ucsa.AcquisPtEx_GetAlt(acqPtEx)
        );
        NativeLibGmw3dtgp.PunGps_SetAltAnt(
                idPunItem,
                altAnt
        );
        // Marks the options as holding a point that now has data.
        NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(
                acLib,
                true);
        idNote = idPunItem;
        // The cloud item is set from the same point whose handle is returned.
        setCloudItem(NativeLibGmw3dtgp.PunGps_CloudItem(idPunItem));
        return idNote;
    }

    @Override
    public void loadTmpCodes(long idNote) {
        NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData(
                activity.getOpzAcquisPtGps(),
                idNote
        );
    }

    @Override
    public void applyTmpCodes(long idNote) {
        NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(
                activity.getOpzAcquisPtGps(),
                idNote
        );
    }

    @Override
    public void refreshNote() {
        // While paused, neither the edits nor the pager page are updated.
        if (paused) {
            return;
        }
        long acLib = activity.getOpzAcquisPtGps();
        if (0 != acLib) {
            String name = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(acLib);
            // The comparison ignores case, so a name that differs only in case leaves the edit and
            // its cursor as they are.
            if (name.compareToIgnoreCase(getNameText()) != 0) {
                int start = nameEdit.getSelectionStart();
                int end = nameEdit.getSelectionEnd();
                nameEdit.setText(name);
                int len = nameEdit.getText().length();
                // The old selection is clamped to the new length: a cursor at 8 in a name cut to 5
                // characters ends at 5.
                nameEdit.setSelection(Math.min(start, len), Math.min(end, len));
            }
            String descr = getSavedDescr();
            // The saved description fills the edit only when the edit is empty, so text already
            // typed is not overwritten.
            if (descrEdit.getText().toString().isEmpty() && !descr.isEmpty()) {
                descrEdit.setText(descr);
            }
        }
        // Only the visible page is rebound; when no holder is returned for it, binding is skipped.
        AcquisBinder panel = (AcquisBinder) pagerAdapter.getPageHolder(pager.getCurrentItem());
        if (null != panel) {
            panel.bindValues(
                    activity.getOpzAcquisPtGps()
                    , activity.getAcquisPt()
            );
        }
        super.refreshNote();
    }

    @Override
    public void resetDescr() {
        long egn = activity.getPunNoteHandle();
        // With no point note handle, nothing is written back and only the base reset runs.
        if (0 != egn) {

            long acLib = activity.getOpzAcquisPtGps();
            long idCodes = NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData_Ptr(acLib);
            // Codes are collected from the temporary code data before the saved name and
            // description are read.
            collectCodes(idCodes);
            String name = getSavedName();
            String descr = getSavedDescr();
            NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(acLib, name);
            NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(acLib, descr);
            NativeLibGmw2dtgn.Egn_SetNome(egn, name);
        }
        super.resetDescr();
    }

    @Override
    public void prepareNote() {
        // Preparing a note is the same as resetting the description.
        resetDescr();
    }

    @Override
    public boolean isCodeEnabled() {
        return true;
    }

    private class CoordPagerAdapter extends LayoutPagerAdapter {

        public CoordPagerAdapter(Context context, int[] items) {
            super(context, items);
        }

        @Override
        public ViewWrapper createPageHolder(View pageView, int position) {
            // Any position other than 0 or 1 gets no holder.
            switch (position) {
                case 0:
                    return new GpsAcquisBinder(pageView);
                case 1:
                    return new CoordAcquisBinder(pageView);
                default:
                    return null;
            }
        }
    }
}
