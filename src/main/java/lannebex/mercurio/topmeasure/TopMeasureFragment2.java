/*
 * Runs the measured point page of the topographic acquisition screen, working on the point handle
 * from getPunNoteHandle instead of creating a point of its own. onCreateView fills the name and
 * description from that point or from the saved bundle and sets up a two-page pager. refreshNote
 * and page selection both ask the visible panel to show the result for the point, the current
 * epoch data and the suspended state. resetDescr writes the edited name and description back to
 * the point. Temporary code data lives in the activity's TS acquisition options, and the memory
 * checkbox mirrors the activity's TS flag.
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

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.component.ViewWrapper;
import lannebex.mercurio.basesupport.component.LayoutPagerAdapter;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class TopMeasureFragment2 extends GpsStatusFragment {

    protected CheckBox memCheck;
    private ViewPager pager;

    /**
     * Its page holders are cast to TopoDataPanelBase when values are shown or cleared.
     */
    private MeasurePagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        memCheck = (CheckBox) view.findViewById(R.id.acqtopodati_chkMem);
        pager = (ViewPager) view.findViewById(R.id.acqtopodati_pgrMeas);
        // Page 0 uses the angle layout and gets a TopoDataPanel, page 1 uses the plan layout and
        // gets a TopoCoordPanel.
        pagerAdapter = new MeasurePagerAdapter(activity,
                new int[]{
                        R.layout.ltm_fragment_mercurio_measang,
                        R.layout.ltm_fragment_mercurio_measplan
                }
        );
        pager.setAdapter(pagerAdapter);
        memCheck.setOnCheckedChangeListener(memCheckListener);
        // Needed because refreshNote updates only the current page; a newly selected page is
        // filled by this listener.
        pager.setOnPageChangeListener(pageChangeListener);
        long egn = activity.getPunNoteHandle();
        String name = "";
        String descr = "";
        // A restored page takes the name from the key written in onSaveInstanceState and leaves
        // the description for refreshNote to fill from the point.
        if (savedInstanceState == null) {
            name = NativeLibGmw2dtgn.Egn_GetNome(egn);
            descr = NativeLibGmw2dtgn.Egn_GetSecScri(egn);
        } else {
            name = savedInstanceState.getString("sAcqPointName");
        }
        nameEdit.setText(name);
        descrEdit.setText(descr);
        refreshNote();
        // Measure mode 2 forces storing to memory on and locks the checkbox. The listener is
        // already attached, so a change of state here also updates the activity.
        if (activity.getMeasMode() == 2) {
            memCheck.setChecked(true);
            memCheck.setEnabled(false);
        } else {
            boolean checked = activity.isPunTsToMem();
            memCheck.setChecked(checked);
        }
        // For a profile that is both GPS and topographic the checkbox is set again from the
        // activity flag and the action bar views are set up. For any other profile it is
        // unchecked, which through the listener also clears the flag if it was set, and then
        // hidden.
        if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(
                NativeLibGmw8flce.GetUserProf())) {
            boolean checked = activity.isPunTsToMem();
            memCheck.setChecked(checked);
            initActionBarViews(view);
        } else {
            memCheck.setChecked(false);
            memCheck.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved under the key onCreateView reads when the page is restored.
        bundle.putString("sAcqPointName", nameEdit.getText().toString());
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onSaveState() {
        // Only the visible panel is cleared; a missing holder is skipped.
        TopoDataPanelBase panel = (TopoDataPanelBase) pagerAdapter.getPageHolder(pager.getCurrentItem());
        if (null != panel) {
            panel.clearValues();
        }
    }

    @Override
    public void onInfoClicked() {
        // With no point handle the info screen is not opened.
        long egn = activity.getPunNoteHandle();
        if (0 == egn) {
            return;
        }
        // Writes the current name and description into the point before it is opened for editing.
        resetDescr();
        long idNote = NativeLibGmw3dtlc.Pun_CloudItem(egn);
        activity.openModifyPoint(egn, idNote, true);
    }

    @Override
    public void onNoop() {
        long egn = 0;
        String descr = "";
        // The description is read before assignCodeId runs, and both edits are refilled from the
        // point afterwards.
        egn = activity.getPunNoteHandle();
        if (0 != egn) {
            descr = NativeLibGmw2dtgn.Egn_GetSecScri(egn);
        }
        assignCodeId();
        if (0 != egn) {
            nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(egn));
            descrEdit.setText(descr);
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
        activity.setPunTsToMem(checked);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            long egn = activity.getPunNoteHandle();
            IJClientReceiver.EpochData epoch = activity.getEpochData();
            // Shows the result on the page just selected, using the same point, epoch data and
            // suspended state as refreshNote.
            TopoDataPanelBase panel = (TopoDataPanelBase) pagerAdapter.getPageHolder(position);
            if (null != panel) {
                panel.showResult(egn, epoch, activity.isSuspended());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void initViews() {
        layoutId = R.layout.ltm_fragment_mercurio_acqtopopagedati;
        nameViewId = R.id.acqtopodati_edtName;
        descrViewId = R.id.acqtopodati_edtDesc;
        infoButtonViewId = R.id.acqtopodati_btnInfo;
        gisButtonViewId = R.id.acqtopodati_btnNote;
        descrButtonViewId = R.id.acqtopodati_btnDesc;
        codeSummaryViewId = R.id.acqtopodati_edtCodeSummary;
        codeButtonViewId = R.id.acqtopodati_btnCode;
        codeViewId = R.id.acqtopodati_cmbCode;
        lineAreaViewId = R.id.acqtopodati_cmbLw;
        spinnerViewId = R.id.acqtopodati_cmbVrtType;
        codeDescViewId = R.id.acqtopodati_lblLw;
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
        // The description comes from the point note itself.
        return NativeLibGmw2dtgn.Egn_GetSecScri(
                activity.getPunNoteHandle());
    }

    @Override
    public long getNoteHandle() {
        long idNote = 0;
        // The point handle is returned as the note id unchanged, and its cloud item is set from
        // the same handle.
        long egn = activity.getPunNoteHandle();
        idNote = egn;
        setCloudItem(NativeLibGmw3dtlc.Pun_CloudItem(egn));
        return idNote;
    }

    @Override
    public void loadTmpCodes(long idNote) {
        // Uses the TS options, not the GPS ones.
        NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData(
                activity.getOpzAcquisPtTs(),
                idNote
        );
    }

    @Override
    public void applyTmpCodes(long idNote) {
        NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(
                activity.getOpzAcquisPtTs(),
                idNote
        );
    }

    @Override
    public void refreshNote() {
        // While paused, neither the edits nor the pager page are updated.
        if (paused) {
            return;
        }
        long egn = activity.getPunNoteHandle();
        if (0 != egn) {
            // A name differing only in case leaves the edit alone. Otherwise the selection is
            // clamped to the new length: a cursor at 8 in a name of 5 characters ends at 5.
            if (NativeLibGmw2dtgn.Egn_GetNome(egn).compareToIgnoreCase(getNameText()) != 0) {
                int start = nameEdit.getSelectionStart();
                int end = nameEdit.getSelectionEnd();
                nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(egn));
                int len = nameEdit.getText().length();
                nameEdit.setSelection(Math.min(start, len), Math.min(end, len));
            }
            String descr = NativeLibGmw2dtgn.Egn_GetSecScri(egn);
            // The point description fills the edit only when the edit is empty, so typed text is
            // kept.
            if (descrEdit.getText().toString().isEmpty() && !descr.isEmpty()) {
                descrEdit.setText(descr);
            }
        }
        TopoDataPanelBase panel = (TopoDataPanelBase) pagerAdapter.getPageHolder(pager.getCurrentItem());
        if (null != panel) {
            // The result is shown even when the handle is 0.
            panel.showResult(egn, activity.getEpochData(), activity.isSuspended());
        }
        super.refreshNote();
    }

    @Override
    public void resetDescr() {
        long egn = activity.getPunNoteHandle();
        // With no point handle nothing is written back and only the base reset runs.
        if (0 != egn) {
            long idCodes = NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData_Ptr(activity.getOpzAcquisPtTs());
            collectCodes(idCodes);
            String name = getSavedName();
            String descr = getSavedDescr();
            NativeLibGmw2dtgn.Egn_SetNome(egn, name);
            NativeLibGmw2dtgn.Egn_SetSecScri(egn, descr);
        }
        super.resetDescr();
    }

    @Override
    public void prepareNote() {
        // Preparing a note is the same as resetting the description.
        resetDescr();
    }

    @Override
    public boolean isNewCodeAllowed() {
        return activity.isNewCodeAllowed();
    }

    @Override
    public boolean isCodeEnabled() {
        return true;
    }

    @Override
    public boolean isGpsMode() {
        // Marks this page as not working in GPS mode.
        return false;
    }

    private class MeasurePagerAdapter extends LayoutPagerAdapter {

        public MeasurePagerAdapter(Context context, int[] items) {
            super(context, items);
        }

        @Override
        public ViewWrapper createPageHolder(View pageView, int position) {
            // Any position other than 0 or 1 gets no holder.
            switch (position) {
                case 0:
                    return new TopoDataPanel(pageView);
                case 1:
                    return new TopoCoordPanel(pageView);
                default:
                    return null;
            }
        }
    }
}
