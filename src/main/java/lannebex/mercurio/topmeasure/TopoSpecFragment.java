/*
 * Shows the current point of a topographic acquisition: its name, description, codes, two angles,
 * two distances and coordinates. Buttons open further screens on the hosting activity. Most data
 * comes from the point handle returned by activity.getPunNoteHandle, and most methods skip their
 * work when it is 0. The paused flag starts true and is cleared only in onResume, so refreshNote
 * does nothing before the page is resumed and again after onPause. resetDescr writes the edited
 * name back into the point; onInfoClicked runs it before opening the point editor, and prepareNote
 * consists of it.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.basesupport.component.label.GStaticTSAngle;
import lannebex.mercurio.basesupport.component.label.GStaticTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class TopoSpecFragment extends TopoAcquisBaseFragment {
	protected GStaticTSAngle horizAngleLabel;
	protected GStaticTSAngle vertAngleLabel;
	protected GStaticTSDist inDistLabel;
	protected GStaticTSDist orDistLabel;
	
	protected TextView coord1TextLabel;
	protected TextView coord2TextLabel;
	protected GStaticCoord1 coord1Label; 
	protected GStaticCoord2 coord2Label;
	protected GStaticQuote quoteLabel;

    protected Button angButton;
    protected Button tangButton;
    protected Button misButton;
    protected Button cilButton;
    protected Button alignButton;
    protected Button dircapButton;
    protected Button stratiButton;
    protected Button pianoButton;

    /**
     * Starts paused so refreshNote ignores calls until onResume.
     */
    public TopoSpecFragment() {
        paused = true;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Widgets are looked up in the view the base class returns, so it must contain the
		// acqtopospec ids.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		horizAngleLabel = (GStaticTSAngle)view.findViewById(R.id.acqtopospec_lblAngOVal);
		vertAngleLabel = (GStaticTSAngle)view.findViewById(R.id.acqtopospec_lblAngVVal);
		inDistLabel = (GStaticTSDist)view.findViewById(R.id.acqtopospec_lblDiInVal);
		orDistLabel = (GStaticTSDist)view.findViewById(R.id.acqtopospec_lblDiOrVal);
		coord1TextLabel = (TextView)view.findViewById(R.id.acqtopospec_lblCoord1Txt);
		coord2TextLabel = (TextView)view.findViewById(R.id.acqtopospec_lblCoord2Txt);
		coord1Label = (GStaticCoord1)view.findViewById(R.id.acqtopospec_lblCoord1Val);
		coord2Label = (GStaticCoord2)view.findViewById(R.id.acqtopospec_lblCoord2Val);
		quoteLabel = (GStaticQuote)view.findViewById(R.id.acqtopospec_lblQuotaVal);

        angButton = (Button)view.findViewById(R.id.acqtopospec_btnang);
        tangButton = (Button)view.findViewById(R.id.acqtopospec_btntang);
        misButton = (Button)view.findViewById(R.id.acqtopospec_btnmis);
        cilButton = (Button)view.findViewById(R.id.acqtopospec_btncil);
        alignButton = (Button)view.findViewById(R.id.acqtopospec_btnalign);
        dircapButton = (Button)view.findViewById(R.id.acqtopospec_btndircap);
        stratiButton = (Button)view.findViewById(R.id.acqtopospec_btnstrati);
        pianoButton = (Button)view.findViewById(R.id.acqtopospec_btnpiano);

        angButton.setOnClickListener(angClickListener);
        tangButton.setOnClickListener(tangClickListener);
        misButton.setOnClickListener(misClickListener);
        cilButton.setOnClickListener(cilClickListener);
        alignButton.setOnClickListener(alignClickListener);
        dircapButton.setOnClickListener(dircapClickListener);
        stratiButton.setOnClickListener(stratiClickListener);
        pianoButton.setOnClickListener(pianoClickListener);

        // When paused is still true here, this call returns at once without reaching
        // super.refreshNote.
        refreshNote();

		return view;
	}
	
    /**
     * Each button hands off to an activity screen; the Pfc type numbers do not follow button
     * order, with pianoButton opening type 4 and cilButton type 5.
     */
    ThrottledClickListener angClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openPfcType1();
        }
    };

    ThrottledClickListener tangClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openPfcType2();
        }
    };

    ThrottledClickListener misClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openPfcType3();
        }
    };

    ThrottledClickListener cilClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openPfcType5();
        }
    };

    ThrottledClickListener alignClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openPfcAlign_DefPnts();
        }
    };

    ThrottledClickListener dircapClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openPfcDirCap_Opz();
        }
    };

    ThrottledClickListener stratiClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openSelectPun();
        }
    };

    ThrottledClickListener pianoClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            activity.openPfcType4();
        }
    };

    @Override
	public void onResume() {
		super.onResume();
        // Cleared after super.onResume, so any refreshNote reached from the base resume still sees
        // paused as true.
        paused = false;
	}

    @Override
    public void onPause() {
        // Set before super.onPause so refreshes triggered by the base pause are already ignored.
        this.paused = true;
        super.onPause();
    }

    @Override
    public void onInfoClicked() {
        // resetDescr runs first so the modify screen receives the point with the current name
        // already written into it.
        long hNota = activity.getPunNoteHandle();

        if(hNota != 0) {
            resetDescr();
            long hLog = NativeLibGmw3dtlc.Pun_CloudItem(hNota);
            activity.openModifyPoint(hNota, hLog, true);
        }
    }

    @Override
    public void onNoop() {
        // Reloads name and description from the point, discarding edits, then calls assignCodeId
        // even when there is no point.
        final long hNota = activity.getPunNoteHandle();

        if(hNota != 0) {
            nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(hNota));
            descrEdit.setText(NativeLibGmw2dtgn.Egn_GetSecScri(hNota));
        }
        assignCodeId();
    }



    @Override
    public void initViews() {
        // Fills the inherited id fields with this page's layout and widget ids.
        layoutId = R.layout.ltm_fragment_mercurio_acqtopopagespec;

        nameViewId = R.id.acqtopospec_edtName;
        descrViewId = R.id.acqtopospec_edtDesc;
        infoButtonViewId = R.id.acqtopospec_btnInfo;
        gisButtonViewId = R.id.acqtopospec_btnNote;
        descrButtonViewId = R.id.acqtopospec_btnDesc;

        codeSummaryViewId = R.id.acqtopospec_edtCodeSummary;
        codeButtonViewId = R.id.acqtopospec_btnCode;

        codeViewId = R.id.acqtopospec_cmbCode;
        lineAreaViewId = R.id.acqtopospec_cmbLw;
        spinnerViewId = R.id.acqtopospec_cmbVrtType;
        codeDescViewId = R.id.acqtopospec_lblLw;

    }


    @Override
    public String getThemeName() {
        return activity.getThemeName();
    }

    @Override
    public void applyThemeName(String themeName) {
        activity.setThemeName(themeName);
    }

    @Override
    public String getDescrText() {

        // Reads the description stored in the point, not the text currently in descrEdit.
        long hEgn = activity.getPunNoteHandle();
        return NativeLibGmw2dtgn.Egn_GetSecScri(hEgn);
    }

    @Override
    public long getNoteHandle() {
        long hNota = activity.getPunNoteHandle();
        // Each call also resets the cloud item from the point, so it tracks whichever point the
        // activity holds at that moment.
        this.setCloudItem(NativeLibGmw3dtlc.Pun_CloudItem(hNota));
        return hNota;
    }

    @Override
    public void loadTmpCodes(long hCodee) {
        // Both this and applyTmpCodes work on the activity's acquisition options, one through the
        // Get and the other through the Set of the same code temp data.
        NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData(activity.getOpzAcquisPtTs(), hCodee);
    }

    @Override
    public void applyTmpCodes(long hCodee) {
        NativeLibGmw3dtsa.OpzAcquisPt_SetCodeTmpData(activity.getOpzAcquisPtTs(), hCodee);
    }

    @Override
	public void refreshNote() {
        // While paused nothing is refreshed, including the base part.
        if(paused)
            return;

        long hNota = activity.getPunNoteHandle();

        if(hNota != 0) {
            long hUserprof = NativeLibGmw8flce.GetUserProf();
            NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(hUserprof);

            // setText moves the cursor, so the old selection is saved and clamped to the new
            // length: a selection 5..8 on a 6-character name becomes 5..6.
            int iSel0 = nameEdit.getSelectionStart();
            int iSel1 = nameEdit.getSelectionEnd();
            nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(hNota));
            int iLen = nameEdit.getText().length();
            nameEdit.setSelection(Math.min(iSel0, iLen), Math.min(iSel1, iLen));

            // The stored description fills descrEdit only when the field is empty and the stored
            // text is not, so typed text survives refreshes.
            String szValore = NativeLibGmw2dtgn.Egn_GetSecScri(hNota);
            if(descrEdit.getText().toString().isEmpty() && !szValore.isEmpty())
                descrEdit.setText(szValore);

            // Dato2 and Dato1 go to the horizontal and vertical angle labels, Dato0 and DiOr to
            // the two distance labels.
            horizAngleLabel.setValue(NativeLibGmw3dtlc.Pun_GetDato2(hNota));
            vertAngleLabel.setValue(NativeLibGmw3dtlc.Pun_GetDato1(hNota));
            inDistLabel.setValue(NativeLibGmw3dtlc.Pun_GetDato0(hNota));
            orDistLabel.setValue(NativeLibGmw3dtlc.Pun_GetDiOr(hNota));

            // setCoordValues is called on coord1Label but receives both coordinate labels as
            // targets; captions here use single-character mode.
            coord1Label.setCoordValues(NativeLibGmw3dtlc.Pun_GetCoordX(hNota), NativeLibGmw3dtlc.Pun_GetCoordY(hNota), coord1Label, coord2Label, null);
            coord1TextLabel.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue));
            coord2TextLabel.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar.m_iValue));
            quoteLabel.setValue(NativeLibGmw3dtlc.Pun_GetCoordZ(hNota));
        }

        super.refreshNote();
    }


    @Override
    public void resetDescr() {
        long hNota = activity.getPunNoteHandle();

        if(hNota != 0) {
            // Codes are collected into the options' temporary code data before the name is written
            // to the point.
            long hCodeeTmp = NativeLibGmw3dtsa.OpzAcquisPt_GetCodeTmpData_Ptr(activity.getOpzAcquisPtTs());
            collectCodes(hCodeeTmp);

            String szNome = getNameText();
            String szValore = getDescrText();
            NativeLibGmw2dtgn.Egn_SetNome(hNota, szNome);
            NativeLibGmw2dtgn.Egn_SetSecScri(hNota, szValore);
        }

        super.resetDescr();
    }

    @Override
    public void prepareNote() {
        resetDescr();
    }

    @Override
    public boolean isGpsMode() {
        return false;
    }
}
