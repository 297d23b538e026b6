package lannebex.mercurio.libcommonbase;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.HashMap;

/**
 * Edits a local copy of the arc taken from the "pCalcArcToPicc" handle. Changes reach that handle
 * only on confirmation, and the handle is returned under the same key.
 */
public class JDlgSelArcMain extends ActionBarActivity implements TabHost.OnTabChangeListener {

    //=========================== Gestione dei Fragment ===========================
    /** Classe locale che contiene tutte le informazioni relative ad un singolo tab */
    private class TabInfo {
        private String  tag;
        
        TabInfo(String tag, Class<?> clazz, Bundle args) {
             this.tag = tag;
        }
    }
    /** TabHost che conterrà i vari fragment */
    private TabHost             tabHost;
    /** Fragment correntemente mostrato dall'utente */
    private BaseFragment        currentFragment = null;
    /** TabInfo di tutti i fragment */
    private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();
    
    //=========================== Dati principali della casse ===================
    long            arcPiccHandle = 0;
    /**
     * These native objects are created with the activity and deleted in confirmArc
     * after being copied back.
     */
    long            arcHandle = NativeLibGmw4uclc.TEgnArc_New();
    int             arcType   = 0;
    long            extrusionVector= NativeLibGdk3geom.Vector3D_New();
    
    /**
     * Returns the working arc handle owned by this activity.
     */
    public long getArcHandle() {
         return arcHandle;
    }
    
    /** Restituisce il tipo di arco. */
    public int getArcType() {
         return arcType;
    }
    
    /**
     * Returns the extrusion vector handle, which is deleted once confirmArc confirms
     * the arc.
     */
    public long getExtrusionVector() {
         return extrusionVector;
    }
    
    /** Restituisce il puntatore all'oggetto CalcArcPicc ricevuto. */
    public long getArcPiccHandle() {
         return arcPiccHandle;
    }
    
    public void setArcType(int iArcType) {
         arcType = iArcType;
    }
    
    /**
     * Copies into the activity's own vector, so the caller keeps ownership of pVect.
     */
    public void setExtrusionVector(long pVect) {
         NativeLibGdk3geom.Vector3D_Copy(pVect, extrusionVector);
    }

    //=========================== Override dei metodi principali =======================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_seltopick_main);

        // Must run before the tabHost calls below, since initTabs assigns tabHost.
        initTabs(savedInstanceState);
        
        //Recupera dati
        arcPiccHandle = getIntent().getExtras().getLong("pCalcArcToPicc");
        NativeLibGmw4uclc.TEgnArc_CopyToTEgnArc(arcHandle, arcPiccHandle);
        
        arcType         = NativeLibGmw4uclc.CalcArcPicc_GetArcType(arcPiccHandle);
        NativeLibGdk3geom.Vector3D_Copy(NativeLibGmw4uclc.CalcArcPicc_GetArcExtrusion(arcPiccHandle), extrusionVector);
        String sLastTagSaved = null;
        // On a fresh start, the last tab comes from the ini file and defaults to the point tab. On
        // recreation, the tab and its fragment are restored from saved state.
        if(savedInstanceState == null) {
            sLastTagSaved = NativeLibGdk1io.GetStringValueFromIni(
                "SelArcPick", "SelArcPickFirstPage", getResources().getString(R.string.selarc_TabPnt));
        } else {
            sLastTagSaved = savedInstanceState.getString("sTabSelected");
            currentFragment = (BaseFragment) getFragmentManager().findFragmentByTag(String.valueOf(sLastTagSaved));
        }
        String sFirstTagRequired = this.getResources().getString(R.string.selarc_TabCad);
        // The listener is already attached, so this switch fires onTabChanged. The CAD fragment
        // therefore exists whichever tab is restored, which lockCadSelection and
        // updateCadFragment rely on.
        // On re-creation the restored pages have no views yet, so the saved tab is selected in
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            tabHost.setCurrentTabByTag(sFirstTagRequired);
            if (sFirstTagRequired != sLastTagSaved) {
                tabHost.setCurrentTabByTag(sLastTagSaved);
            }
        }
        if (currentFragment == null) {//primo ingresso nella pagina
            onTabChanged(sLastTagSaved);
        }
    }

    /**
     * A point is invalid when any of X, Y or Z is above the limit.
     */
    public boolean isInvalidPoint(long pPnt) {
        if (NativeLibMercurio.isAboveLimit(NativeLibGmw2dtgn.Egn_GetCoordX(pPnt)) ||
            NativeLibMercurio.isAboveLimit(NativeLibGmw2dtgn.Egn_GetCoordY(pPnt)) ||
            NativeLibMercurio.isAboveLimit(NativeLibGmw2dtgn.Egn_GetCoordZ(pPnt)) ) {
            return true;
        }
        return false;
    }
    
    /**
     * Points 0 and 1 are always checked. Point 2 is checked only when the arc is not
     * ARC_TYPE_TWO_POINTS.
     */
    public boolean hasInvalidPoints(int iArcType , long pArc) {
        if( isInvalidPoint(NativeLibGmw4uclc.TEgnArc_GetPntAt(pArc, 0)) ) {
            return true;
        }
        
        if( isInvalidPoint(NativeLibGmw4uclc.TEgnArc_GetPntAt(pArc, 1)) ) {
            return true;
        }
        
        if( iArcType != NativeLibGmw4uclc.ARC_TYPE_TWO_POINTS ) {
            if( isInvalidPoint(NativeLibGmw4uclc.TEgnArc_GetPntAt(pArc, 2)) ) {
                return true;
            }
        }
        return false;
    }

    /** Consente di conoscere se l'arco corrente può essere creato o meno.
     * Bisogna controllare che i punti siano diversi tra loro.
     */
    public boolean canCreateArc() {
        
        // Only X and Y are compared, with exact double equality. Z is ignored, and points that
        // differ by any amount pass.
        if( hasInvalidPoints(arcType , arcHandle) ) {
            return false;
        }
        
        final long pPunI = NativeLibGmw4uclc.TEgnArc_GetPntAt(arcHandle, 0);
        final long pPunF = NativeLibGmw4uclc.TEgnArc_GetPntAt(arcHandle, 1);
        final long pPunP = NativeLibGmw4uclc.TEgnArc_GetPntAt(arcHandle, 2); 
        if( NativeLibGmw2dtgn.Egn_GetCoordX(pPunI) == NativeLibGmw2dtgn.Egn_GetCoordX(pPunF) &&
            NativeLibGmw2dtgn.Egn_GetCoordY(pPunI) == NativeLibGmw2dtgn.Egn_GetCoordY(pPunF) ) {
            return false;
        }
        // Two-point arcs have no third point to compare.
        if (arcType == NativeLibGmw4uclc.ARC_TYPE_TWO_POINTS) {//Arco a due punti
            
        } else {
            if( NativeLibGmw2dtgn.Egn_GetCoordX(pPunI) == NativeLibGmw2dtgn.Egn_GetCoordX(pPunP) &&
                NativeLibGmw2dtgn.Egn_GetCoordY(pPunI) == NativeLibGmw2dtgn.Egn_GetCoordY(pPunP)) {
                return false;
            }
            // True when the end point and the passing point share X and Y.
            if( !(NativeLibGmw2dtgn.Egn_GetCoordX(pPunF) != NativeLibGmw2dtgn.Egn_GetCoordX(pPunP) ||
                  NativeLibGmw2dtgn.Egn_GetCoordY(pPunF) != NativeLibGmw2dtgn.Egn_GetCoordY(pPunP)) ) {
                return false;
            }
        }
        return true;
    }

    public boolean computeArcRect(double[] pMinPnt, long pMaxPnt) {
        long pCadEng = NativeLibGmw8flce.GetCadEng();
        // The max point is passed before the min point.
        return NativeLibGmw4uclc.TEgnArc_GetArcRect(arcHandle, arcType, extrusionVector, pCadEng, pMaxPnt, pMinPnt);
    }
    
    /** Valida l'arco corrente e, se valido, lo restituisce
     *  all'activity chiamante*/
    public boolean confirmArc() {
        // No fragment is shown yet, so there is nothing to validate.
        if(currentFragment == null) {
            CustomToast.makeErrorToast(this, R.string.ToastMsgArcErrData, Toast.LENGTH_LONG).show();
            return false;
        }
        
        String sFirstTag = this.getResources().getString(R.string.selarc_TabPnt);
        String sSecondTag= this.getResources().getString(R.string.selarc_TabCad);
        String sTreTag   = this.getResources().getString(R.string.selarc_TabProp);
        
        boolean bAtLeastOneFieldFilled = false;
        // If canGoBack() is false, the flag stays false and nothing is written back.
        if (currentFragment.canGoBack()) {
            NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(arcPiccHandle);
            if( tabHost.getCurrentTabTag().equals(sFirstTag) ) {
                // The casts rely on each tag mapping to the fragment class created in
                // onTabChanged. The point tab counts as filled whatever canApply() returns.
                SelArcPagePntFragment fragment = (SelArcPagePntFragment) currentFragment;
                fragment.canApply();
                bAtLeastOneFieldFilled = true;
            } else if( tabHost.getCurrentTabTag().equals(sSecondTag) ) {
                SelArcCadFragment frag = (SelArcCadFragment) currentFragment;
                bAtLeastOneFieldFilled = frag.isDrawEnabled();
            } else if( tabHost.getCurrentTabTag().equals(sTreTag) ) {
                SelArcPagePropFragment frag = (SelArcPagePropFragment) currentFragment;
                bAtLeastOneFieldFilled = frag.canNavigateAway();
            }
        }
        
        if(bAtLeastOneFieldFilled) {
            if( !canCreateArc() ) {
                CustomToast.makeErrorToast(this, R.string.ToastMsgArcErrData, Toast.LENGTH_LONG).show();
                return false;
            }
            
            final long pPunI = NativeLibGmw4uclc.TEgnArc_GetPntAt(arcHandle, 0);
            final long pPunF = NativeLibGmw4uclc.TEgnArc_GetPntAt(arcHandle, 1);
            final long pPunP = NativeLibGmw4uclc.TEgnArc_GetPntAt(arcHandle, 2); 
            
            //Punto iniziale e finale obbligatori
            if(NativeLibGmw2dtgn.Egn_GetNome(pPunI).isEmpty()
            || NativeLibGmw2dtgn.Egn_GetNome(pPunF).isEmpty()) {
                return false;
            }
            
            if (arcType == NativeLibGmw4uclc.ARC_TYPE_TWO_POINTS) {
                //Arco a due punti
            } else {
                //Punto passante obbligatorio
                if(NativeLibGmw2dtgn.Egn_GetNome(pPunP).isEmpty()) {
                    return false;
                }
            }
            
            //Se sono qui può essere creato... Creo!
            NativeLibGmw4uclc.TEgnArc_CopyFromTEgnArc(arcHandle, arcPiccHandle);
            NativeLibGmw4uclc.CalcArcPicc_SetArcType (arcPiccHandle, arcType);
            NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(arcPiccHandle, extrusionVector);
            NativeLibGmw4uclc.CalcArcPiccBase_SetVertArcToPicc(arcPiccHandle, arcHandle);
            
            //Elimino
            NativeLibGmw4uclc.TEgnArc_Delete(arcHandle);
            NativeLibGdk3geom.Vector3D_Delete(extrusionVector);
            
            NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(arcPiccHandle);
            
            //Termina l'activity passando il puntatore ad Arco
            Intent intent = new Intent();
            // Same key as the input, so the caller reads the handle back.
            intent.putExtra("pCalcArcToPicc", arcPiccHandle);
            setResult(RESULT_OK, intent);
            finish();
            
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //savo l'ultimo tab aperto
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
    }
    
    //=========================== Metodi per la gestione di piu' fragmentpage =====================
    /**
     * Inizializza il TabHost creando i tre tab richiesti.
     * Attribuisce ogni tab alla relativa istanza di {@link TabInfo}.
     *
     * @param args eventuali argomenti di inizializzazione dei tab
     */
    private void initTabs(Bundle args) {
        //Crea i tab
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() is required before addTab on a TabHost outside a TabActivity.
        tabHost.setup();
        
        String sFirstTag = this.getResources().getString(R.string.selarc_TabPnt);
        String sSecondTag= this.getResources().getString(R.string.selarc_TabCad);
        String sTreTag   = this.getResources().getString(R.string.selarc_TabProp);
        
        TabHost.TabSpec tabSpec;
        TabInfo tabInfo;
        
        /* Inizializza il primo tab*/
        // Crea tab.
        tabSpec = tabHost.newTabSpec(sFirstTag).setIndicator(sFirstTag);
        // TabInfo keeps only the tag. The fragment itself is created in onTabChanged.
        tabInfo = new TabInfo(sFirstTag, SelArcPagePntFragment.class, args);
        addTab(this, tabHost, tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);
        
        /* Inizializza il secondo tab*/
        // Crea tab.
        tabSpec = tabHost.newTabSpec(sSecondTag).setIndicator(sSecondTag);
        tabInfo = new TabInfo(sSecondTag, SelArcCadFragment.class, args);
        addTab(this, tabHost, tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);

        /* Inizializza il terzo tab*/
        // Crea tab.
        tabSpec = tabHost.newTabSpec(sTreTag).setIndicator(sTreTag);
        tabInfo = new TabInfo(sTreTag, SelArcPagePropFragment.class, args);
        addTab(this, tabHost, tabSpec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);
        
        // Attached after all tabs are added, so the automatic selection of the first tab in addTab
        // does not fire onTabChanged.
        tabHost.setOnTabChangedListener(this);
    }
    
    /**
     * Crea un nuovo tab da utilizzare nell'interfaccia della fragment page.
     * @param activity Riferimento al contenitore (activity) dei frammenti
     * @param tabHost Riferimento al TabHost in cui inserire i nuovi tab
     * @param tabSpec Spec che descrive l'indicator da mostare all'utente per riconoscere il tab
     * @param tabInfo Struttura dati contenente le informazioni relative al singolo tab
     */
    private static void addTab(JDlgSelArcMain activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
        tabHost.addTab(tabSpec);
    }

    /** Factory dei tab va ad effettuare l'opportuno switch di fragment
     *  quando si cambia tab.
     */
    @Override
    public void onTabChanged(String tag) {
        // Every change, including those made from onCreate, is persisted. It is read on the next
        // fresh start.
        NativeLibGdk1io.WriteStringValueInIni("SelArcPick", "SelArcPickFirstPage", tag);
        
         String sFirstTag = this.getResources().getString(R.string.selarc_TabPnt);
        String sSecondTag= this.getResources().getString(R.string.selarc_TabCad);
        String sTreTag   = this.getResources().getString(R.string.selarc_TabProp);
        
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        //Setting this flag ensures that if the transaction is added to the back stack (through the addToBackStack(String) method)
        //the results of the transaction will not be remembered when popping the back stack (through popBackStack(String, int))
        //if the popping returns to a state before the transaction was added. This flag cannot be combined with addToBackStack(String) 
        //- doing so will throw an exception.
        ft.disallowAddToBackStack();
        //nasconde la vecchia view e mostra quella nuova
        if(currentFragment != null) {
            // The outgoing fragment gets isReady() before it is hidden.
            currentFragment.isReady();
            ft.hide(currentFragment);
        }
        //trasforma il tag in fragment
        currentFragment = (BaseFragment)fragmentManager.findFragmentByTag(tag);
        if(currentFragment == null) {
            //appende al layout
            if( tag.equals(sFirstTag) ) {
                currentFragment = new SelArcPagePntFragment();
            } else if( tag.equals(sSecondTag) ) {
                currentFragment = new SelArcCadFragment();
            } else if( tag.equals(sTreTag) ) {
                currentFragment = new SelArcPagePropFragment();
            }
            ft.add(R.id.seltopick_fragLayout, currentFragment, tag);
        } else {
            currentFragment.refresh();
        }
        //mostra il fragment appena selezionato
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.show(currentFragment);
        //commit della nuove view
        ft.commit();
        // Attaches the fragment immediately, so currentFragment is usable as soon as this method
        // returns.
        fragmentManager.executePendingTransactions();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    //=========================== Gestione del callbacks per il click progress ========================
    int selectedIndex;
    
    /** Cliccato sui pulsanti di rilievo punto */
    public void pickPoint(int selectedIndex) {
        // Index of the arc point to replace: 0 start, 1 end, 2 passing point, matching the reads
        // in canCreateArc.
        this.selectedIndex = selectedIndex;
        
        //start activity
        Intent intent = new Intent(this, JDlgSelPunTree.class);
        // Request code 100 is handled in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /** Blocca la selezione nel fragment CAD, se presente */
    public void lockCadSelection() {
        FragmentManager fragmentManager = getFragmentManager();
        SelArcCadFragment cadFragment = (SelArcCadFragment) fragmentManager
            .findFragmentByTag(this.getResources().getString(R.string.selarc_TabCad));
        if( cadFragment != null ) {
            cadFragment.lockSelection();
        }
    }

    /**
     * Sblocca la selezione nel fragment CAD, se presente.
     */
    public void updateCadFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        SelArcCadFragment cadFragment = (SelArcCadFragment) fragmentManager
            .findFragmentByTag(this.getResources().getString(R.string.selarc_TabCad));
        if( cadFragment != null ) {
            cadFragment.unlockSelection();
        }
    }
    
    /** Misura il punto */
    public void startMeasure(int selectedIndex, String sNome) {
        // Locks CAD selection during the measurement. A result for request 102 unlocks it.
        lockCadSelection();
        
        this.selectedIndex = selectedIndex;
        
        long pUserProfile = NativeLibGmw8flce.GetUserProf();
        // This profile list is repeated in onActivityResult, and both lists must stay identical.
        boolean bIsRtkGpsAvailable =
               (    NativeLibGmw2scom.UserProfile_IsProfileGps(pUserProfile)
                 || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(pUserProfile)
                 || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(pUserProfile)
                 || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(pUserProfile)
                 || NativeLibGmw2scom.UserProfile_IsProfileGpsGis(pUserProfile)
                 || NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(pUserProfile) );
        if( bIsRtkGpsAvailable ) {
            // Measuring needs a current group; a value of 0 means none is set.
            if( NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps()) == 0 ) {
                CustomToast.makeErrorToast(
                    this,
                    R.string.ToastMsgNoGrpForMeas,
                    Toast.LENGTH_LONG
                    ).show();
                updateCadFragment();
                return;
            } else {
                // An empty name is replaced by a generated unique name.
                if(sNome.isEmpty()) {
                    sNome = GeoSearchUtils.nextUniqueName(true, false, 1);
                }
                ((BaseApplication)getApplication()).doMeasureGps(this, sNome);
            }
        } else {
            // Measuring needs a current station; a value of 0 means none is set.
            if( NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()) == 0 ) {
                CustomToast.makeErrorToast(
                    this,
                    R.string.ToastMsgNoStazForMeas,
                    Toast.LENGTH_LONG).show();
                updateCadFragment();
                return;
            } else {
                if( !sNome.isEmpty() ) {
                    //volendo imposto il nome
                    ((BaseApplication)getApplication()).doMeasureTopog(this, sNome);
                } else {
                    //richiesta il nome
                    ((BaseApplication)getApplication()).doMeasureTopog(this, sNome);
                }
            }
        }
    }

    /**
     * Gestione della gestione degli eventi di ritorno dela activity di recupero del punto/Numero
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This stays 0 on cancellation or for other request codes, so the arc is left unchanged.
        long pEgnSel = 0;
        if(requestCode == 100) {//callback SelPunTree
            if(resultCode == RESULT_OK) {
                pEgnSel = data.getLongExtra("pEgnSel", 0);
            }
        } else if (requestCode == 102) {//callback misurazione
            long pUserProfile = NativeLibGmw8flce.GetUserProf();
            boolean bIsRtkGpsAvailable =
                   (    NativeLibGmw2scom.UserProfile_IsProfileGps(pUserProfile)
                     || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(pUserProfile)
                     || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(pUserProfile)
                     || NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(pUserProfile)
                     || NativeLibGmw2scom.UserProfile_IsProfileGpsGis(pUserProfile)
                     || NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(pUserProfile) );
            boolean bMeasureJustTaken = resultCode == RESULT_OK;
            if( bMeasureJustTaken ) {
                if( bIsRtkGpsAvailable ) {
                    pEgnSel = NativeLibGmw3dtgp.LibGps_GetLastPun(NativeLibGmw8flce.GetLibGps());
                } else {
                    long pLibCmp = NativeLibGmw8flce.GetLibCmp();
                    long iStation = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pLibCmp);
                    int  iNumOfPoints = NativeLibGmw3dtlc.LibCmp_GetPunArSize(pLibCmp, iStation);
                    // The newest point is the last one of the current station; with 5 points,
                    // index 4.
                    pEgnSel = NativeLibGmw3dtlc.LibCmp_GetPunAt(pLibCmp, iStation, iNumOfPoints - 1);
                }
            }
            // Unlocks for request 102 whether or not a measure was taken.
            updateCadFragment();
        }
        
        if(pEgnSel != 0) {
            // The cast requires the point tab to be current; otherwise it throws
            // ClassCastException.
            NativeLibGmw4uclc.TEgnArc_SetPntAt( arcHandle, pEgnSel, selectedIndex );
            ((SelArcPagePntFragment)currentFragment).setArcType(selectedIndex);
        }
        
        //Dealloca AcquisPt e Egn
        if(data != null) {
            // Native objects returned in the extras are deleted here for every request code.
            long pAcq = data.getExtras().getLong("argAcquisPt");
            if(pAcq != 0) {
                NativeLibGmw5ucsa.AcquisPtEx_Delete(pAcq);
            }
            long pEgn = data.getExtras().getLong("argEgn");
            if(pEgn != 0) {
                NativeLibGmw2dtgn.Egn_Delete(pEgn);
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /** Imposta per annullata l'operazione */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels and returns the original handle. Edits made in arcHandle are never copied
        // to it.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra ("pCalcArcToPicc", arcPiccHandle);
            setResult(RESULT_CANCELED, intent);
            finish();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    //----------------------------- Factory di contenuti vuoti per i tab --------------------------

    class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;
        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }
        
        @Override
        public View createTabContent(String tag) {
            // A zero-size placeholder, since each tab shows its fragment instead.
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }
}
