/*
 * Shows the acquired GPS point's coordinates, horizontal and vertical RMS, and name. It also
 * handles the antenna height entry and a checkbox that tells the main dialog whether to store the
 * GPS point. Coordinates appear either as geographic latitude, longitude and height, or as plane
 * north, east and elevation through the current coordinate conversion. The choice is kept in
 * m_bIsGR and switched from an options submenu. Switching relabels the fields at once, while the
 * values change on the next refresh. Each epoch end refreshes only the values, and only when an
 * acquired point exists.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JTopoAcqPageGps extends JTopoAcqPageBase_GpsBar {


    /**
     * The submenu id doubles as the group id of its two checkable items.
     */
    public static final int MENU_CONTEXT_GROUPCOORD     = 1600;      /* sottomenu gruppo coordinate */
    public static final int MENU_CONTEXT_COORD_GR       = 1602;      /* gradi				*/
    public static final int MENU_CONTEXT_COORD_PN       = 1603;      /* piano				*/
    public static final int MENU_CONTEXT_SETTINGS         = 1604;      /* settings		  */

    protected EditText              m_edtName;         /**< nome punto.... */
    protected EditText              m_edtAltAnt;
    protected TextView m_lblLat;
    protected TextView m_txtLat;
    protected TextView m_txtPO;
    protected TextView m_lblLon;
    protected TextView m_txtLon;
    protected TextView m_txtPV;
    protected TextView m_lblQuote;
    protected TextView m_txtQuote;
    protected CheckBox m_chkMem;
    /**
     * Starts false, so the page opens in plane coordinates with north and east labels.
     */
    protected boolean               m_bIsGR=false;          /**< punto in coordinate geografiche */
    /**
     * Last accepted antenna height text, restored whenever a new entry is rejected.
     */
    protected String                m_sEdtAltAnt =                       "";
    /** Listener Stato textbox alt antenna */
    TextView.OnEditorActionListener AltAntTextChangedListener = new TextView.OnEditorActionListener (){
        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the next and done keyboard actions commit the value; returning false keeps the
            // default focus and keyboard handling.
            if (actionId== EditorInfo.IME_ACTION_NEXT||actionId== EditorInfo.IME_ACTION_DONE ){
                onChangeAltAnt();
            }
            return false;
        }
    };
    /** Listener checkbox memorizzazione punto */
    CompoundButton.OnCheckedChangeListener MemCheckedChangeListener =  new CompoundButton.OnCheckedChangeListener(){
        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onDlgMisuraAcquisPtChkMem();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Needed so the host calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagegps, container,false);
        m_edtName     = (EditText)l_RetView.findViewById(R.id.acqtopogps_edtName);
        m_edtAltAnt  = (EditText)l_RetView.findViewById(R.id.acqtopogps_edtAltAnt);
        m_lblLat    = (TextView)l_RetView.findViewById(R.id.acqtopogps_lblLat  );
        m_txtLat    = (TextView)l_RetView.findViewById(R.id.acqtopogps_txtLat  );
        m_txtPO    = (TextView)l_RetView.findViewById(R.id.acqtopogps_txtPO      );
        m_lblLon    = (TextView)l_RetView.findViewById(R.id.acqtopogps_lblLon  );
        m_txtLon    = (TextView)l_RetView.findViewById(R.id.acqtopogps_txtLon  );
        m_txtPV    = (TextView)l_RetView.findViewById(R.id.acqtopogps_txtPV      );
        m_lblQuote  = (TextView)l_RetView.findViewById(R.id.acqtopogps_lblQuote);
        m_txtQuote= (TextView)l_RetView.findViewById(R.id.acqtopogps_txtQuote);
        m_chkMem  = (CheckBox)l_RetView.findViewById(R.id.acqtopogps_chkMem  );

        m_edtAltAnt.setOnEditorActionListener(AltAntTextChangedListener);
        m_chkMem.setOnCheckedChangeListener(MemCheckedChangeListener);
        // Sets the labels for the starting coordinate type before any value is shown.
        onChangeTypeCoord();
        // In mode 2 the point is always stored and the checkbox is locked. The listener is already
        // attached, so setChecked here also pushes the flag to the main dialog when the state
        // changes.
        if(m_MainDlg.getMode()==2){
            m_chkMem.setChecked(true);
            m_chkMem.setEnabled(false);
        }else{
            boolean bMemPunGps = this.m_MainDlg.isPunGPSToMem();
            m_chkMem.setChecked(bMemPunGps);
        }
        long                  pUserProfile     = NativeLibGmw8flce.GetUserProf();
        // Seeds the field and the restore value from the profile's measured rover antenna height.
        m_sEdtAltAnt = NativeLibMercurio.stringDaDouble( NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(pUserProfile),0,3);
        m_edtAltAnt.setText(m_sEdtAltAnt);
        // Unlike the data page, the GPS bar is always initialised here.
        this.initGpsBar(l_RetView);
        return l_RetView;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {/** Creazione menu	*/
        /* sottomenu principale */
        if(menu.findItem(MENU_CONTEXT_GROUPCOORD)==null){
            // onPrepareOptionsMenu runs each time the menu is prepared; the findItem guard keeps
            // the submenu from being added again.
            SubMenu          l_subCoordType    =  menu.addSubMenu(0, MENU_CONTEXT_GROUPCOORD,            0, R.string.acqgpsmain_menugroupcoord);
            MenuItem         l_grMenuItem      = l_subCoordType.add                (MENU_CONTEXT_GROUPCOORD, MENU_CONTEXT_COORD_GR ,      0, R.string.acqgpsmain_menucoordgr);
            MenuItem         l_pnMenuItem     =   l_subCoordType.add                (MENU_CONTEXT_GROUPCOORD, MENU_CONTEXT_COORD_PN   ,  0, R.string.acqgpsmain_menucoordpn);
            l_grMenuItem.setChecked(m_bIsGR);
            l_pnMenuItem.setChecked(!m_bIsGR);
            // Makes the group exclusive, so only one of the two items shows as checked.
            l_subCoordType.setGroupCheckable(MENU_CONTEXT_GROUPCOORD,	true,	true);
        }
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() ) {/** Listener Menu  */
            case MENU_CONTEXT_COORD_GR:
                // The flag follows the toggled state. For example, tapping the unchecked
                // geographic item checks it and sets m_bIsGR true, while tapping it when it is
                // already checked clears it and switches to plane.
                item.setChecked(!item.isChecked());
                m_bIsGR=item.isChecked();
                onChangeTypeCoord();
                break;
            case MENU_CONTEXT_COORD_PN:
                item.setChecked(!item.isChecked());
                m_bIsGR=!item.isChecked();
                onChangeTypeCoord();
                break;
        }
        // The parent is consulted even for items handled here.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void updateDlgData(boolean a_bOnlyValues) {/* Aggiornamento dati pagina gps */
        super.updateDlgData(a_bOnlyValues);
        // The parent refreshes first, then this page's satellite values.
        this.mostraDatiSat(a_bOnlyValues);
    }

    @Override
    public void onEpochEnd(long a_pSatAllData) {
        super.onEpochEnd(a_pSatAllData); // aggiorna barra satelliti
        // Without an acquired point only the satellite bar is updated.
        if(m_MainDlg.getAcquisPt()==0)return; // non aggiorna se senza punto acquisito
        // Passing true refreshes coordinates and RMS but leaves the name field alone while the
        // user may be typing.
        updateDlgData(true); // esegue update aggiornamento masterview
    }

    /**
     * Changes only the labels; the values follow on the next mostraDatiSat call.
     */
    private void onChangeTypeCoord() {
        int iLatNordId;
        int iLonEstId;
        int iElevQuotaId;
        if(m_bIsGR){
            iLatNordId = R.string.acqtopogps_lblLat;
            iLonEstId =R.string.acqtopogps_lblLon;
            iElevQuotaId=R.string.acqtopogps_lblQuoteEll;
        }else{
            iLatNordId=R.string.acqtopogps_lblNord ;
            iLonEstId =R.string.acqtopogps_lblEst;
            iElevQuotaId=R.string.acqtopogps_lblQuote;
        }
        String sLatNord    = this.getResources().getString(iLatNordId);
        String sLonEst     = this.getResources().getString(iLonEstId);
        String sElevQuota  = this.getResources().getString(iElevQuotaId);
        m_lblLat.setText(sLatNord);
        m_lblLon.setText(sLonEst);
        m_lblQuote.setText(sElevQuota);
    }

    /**
     * Commits the typed antenna height to the user profile and recomputes the effective rover
     * height.
     */
    private void onChangeAltAnt() {/* Imposta Altezza Antenna normata */
        String sCurrValue = m_edtAltAnt.getText().toString();
        double dCurrValue;
        try {
            dCurrValue = Double.parseDouble(sCurrValue);
        } catch (NumberFormatException e) { // valore non numerico: ripristina il precedente
            // For example, "1,5" fails Double.parseDouble, so the previous text comes back and the
            // profile is not touched.
            m_edtAltAnt.setText(m_sEdtAltAnt);
            return;
        }
        long pUserProfile     = NativeLibGmw8flce.GetUserProf();
        NativeLibGmw2scom.UserProfile_SetAntennaRoverAntHMis( pUserProfile, dCurrValue);
        // If the effective height calculation fails, the field reverts to the previous text;
        // otherwise the new text becomes the restore value.
        if( !NativeLibGmw2scom.UserProfile_CalcAltAntEffRover( pUserProfile )) m_edtAltAnt.setText(m_sEdtAltAnt);
        else
            m_sEdtAltAnt         = sCurrValue;
    }

    private void onDlgMisuraAcquisPtChkMem() {/** Acquisizione punto in memoria */
        boolean bMemPunGps = m_chkMem.isChecked();
        this.m_MainDlg.setPunGPSToMem(bMemPunGps);
    }

    private void mostraDatiSat(boolean a_bOnlyValues) {
        long pAcquisPt = m_MainDlg.getAcquisPt();
        double dLat = NativeLibGmw5ucsa.AcquisPtEx_GetLat( pAcquisPt );
        double dLon = NativeLibGmw5ucsa.AcquisPtEx_GetLon( pAcquisPt );
        double dQuote = NativeLibGmw5ucsa.AcquisPtEx_GetAlt( pAcquisPt );
        // Geographic mode formats the raw latitude, longitude and altitude without any antenna
        // correction.
        if(m_bIsGR){ // coordinate geografiche
            m_txtLat  .setText( NativeLibGmw2cogr.StrLatSesgFromRadi(dLat,4)   );
            m_txtLon  .setText( NativeLibGmw2cogr.StrLonSesgFromRadi(dLon,4)   );
            m_txtQuote.setText( NativeLibMercurio.stringDaDouble(dQuote,0,3) );
        }else{
            long pLibGps =  NativeLibGmw8flce.GetLibGps();
            // A zero conversion handle means no valid conversion is available, and "???" is shown
            // in all three fields.
            long pConvCoord = NativeLibGmw3dtgp.LibGps_GetCurrValidConvCoord(pLibGps);
            if(pConvCoord!=0){
                long pUserProfile = NativeLibGmw8flce.GetUserProf();
                double dHAntEff = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHEff(pUserProfile);
                double[] vCoordLoc = new double[3];
                // Fills vCoordLoc with X, Y and Z. The effective antenna height is applied only in
                // this plane path.
                NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(pConvCoord,dLat,dLon,dQuote,dHAntEff,vCoordLoc,true);
                double dCoordX=vCoordLoc[0];
                double dCoordY=vCoordLoc[1];
                double dCoordZ=vCoordLoc[2];
                // Y goes into the first field and X into the second, matching the north and east
                // labels set for plane mode.
                m_txtLat.setText(NativeLibMercurio.stringDaDouble(dCoordY,0,3));
                m_txtLon.setText(NativeLibMercurio.stringDaDouble(dCoordX, 0, 3));
                m_txtQuote.setText(NativeLibMercurio.stringDaDouble(dCoordZ, 0, 3));
            }else{
                String sUndef = "???";
                m_txtLat.setText            (sUndef);
                m_txtLon.setText            (sUndef);
                m_txtQuote.setText         (sUndef);
            }
        }
        // The RMS values are shown in both modes.
        m_txtPO.setText   (NativeLibMercurio.stringDaDouble(NativeLibGmw5ucsa.AcquisBase_GetHPosRms(pAcquisPt),0,3));
        m_txtPV.setText   (NativeLibMercurio.stringDaDouble(NativeLibGmw5ucsa.AcquisBase_GetVPosRms(pAcquisPt),0,3));
        // The name is reloaded from the point only on a full refresh.
        if (!a_bOnlyValues) {
            long l_pPunNote = m_MainDlg.getPunNote();
            m_edtName.setText              (NativeLibGmw2dtgn.Egn_GetNome     (l_pPunNote));
        }
    }

}
