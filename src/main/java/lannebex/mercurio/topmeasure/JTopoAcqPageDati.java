/*
 * Shows and edits the name and description of the current survey point, plus a two-page pager of
 * measurement views. updateDlgData pulls the name and description from the native point handle
 * returned by m_MainDlg.getPunNote() and refreshes the visible pager page with the latest
 * instrument reading. getDlgData writes the edited fields back into the point and saves
 * description suggestions. The note and info buttons call getDlgData before opening their
 * activities, so those activities see the current edits. Typed text survives fragment recreation
 * through the saved bundle.
 */
package lannebex.mercurio.topmeasure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.JViewPage;
import lannebex.mercurio.basesupport.component.JViewPageAdapter;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JTopoAcqPageDati extends JTopoAcqPageBase_GpsBar {



    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView when the fragment
     * is recreated.
     */
    private static final String SAVED_BUNDLE_ACQPOINTDESC = "sAcqPointDesc";
    private static final String SAVED_BUNDLE_ACQPOINTNAME = "sAcqPointName";
    protected EditText              m_EdtName;
    protected JAutoFromFileDescrEditTextView m_EdtACTDesc;
    protected ImageButton           m_BtnNote;
    protected ImageButton           m_BtnCode;
    protected ImageButton           m_BtnInfo;
    protected ArrayAdapter<String>  m_DescAdapter;
    private ViewPager              m_rPager;
    /**
     * Builds the pager pages by position; every lookup through getView is null-checked before the
     * page is used.
     */
    private JMeasViewPageAdapter   m_rPagerAdapter;


    /** Listener Stato textbox etichetta. */
    TextView.OnEditorActionListener EdtNameEditActionListener = new TextView.OnEditorActionListener (){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves the editor's default action handling in place; the listener
            // adds nothing else.
            return false;
        }
    };

    /** Listener pager view cambiato. */
    ViewPager.OnPageChangeListener ViewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // updateDlgData refreshes only the current pager item, so a newly selected page is
            // filled here with the point handle and the latest instrument reading.
            long pPunNote = m_MainDlg.getPunNote();
            IJClientReceiver.DataStrumTopRead l_DataStrum = m_MainDlg.getDataStrumTopRead();
            JViewPageMeasBase rPageCoord = (JViewPageMeasBase)m_rPagerAdapter.getView(position);
            if(rPageCoord!=null)
                rPageCoord.updateDlgData(pPunNote,l_DataStrum,m_MainDlg.isOnPause());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    OnSingleClickListener BtnNoteClickListener = new OnSingleClickListener(){
        @Override
        public void onSingleClick(View v) {
            long l_pPunNote = m_MainDlg.getPunNote();
            // A zero handle means no point is loaded, so nothing is saved and no activity opens.
            if (l_pPunNote==0)return;
            /* per prima salva dati in pagina */
            getDlgData();
            // Called only after getDlgData has written the typed name and description into the
            // point, so the notation activity reads the edited values.
            long l_pPun_CloudItem = NativeLibGmw3dtlc.Pun_CloudItem(l_pPunNote);
            long l_pLibGis = NativeLibGmw8flce.GetLibGis();
            int l_nNoThemes = NativeLibGmw2dtgis.LibGis_GetNumThemes(l_pLibGis);
            // Mode 0 is passed when the GIS library holds no themes, otherwise 7.
            int iThemeMode = l_nNoThemes==0 ? 0 : 7;
            String l_sThemeName = m_MainDlg.getThemeName();
            m_MainDlg.startPointNotationActivity(l_pPunNote,l_pPun_CloudItem,l_sThemeName,iThemeMode,false);
        }
    };

    OnSingleClickListener BtnInfoClickListener = new OnSingleClickListener(){
        @Override
        public void onSingleClick(View v) {
            long l_pPunNote = m_MainDlg.getPunNote();
            if (l_pPunNote==0)return;
            /* per prima salva dati in pagina */
            getDlgData();
            long l_pPun_CloudItem = NativeLibGmw3dtlc.Pun_CloudItem(l_pPunNote);
            // Like the note button, this guards on a zero handle and flushes the page data before
            // the activity starts.
            m_MainDlg.startInfoPointTopoActivity(l_pPunNote,l_pPun_CloudItem,false);
        }
    };
    OnSingleClickListener BtnCodeClickListener = new OnSingleClickListener(){
        @Override
        public void onSingleClick(View v) {
            // Passes the description field's current text as the starting code.
            m_MainDlg.startCodeManagerActivity(m_EdtACTDesc.getText().toString());
        }
    };
    private class JMeasViewPageAdapter extends JViewPageAdapter {

        public JMeasViewPageAdapter(Context a_rContext, int[] a_vViewResIds) {
            super(a_rContext, a_vViewResIds);
        }
        /**
         * Position 0 gives the angular page and 1 the planimetric page, matching the layout order
         * passed in onCreateView; any other position returns null.
         */
        @Override
        public JViewPage getViewPageInstance(View a_rView, int a_iPosition) {
            JViewPageMeasBase rPageCoord = null;
            switch (a_iPosition){
                case 0: // angolare;
                    rPageCoord = new JViewPageMeasAng(a_rView); break;
                case 1: // planimetrica relativa
                    rPageCoord = new JViewPageMeasPlan(a_rView); break;
            }
            return rPageCoord;
        }
    }

    /**
     * Reloads the suggestion list for the given code from the general description file.
     */
    public void loadDescrSuggestions(String a_sCodeSel) {
        /* ricarica i suggerimenti descrizione per il codice selezionato */
        this.m_EdtACTDesc.reloadSpecificSuggestions(this.m_MainDlg,a_sCodeSel,NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
    }

    public void updateDescrSuggestions() {
        /* aggiorna i suggerimenti descrizione dal testo corrente */
        String sCode = m_EdtACTDesc.getText().toString();
        // Uses the description text itself as the key for refreshing suggestions.
        this.m_EdtACTDesc.updateSpecificSuggestions(sCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagedati, container,false);
        m_EdtName     = (EditText)l_RetView.findViewById(R.id.acqtopodati_edtName);
        m_EdtACTDesc = (JAutoFromFileDescrEditTextView)l_RetView.findViewById(R.id.acqtopodati_edtDesc);
        m_BtnNote     = (ImageButton)l_RetView.findViewById(R.id.acqtopodati_btnNote);
        m_BtnInfo     = (ImageButton)l_RetView.findViewById(R.id.acqtopodati_btnInfo);
        m_BtnCode     = (ImageButton)l_RetView.findViewById(R.id.acqtopodati_btnCode);
        m_rPager = (ViewPager)l_RetView.findViewById(R.id.acqtopodati_pgrMeas);
        // The layout order must stay in step with the switch in getViewPageInstance, or pages get
        // the wrong view class.
        m_rPagerAdapter = new JMeasViewPageAdapter(m_MainDlg,new int[]{R.layout.ltm_fragment_mercurio_measang,
        R.layout.ltm_fragment_mercurio_measplan});
        m_rPager.setAdapter(m_rPagerAdapter);
        m_rPager.setOnPageChangeListener(this.ViewPagerPageChangeListener);
        //-----------------------------------------------------------
        m_EdtName.setOnEditorActionListener(EdtNameEditActionListener);
        // The name is editable only in mode 0; in other modes it is read-only.
        m_EdtName.setEnabled(this.m_MainDlg.getMode()==0); // title in sola lettura in modalita' punto esistente.
        m_BtnNote.setOnClickListener(BtnNoteClickListener);
        m_BtnInfo.setOnClickListener(BtnInfoClickListener);
        m_BtnCode.setOnClickListener(BtnCodeClickListener);

        /* cerca dati topografia */
        long                  l_pPunNote       = this.m_MainDlg.getPunNote();
        String                l_sBackupDesc;
        String                l_sBackupName;
        // On first creation the name and description come from the native point; after recreation
        // they come from what the user had typed.
        if(savedInstanceState==null){
            l_sBackupDesc = NativeLibGmw2dtgn.Egn_GetSecScri(l_pPunNote);
            l_sBackupName = NativeLibGmw2dtgn.Egn_GetNome(l_pPunNote);
        }else{
            l_sBackupDesc = savedInstanceState.getString(SAVED_BUNDLE_ACQPOINTDESC);
            l_sBackupName = savedInstanceState.getString(SAVED_BUNDLE_ACQPOINTNAME);
            // The name typed before the recreation goes back into the point, which every refresh
            // reads, onResume's included.
            if(l_pPunNote!=0)
                NativeLibGmw2dtgn.Egn_SetNome(l_pPunNote, l_sBackupName);
        }
        /* nome */
        m_EdtName.setText(l_sBackupName);
        /* descrizione */
        m_EdtACTDesc.setType(JAutoFromFileDescrEditTextView.eTypeDescr.eMeasure);
        // The restored description is passed in the slot where loadDescrSuggestions passes the
        // selected code.
        m_EdtACTDesc.reloadSpecificSuggestions(this.m_MainDlg,l_sBackupDesc,NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());

        this.updateNoteImage();
        // A full refresh reloads the name from the point. Because the recreated name was written
        // back just above, it reads back unchanged instead of reverting to the stored name. The
        // description is filled only if the field is still empty.
        this.updateDlgData(false);
        long pUserProfile = NativeLibGmw8flce.GetUserProf();
        // The GPS bar is set up only for profiles that combine GPS and topography.
        if(NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(pUserProfile))
            this.initGpsBar(l_RetView);

        return l_RetView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the field contents, not the point's values, so unsaved edits survive recreation.
        savedInstanceState.putString(SAVED_BUNDLE_ACQPOINTDESC,this.m_EdtACTDesc.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_ACQPOINTNAME, this.m_EdtName.getText().toString());
        super.onSaveInstanceState(savedInstanceState); // trasfierisce al padre
    }

    @Override
    public void updateDlgData(boolean a_bOnlyValues) {/* Aggiornamento dati masterview da punto acquis/note */
        // A paused fragment skips the whole refresh, including the parent's.
        if(m_bFragPaused)return;
        long l_pPunNote = m_MainDlg.getPunNote();
        // With a_bOnlyValues set, only the measurement page and the parent refresh, so the name
        // and description being edited are left alone.
        if(l_pPunNote!=0&&!a_bOnlyValues){ // aggiorno solo se non in modalita' valori
            m_EdtName.setText              (NativeLibGmw2dtgn.Egn_GetNome     (l_pPunNote));
            // The name is always reloaded, but a non-empty description is kept so typed text is
            // not overwritten.
            if(m_EdtACTDesc.getText().toString().isEmpty())
                m_EdtACTDesc.setText     (NativeLibGmw2dtgn.Egn_GetSecScri(l_pPunNote));
        }
        JViewPageMeasBase rPageCoord = (JViewPageMeasBase)m_rPagerAdapter.getView(m_rPager.getCurrentItem());
        if(rPageCoord!=null){
            IJClientReceiver.DataStrumTopRead l_DataStrum = m_MainDlg.getDataStrumTopRead();
            rPageCoord.updateDlgData(l_pPunNote,l_DataStrum,m_MainDlg.isOnPause());
        }
        super.updateDlgData(a_bOnlyValues);
    }

    @Override
    public void getDlgData() {// scrittura dati in punnote/puncloud
        long                  l_pPunNote       = m_MainDlg.getPunNote();
        // With no point, nothing is written here, but the parent's getDlgData still runs.
        if(l_pPunNote!=0){
            String                l_sCurrentName = m_EdtName.getText().toString();      /* nome */
            String                l_sCurrentDesc = m_EdtACTDesc.getText().toString();        /* descrizione */
            NativeLibGmw2dtgn.Egn_SetNome        ( l_pPunNote, l_sCurrentName );
            NativeLibGmw2dtgn.Egn_SetSecScri         ( l_pPunNote, l_sCurrentDesc );
            /* memorizzazione altro editando */
            m_EdtACTDesc.saveSpecificSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
        }
        super.getDlgData();
    }
    /**
     * Shows the GIS icon when the dialog's theme name is found in the GIS library, otherwise the
     * note icon.
     */
    public void updateNoteImage() {
        long    l_pLibGis               =   NativeLibGmw8flce.GetLibGis();
        String l_sThemeName = this.m_MainDlg.getThemeName();
        long    l_pSelectTheme          =   NativeLibGmw2dtgis.LibGis_FindTheme( l_pLibGis, l_sThemeName);

        if(l_pSelectTheme!=0){
            m_BtnNote.setImageResource(R.drawable.lcb_miscgis);
        }else{
            m_BtnNote.setImageResource(R.drawable.lcb_miscnote);
        }
    }

    /**
     * Prism data updates have no effect on this page.
     */
    @Override
    public void onUpdatePrismData() {

    }

    @Override
    public void clearMisValue() {
        // Only the visible measurement page is cleared.
        JViewPageMeasBase rPageCoord = (JViewPageMeasBase)m_rPagerAdapter.getView(m_rPager.getCurrentItem());
        if(rPageCoord!=null)
            rPageCoord.clearMisValue();
    }
}
