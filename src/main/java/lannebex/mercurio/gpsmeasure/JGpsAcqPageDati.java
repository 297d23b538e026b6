/*
 * Drives the data page of a GPS point acquisition screen: it shows the acquisition mode, the point
 * name and its code/description, and holds a two-page pager of coordinate views. Every value lives
 * in native objects that it reaches through handles from m_MainDlg: getAcquisPtOpz() for the
 * options and getAcquisPt() for the measured point. updateDlgData and updateInfoBar copy native
 * state into the widgets, and getDlgData writes the edited name and description back. The note and
 * info buttons first copy the current fields and measurements into the point-data object taken
 * from the options, then open the matching activity. Which controls are enabled depends on whether
 * stop-and-go, trajectory or calculation mode is active.
 */
package lannebex.mercurio.gpsmeasure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.JViewPage;
import lannebex.mercurio.basesupport.component.JViewPageAdapter;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JGpsAcqPageDati extends JGpsAcqPageBase {

	/**
	 * On the finger lift it hides the soft keyboard, then opens the acquisition-type selection
	 * only when none of the three modes is active. It returns true only in that case, so every
	 * other touch is left to the EditText's default handling.
	 */
	View.OnTouchListener EdtTypeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean l_bConsumed = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {

                InputMethodManager imm = (InputMethodManager) m_MainDlg.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                boolean l_bStopAndGoActive = m_MainDlg.isStopAndGoActive();
                boolean l_bCalcolActive = m_MainDlg.isCalcolActive();
                boolean l_bTraietActive = m_MainDlg.isTraietActive();
                if (!l_bStopAndGoActive &&
                        !l_bCalcolActive &&
                        !l_bTraietActive) {
                    m_MainDlg.startAcqSelTypeActivity();
                    l_bConsumed = true;
                }
            }
            return l_bConsumed;
        }
    };

    OnSingleClickListener BtnNoteClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            // Both handles are read fresh on each click, so the copy below always uses the options
            // and measurement that m_MainDlg holds now.
            long l_pAcquisPtOpz = m_MainDlg.getAcquisPtOpz();
            long l_pAcquisPt = m_MainDlg.getAcquisPt();
            String l_sCurrentName = m_EdtName.getText().toString();
            String l_sCurrentDesc = m_EdtACTDesc.getText().toString();

            // The point-data object is owned by the options object. The fields below overwrite its
            // name, description, X/Y/Z, lat/long, elevation and antenna height with the current
            // text and the latest measurement before the notation screen reads it.
            long l_pPunGps = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(l_pAcquisPtOpz);
            long l_pUserProf = NativeLibGmw8flce.GetUserProf();
            double l_dAntHMis = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(l_pUserProf);

            NativeLibGmw3dtgp.PunGps_SetNome(l_pPunGps, l_sCurrentName);
            NativeLibGmw3dtgp.PunGps_SetSecScri(l_pPunGps, l_sCurrentDesc);
            NativeLibGmw3dtgp.PunGps_SetCoord(l_pPunGps,
                    NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(l_pAcquisPt),
                    NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(l_pAcquisPt),
                    NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetLat(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetLat(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetLong(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetLon(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetElev(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetAlt(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetAltAnt(l_pPunGps, l_dAntHMis);

            // Marks the options as holding filled point data once the copy is done.
            NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(l_pAcquisPtOpz, true);

            String l_sThemeName = NativeLibGmw3dtsa.OpzAcquisPt_GetThemeName(l_pAcquisPtOpz);

            // The notation mode depends on whether the GIS library has any themes
            long l_pLibGis = NativeLibGmw8flce.GetLibGis();
            int l_nNoThemes = NativeLibGmw2dtgis.LibGis_GetNumThemes(l_pLibGis);
            // The notation mode passed on is 0 when LibGis_GetNumThemes returns 0 and 7 for any
            // other count.
            int l_nNotationMode = (l_nNoThemes == 0) ? 0 : 7;

            long l_pPunGps_CloudItem = NativeLibGmw3dtgp.PunGps_CloudItem(l_pPunGps);
            m_MainDlg.startPointNotationActivity(l_pPunGps, l_pPunGps_CloudItem, l_sThemeName, l_nNotationMode, false);
        }
    };

    OnSingleClickListener BtnInfoClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            // Follows the same copy sequence as the note button but leaves the description
            // untouched. It also adds the quality fields read from the measurement: horizontal and
            // vertical RMS, PDOP, GDOP and the GPS and GLONASS used counts.
            long l_pAcquisPtOpz = m_MainDlg.getAcquisPtOpz();
            long l_pAcquisPt = m_MainDlg.getAcquisPt();
            String l_sCurrentName = m_EdtName.getText().toString();

            long l_pPunGps = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(l_pAcquisPtOpz);
            long l_pUserProf = NativeLibGmw8flce.GetUserProf();
            double l_dAntHMis = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(l_pUserProf);

            NativeLibGmw3dtgp.PunGps_SetNome(l_pPunGps, l_sCurrentName);
            NativeLibGmw3dtgp.PunGps_SetCoord(l_pPunGps,
                    NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(l_pAcquisPt),
                    NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(l_pAcquisPt),
                    NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetLat(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetLat(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetLong(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetLon(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetElev(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetAlt(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetAltAnt(l_pPunGps, l_dAntHMis);
            NativeLibGmw3dtgp.PunGps_SetHposRms(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetHPosRms(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetVposRms(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetVPosRms(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetPdop(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetPdop(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetGdop(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetGdop(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetNuGpsUsed(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetNuGpsUsed(l_pAcquisPt));
            NativeLibGmw3dtgp.PunGps_SetNuGloUsed(l_pPunGps, NativeLibGmw5ucsa.AcquisPtEx_GetNuGloUsed(l_pAcquisPt));

            NativeLibGmw3dtsa.OpzAcquisPt_SetPunHasData(l_pAcquisPtOpz, true);

            m_MainDlg.startInfoPointGpsActivity(l_pPunGps, 0, false);
        }
    };

    OnSingleClickListener BtnCodeClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Passes the current description text so the code manager opens from what the user has
            // typed.
            m_MainDlg.startCodeManagerActivity(m_EdtACTDesc.getText().toString());
        }
    };

    OnSingleClickListener BtnAlarmClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            m_MainDlg.startExtraAlarmActivity();
        }
    };

    // EditText EdtName
    TextView.OnEditorActionListener EdtNameEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action is checked: a non-empty name enables acquisition and an empty
            // one disables it. Returning false lets the IME still run its default Done handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String l_sCurrentName = v.getText().toString();
                boolean l_bEnable = (!l_sCurrentName.isEmpty());
                m_MainDlg.abilitaAcquisizione(l_bEnable);
            }
            return false;
        }
    };

    /**
     * Last point name copied from the native options into m_EdtName. updateDlgData compares the
     * native name against it and rewrites the field only when the two differ, so text the user is
     * typing is not replaced on every refresh.
     */
    private String m_sNomePntOld = "";

    /**
     * Bundle keys for the three field texts saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String SAVED_BUNDLE_ACQPOINTDESC = "sAcqPointDesc";
    private static final String SAVED_BUNDLE_ACQPOINTNAME = "sAcqPointName";
    private static final String SAVED_BUNDLE_ACQPOINTSTYLE = "sAcqPointStyle";

    /**
     * Reloads the description suggestions for the given code from the description file that the
     * general store options point to.
     */
    public void loadDescrSuggestions(String a_sCodeSel) {
        m_EdtACTDesc.reloadSpecificSuggestions(
                m_MainDlg,
                a_sCodeSel,
                NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc()
        );
    }

    /**
     * Refilters the loaded suggestions against the text currently in the description field.
     */
    public void updateDescrSuggestions() {
        String sCode = m_EdtACTDesc.getText().toString();
        m_EdtACTDesc.updateSpecificSuggestions(sCode);
    }

    /**
     * Implementation of {@link JViewPageAdapter} to provide view for each page
     */
    private class JCoordViewPageAdapter extends JViewPageAdapter {

        public JCoordViewPageAdapter(Context a_rContext, int[] a_vViewResIds) {
            super(a_rContext, a_vViewResIds);
        }

        @Override
        public JViewPage getViewPageInstance(View a_rView, int a_iPosition) {
            JViewPageCoordBase l_rRetPage;
            switch (a_iPosition) {
                case 0:
                    l_rRetPage = new JViewPageCoordGraf(a_rView);
                    break;
                case 1:
                    l_rRetPage = new JViewPageCoordPlan(a_rView);
                    break;
                default:
                    l_rRetPage = null;
                    break;
            }
            return l_rRetPage;
        }
    }

    private ViewPager m_rPager;
    private JCoordViewPageAdapter m_rPagerAdapter;

    /**
     * The text view that shows the mode of acquisition
     */
    protected EditText m_EdtAcqType;
    /**
     * The edit box that holds the name of the point
     */
    protected EditText m_EdtName;
    /**
     * The auto complete edit box that holds the code/description of the point
     */
    protected JAutoFromFileDescrEditTextView m_EdtACTDesc;

    /**
     * A button that starts the extra alarm activity
     */
    protected ImageButton m_BtnAlarm;
    /**
     * A button that starts an activity where the notations of a point are visualized
     */
    protected ImageButton m_BtnNote;
    /**
     * A button that starts a dialog where the information relative to a point are shown
     */
    protected ImageButton m_BtnInfo;
    /**
     * A button that opens an activity where the descriptions/codes are showed
     */
    protected ImageButton m_BtnCode;

    public JGpsAcqPageDati() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets are looked up and listeners attached before any text is set, because the later
        // refresh calls write into these fields.
        super.onCreateView(inflater, container, savedInstanceState);

        View l_RetView = inflater.inflate(R.layout.lgm_fragment_mercurio_acqpagedati, container, false);

        m_EdtAcqType = (EditText) l_RetView.findViewById(R.id.acqgpsdati_edtMode);
        m_EdtName = (EditText) l_RetView.findViewById(R.id.acqgpsdati_edtName);
        m_EdtACTDesc = (JAutoFromFileDescrEditTextView) l_RetView.findViewById(R.id.acqgpsdati_edtDesc);

        m_BtnAlarm = (ImageButton) l_RetView.findViewById(R.id.acqgpsdati_btnAlarm);
        m_BtnNote = (ImageButton) l_RetView.findViewById(R.id.acqgpsdati_btnNote);
        m_BtnInfo = (ImageButton) l_RetView.findViewById(R.id.acqgpsdati_btnInfo);
        m_BtnCode = (ImageButton) l_RetView.findViewById(R.id.acqgpsdati_btnCode);

        //init pagercoord
        m_rPager = (ViewPager) l_RetView.findViewById(R.id.acqgpsdati_pgrCoord);

        // The order of these layouts must match the positions handled in
        // JCoordViewPageAdapter.getViewPageInstance.
        int[] l_vViewResIds = new int[2];
        l_vViewResIds[0] = R.layout.lgm_fragment_mercurio_coordgraf;
        l_vViewResIds[1] = R.layout.lgm_fragment_mercurio_coordplan;
        m_rPagerAdapter = new JCoordViewPageAdapter(m_MainDlg, l_vViewResIds);

        m_rPager.setAdapter(m_rPagerAdapter);

        m_EdtName.setOnEditorActionListener(EdtNameEditActionListener);
        m_EdtAcqType.setOnTouchListener(EdtTypeTouchListener);
        m_BtnNote.setOnClickListener(BtnNoteClickListener);
        m_BtnInfo.setOnClickListener(BtnInfoClickListener);
        m_BtnCode.setOnClickListener(BtnCodeClickListener);
        m_BtnAlarm.setOnClickListener(BtnAlarmClickListener);


        long l_pOpzAcquisPt = m_MainDlg.getAcquisPtOpz();
        String l_sBackupDesc;
        String l_sBackupName;
        String l_sBackupAcqStyle;
        // On a first creation the initial values come from the native options, from
        // m_MainDlg.m_sNomePnt and from the single-measure label resource. After recreation they
        // are the field texts stored in the bundle.
        if (savedInstanceState == null) {
            l_sBackupDesc = NativeLibGmw3dtsa.OpzAcquisPt_GetCodePunGps(l_pOpzAcquisPt);
            l_sBackupName = m_MainDlg.m_sNomePnt;
            l_sBackupAcqStyle = this.getResources().getString(R.string.acqgpsseltype_singsingmis);
        } else {
            l_sBackupDesc = savedInstanceState.getString(SAVED_BUNDLE_ACQPOINTDESC);
            l_sBackupName = savedInstanceState.getString(SAVED_BUNDLE_ACQPOINTNAME);
            l_sBackupAcqStyle = savedInstanceState.getString(SAVED_BUNDLE_ACQPOINTSTYLE);
        }

        // A preset point name is applied and locks the name field
        if (l_sBackupName.isEmpty()) {
            // With no preset name, the field shows the name already held in the options and stays
            // editable.
            m_EdtName.setText(NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(l_pOpzAcquisPt));
            m_EdtName.setEnabled(true);
        } else {
            // A non-empty preset name is written into the options first, so the snapshot read just
            // below and the later updateDlgData comparison both see it.
            NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(l_pOpzAcquisPt, l_sBackupName);
            m_EdtName.setText(l_sBackupName);
            m_EdtName.setEnabled(false);
        }
        m_sNomePntOld = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(l_pOpzAcquisPt);
        // The type must be set before the suggestions are loaded for the initial description.
        m_EdtACTDesc.setType(JAutoFromFileDescrEditTextView.eTypeDescr.eMeasure);
        m_EdtACTDesc.reloadSpecificSuggestions(
                m_MainDlg,
                l_sBackupDesc,
                NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc()
        );
        m_EdtAcqType.setText(l_sBackupAcqStyle);


        // Refreshes the note icon and the mode text, then the enabled states and the visible
        // coordinate page, so the page is consistent as soon as it appears.
        updateNoteImage();
        updateInfoBar();

        //Get/Refresh all we need in the edit controls
        updateDlgData();

        return l_RetView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saves what is on screen, not the native values, so that user edits survive recreation.
        savedInstanceState.putString(SAVED_BUNDLE_ACQPOINTDESC, m_EdtACTDesc.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_ACQPOINTNAME, m_EdtName.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_ACQPOINTSTYLE, m_EdtAcqType.getText().toString());

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateInfoBar() {
        super.updateInfoBar();

        long l_pOpzAcquisPt = m_MainDlg.getAcquisPtOpz();
        long l_pAcquisPt = m_MainDlg.getAcquisPt();

        // All three values start at 1.7E200, the value that the 104/202 branches also assign when
        // valNotMiss rejects a time. A value a branch does not set stays at 1.7E200.
        double l_d0stVal = 1.7E200;
        double l_d1stVal = 1.7E200;
        double l_d2ndVal = 1.7E200;
        String l_sMode = m_MainDlg.getCurrentModeLabel();
        int l_nAcqMethod = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(l_pOpzAcquisPt);
        // Only method 300 and methods 301/302 fill the first value, from the triangulation and
        // line point counts.
        switch (l_nAcqMethod) {
            case 300: {
                //N° Triangolazione
                l_d0stVal = NativeLibGmw5ucsa.AcquisPtEx_GetNuPtTria(l_pAcquisPt);
                break;
            }
            case 301:
            case 302: {
                //Update N° 1° Line
                l_d0stVal = NativeLibGmw5ucsa.AcquisPtEx_GetNuPtLine(l_pAcquisPt);
                break;
            }
            default:
                break;
        }

        // N° Epoca
        switch (l_nAcqMethod) {
            case 102:
            case 200:
            case 300:
            case 301:
            case 302: {
                l_d1stVal = NativeLibGmw5ucsa.AcquisPtEx_GetNuEpoc(l_pAcquisPt);
                break;
            }
            case 103:
            case 201: {
                l_d1stVal = NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(l_pAcquisPt);
                break;
            }
            case 104:
            case 202: {
                // The division by 60 is applied only when valNotMiss accepts the raw time, so a
                // rejected time is never scaled.
                if (NativeLibMercurio.valNotMiss(NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(l_pAcquisPt)))
                    l_d1stVal = NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(l_pAcquisPt) / 60.0;
                else
                    l_d1stVal = 1.7E200;
                break;
            }
            case 203:
            case 204: {
                l_d1stVal = NativeLibGmw5ucsa.AcquisPtEx_GetDistPer(l_pAcquisPt);
                break;
            }
            default:
                break;
        }

        // TmEpo
        switch (l_nAcqMethod) {
            case 101: {
                l_d2ndVal = NativeLibGmw5ucsa.AcquisPtEx_GetTimeTra(l_pAcquisPt);
                break;
            }
            case 102:
            case 200:
            case 300:
            case 301:
            case 302: {
                l_d2ndVal = NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(l_pOpzAcquisPt);
                break;
            }
            case 103:
            case 201: {
                l_d2ndVal = NativeLibGmw3dtsa.OpzAcquisPt_GetTmScAcquis(l_pOpzAcquisPt);
                break;
            }
            case 104:
            case 202: {
                //TmMin
                if (NativeLibMercurio.valNotMiss(NativeLibGmw3dtsa.OpzAcquisPt_GetTmMnAcquis(l_pOpzAcquisPt)))
                    l_d2ndVal = NativeLibGmw3dtsa.OpzAcquisPt_GetTmMnAcquis(l_pOpzAcquisPt) / 60.0;
                else
                    l_d2ndVal = 1.7E200;
                break;
            }
            case 203:
            case 204: {
                //Distanza
                l_d2ndVal = NativeLibGmw3dtsa.OpzAcquisPt_GetDistAcquis(l_pOpzAcquisPt);
                break;
            }
            default:
                break;
        }
        // The numbers are added to the mode label only when the second value passes valNotMiss.
        // Methods 104/202/203/204 pass 2 as the last stringDaDouble argument and the others pass
        // 0. For example, method 202 with TimeTra 90 and TmMnAcquis 300 gives 1.5 and 5.0, joined
        // by "/".
        if (NativeLibMercurio.valNotMiss(l_d2ndVal)) {
            int l_nD = 0;
            if ((l_nAcqMethod == 202) ||
                    (l_nAcqMethod == 104))
                l_nD = 2;
            if ((l_nAcqMethod == 203) ||
                    (l_nAcqMethod == 204))
                l_nD = 2;
            String l_sValue = NativeLibMercurio.stringDaDouble(l_d0stVal, 0, 0);
            // The " - " and "/" separators are appended only after values that valNotMiss accepts,
            // so they never follow a value left at 1.7E200.
            if (NativeLibMercurio.valNotMiss(l_d0stVal)) l_sValue += " - ";
            l_sValue += NativeLibMercurio.stringDaDouble(l_d1stVal, 0, l_nD);
            if (NativeLibMercurio.valNotMiss(l_d1stVal)) l_sValue += "/";
            l_sValue += NativeLibMercurio.stringDaDouble(l_d2ndVal, 0, l_nD);
            l_sMode += " ";
            l_sMode += l_sValue;
        }
        m_EdtAcqType.setText(l_sMode);

        //Aggiornamento mini bottoni nome sezione dati
        switch (NativeLibGmw5ucsa.AcquisPtEx_GetImageType(l_pAcquisPt)) {
            case 0:
                m_BtnAlarm.setImageResource(R.drawable.lgm_gpstopalarmok);
                break;
            case 1:
                m_BtnAlarm.setImageResource(R.drawable.lgm_gpstopalarmerr);
                break;
            case 2:
                m_BtnAlarm.setImageResource(R.drawable.lgm_gpstopalarmwarn);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateDlgData() {
        // While the fragment is paused the whole refresh is skipped, including the base class
        // update.
        if (!m_bFragPaused) {
            long l_pOpzAcquisPt = m_MainDlg.getAcquisPtOpz();
            long l_pAcquisPt = m_MainDlg.getAcquisPt();

            boolean l_bViewReadOnly = false;
            if (m_MainDlg.isStopAndGoActive() ||
                    m_MainDlg.isTraietActive() ||
                    m_MainDlg.isCalcolActive()) {
                // In calculation mode the view becomes read-only once AcquisPtEx_GetPtTriaCreati
                // is above 0. Editable controls stay enabled only when stop-and-go is also off,
                // and the type field is always disabled.
                if (m_MainDlg.isCalcolActive()) {
                    l_bViewReadOnly = (NativeLibGmw5ucsa.AcquisPtEx_GetPtTriaCreati(m_MainDlg.getAcquisPt()) > 0);
                    m_BtnNote.setEnabled(!m_MainDlg.isStopAndGoActive() && !l_bViewReadOnly);
                    m_BtnInfo.setEnabled(!m_MainDlg.isStopAndGoActive() && !l_bViewReadOnly);
                    m_BtnCode.setEnabled(!m_MainDlg.isStopAndGoActive() && !l_bViewReadOnly);
                    m_BtnAlarm.setEnabled(!m_MainDlg.isStopAndGoActive() && !l_bViewReadOnly);
                    m_EdtAcqType.setEnabled(false);
                    // A non-empty m_MainDlg.m_sNomePnt keeps the name field locked in every state,
                    // matching the lock applied in onCreateView.
                    if (m_MainDlg.m_sNomePnt.isEmpty())
                        m_EdtName.setEnabled(!m_MainDlg.isStopAndGoActive() && !l_bViewReadOnly);
                    else
                        m_EdtName.setEnabled(false);
                    m_EdtACTDesc.setEnabled(!m_MainDlg.isStopAndGoActive() && !l_bViewReadOnly);
                    // Folds stop-and-go into the flag so m_MainDlg gets read-only mode whenever
                    // either condition holds.
                    l_bViewReadOnly = m_MainDlg.isStopAndGoActive() || l_bViewReadOnly;
                    m_MainDlg.viewModeActive(l_bViewReadOnly);
                } else {
                    // Stop-and-go or trajectory without calculation disables every control and
                    // forces read-only mode.
                    m_BtnNote.setEnabled(false);
                    m_BtnInfo.setEnabled(false);
                    m_BtnCode.setEnabled(false);
                    m_BtnAlarm.setEnabled(false);
                    m_EdtAcqType.setEnabled(false);
                    m_EdtName.setEnabled(false);
                    m_EdtACTDesc.setEnabled(false);
                    m_MainDlg.viewModeActive(true);
                }
            } else {
                // With no mode active everything is editable except a preset name, and m_MainDlg
                // gets read-only mode off.
                m_BtnNote.setEnabled(true);
                m_BtnInfo.setEnabled(true);
                m_BtnCode.setEnabled(true);
                m_BtnAlarm.setEnabled(true);

                m_EdtAcqType.setEnabled(true);
                if (m_MainDlg.m_sNomePnt.isEmpty())
                    m_EdtName.setEnabled(true);
                else
                    m_EdtName.setEnabled(false);
                m_EdtACTDesc.setEnabled(true);
                m_MainDlg.viewModeActive(l_bViewReadOnly);
            }

            //Update pagerCoord
            JViewPageCoordBase l_rPageCoord = (JViewPageCoordBase) m_rPagerAdapter.getView((m_rPager.getCurrentItem()));
            if (null != l_rPageCoord) {
                l_rPageCoord.updateDlgData(l_pOpzAcquisPt, l_pAcquisPt);
            }

            // Refresh the name field when the point name has changed
            String l_sNewName = NativeLibGmw3dtsa.OpzAcquisPt_GetNomePunGps(l_pOpzAcquisPt);
            // The field is rewritten only when the native name differs from the last snapshot, and
            // the snapshot then moves to the new name.
            if (!m_sNomePntOld.equals(l_sNewName)) {
                m_EdtName.setText(l_sNewName);
                m_sNomePntOld = l_sNewName;
            }

            super.updateDlgData();
        }
    }

    @Override
    public void getDlgData() {

        // Writes the field texts back into the native options, then stores the description
        // suggestions to the description file.
        long l_pOpzAcquisPt = m_MainDlg.getAcquisPtOpz();
        String l_sCurrentName = m_EdtName.getText().toString();
        String l_sCurrentDesc = m_EdtACTDesc.getText().toString();

        NativeLibGmw3dtsa.OpzAcquisPt_SetNomePunGps(l_pOpzAcquisPt, l_sCurrentName);
        NativeLibGmw3dtsa.OpzAcquisPt_SetCodePunGps(l_pOpzAcquisPt, l_sCurrentDesc);
        m_EdtACTDesc.saveSpecificSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());

        super.getDlgData();
    }

    /**
     * Shows the GIS icon on the note button when PunGps_GetEntVert of the point data is non-zero,
     * and the plain note icon when it is 0.
     */
    public void updateNoteImage() {

        long l_pAcquisPtOpz = m_MainDlg.getAcquisPtOpz();
        long l_pPun = NativeLibGmw3dtsa.OpzAcquisPt_GetPointPData(l_pAcquisPtOpz);

        //Aggiornamento icona annotazione
        long l_nEntVert = NativeLibGmw3dtgp.PunGps_GetEntVert(l_pPun);
        if (l_nEntVert != 0) {
            m_BtnNote.setImageResource(R.drawable.lcb_miscgis);
        } else {
            m_BtnNote.setImageResource(R.drawable.lcb_miscnote);
        }
    }

}
