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
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.HashMap;

/**
 * Hosts a point tab and a cad tab that edit a working copy of the vertices of the calc polyline
 * passed in the intent. On confirmation the same calc handle is returned with the edited vertices.
 */
public class JDlgSelPolylineMain extends ActionBarActivity
        implements TabHost.OnTabChangeListener {

    private TabHost tabHost;
    long calcPolylineHandle = 0;
    /**
     * The working polyline is allocated once per instance. The only delete in this class is in
     * confirmPolyline, after the vertices have been copied back.
     */
    long polylineEgnHandle = NativeLibGmw4uclc.TEgnPolyline_New();
    private BaseFragment currentFragment = null;
    private HashMap<String, TabInfo> tabInfos = new HashMap<String, JDlgSelPolylineMain.TabInfo>();
    /**
     * dtmType comes from the intent. 0 means no DTM type; 1, 2 and 3 each select a window title,
     * and 2 and 3 also require at least 3 vertices.
     */
    int selectedIndex, dtmType;

    /**
     * Restituisce l'handle della polyline in modifica
     */
    public long getPolylineEgnHandle() {
        // Returns the working copy owned by this activity, not the caller's calc handle.
        return polylineEgnHandle;
    }

    /**
     * Restituisce l'handle del calcolo polyline ricevuto
     */
    public long getCalcPolylineHandle() {
        return calcPolylineHandle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_seltopick_main);

        // setup tab
        setupTabs(savedInstanceState);

        // caricamento dati
        calcPolylineHandle = this.getIntent().getExtras().getLong("pCalcPolylineToPicc");
        dtmType = this.getIntent().getExtras().getInt("iDTMType");
        // Must run after calcPolylineHandle is read. Edits go to the working copy and reach the
        // calc object only when confirmPolyline succeeds.
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(polylineEgnHandle, calcPolylineHandle);

        // ripristino tab attiva e fragment associato
        String firstPage;
        // On a first launch the last tab comes from the ini, defaulting to the point tab. On
        // recreation the saved tag is used and the existing fragment is looked up by that tag.
        if (savedInstanceState == null) {
            // leggi da ini
            firstPage = NativeLibGdk1io.GetStringValueFromIni(
                    "SelPolylinePick",
                    "SelPolylinePickFirstPage",
                    getResources().getString(R.string.SelPolyline_TabPnt));
        } else {
            // leggi da savedInstanceState
            firstPage = savedInstanceState.getString("sTabSelected");
            // A fragment found here keeps its state, because onTabChanged is then not called
            // directly below.
            currentFragment = (BaseFragment) this.getFragmentManager().findFragmentByTag(String.valueOf(firstPage));
        }
        String selectCadTab = this.getResources().getString(R.string.SelPolyline_TabCad);
        // The point tab is current after setupTabs, so this switch fires onTabChanged and the cad
        // fragment is created or refreshed before firstPage is applied. The != compares
        // references, so a firstPage equal to the cad tag but read from the ini is set again while
        // already current.
        // On re-creation the restored pages have no views yet, so the saved tab is selected in
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            tabHost.setCurrentTabByTag(selectCadTab);
            // confronto per riferimento
            if (selectCadTab != firstPage)
                tabHost.setCurrentTabByTag(firstPage);
        }
        // Reached only when no listener call has produced a current fragment.
        if (currentFragment == null) {
            this.onTabChanged(firstPage);
        }

        // modifica il titolo della finestra
        switch (dtmType) {
            // Any other dtmType, including 0, keeps the layout's default title.
            case 1:
                setTitle(R.string.SelPunDTMBreak_DlgTitle);
                break;
            case 2:
                setTitle(R.string.SelPunDTMBoundInn_DlgTitle);
                break;
            case 3:
                setTitle(R.string.SelPunDTMBoundExt_DlgTitle);
                break;
        }
    }

    /**
     * Verifica la validita' dei vertici della polyline
     *
     * @return true se la polyline ha abbastanza vertici e nessun duplicato non ammesso; false in caso contrario
     */
    public boolean areVerticesValid() {
        // With any DTM type, a duplicate is tolerated only when it is the last vertex (a closing
        // point). With dtmType 0, any duplicate rejects the polyline.
        boolean bPolylineRequired = (this.dtmType != 0);
        int vertexCount = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(this.polylineEgnHandle);
        // For types 2 and 3, fewer than 3 vertices forces the count to 0, which skips the
        // duplicate loop and fails the final check. Example: 2 vertices with type 3 give false,
        // while the same 2 with type 1 can pass.
        if (this.dtmType == 2 || this.dtmType == 3) {
            if (vertexCount < 3)
                vertexCount = 0;
        }

        // controlla i punti duplicati
        for (int i = 0; i < vertexCount - 1; i++) {
            long vertPoint0 = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(this.polylineEgnHandle, i);
            double dx0 = NativeLibGmw2dtgn.Egn_GetCoordX(vertPoint0);
            double dy0 = NativeLibGmw2dtgn.Egn_GetCoordY(vertPoint0);
            for (int j = i + 1; j < vertexCount; j++) {
                long vertPoint2 = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(this.polylineEgnHandle, j);
                double dx2 = NativeLibGmw2dtgn.Egn_GetCoordX(vertPoint2);
                double dy2 = NativeLibGmw2dtgn.Egn_GetCoordY(vertPoint2);
                if (dx0 == dx2 && dy0 == dy2) {
                    // duplicated points
                    if (!bPolylineRequired)
                        return false;
                    else if (!(j == (vertexCount - 1))) { // il punto duplicato non e' l'ultimo: non va bene
                        return false;
                    }
                }
            }
        }//for

        // At least 2 vertices are always required, whatever the type.
        if (vertexCount < 2)
            return false;
        else
            return true;
    }

    /**
     * Convalida la selezione e, se valida, restituisce la polyline chiudendo la finestra.
     *
     * @return true se la finestra e' stata chiusa, false altrimenti
     */
    public boolean confirmPolyline() {
        // With no active fragment there is nothing to validate, so the dialog stays open.
        if (currentFragment == null) {
            GToast.makeText(this, R.string.ToastMsgPolylineErrData, Toast.LENGTH_LONG).show();
            return false;
        }

        boolean selezioneLocked, selezioneEditabile;
        String selectPntTab = this.getResources().getString(R.string.SelPolyline_TabPnt);
        String selectCadTab = this.getResources().getString(R.string.SelPolyline_TabCad);
        // check selezione lockata e come gestirla
        if (currentFragment.canGoBack()) {
            selezioneLocked = true;
            NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti(calcPolylineHandle);
            // The point tab always counts as editable; its pending selection is applied before
            // validation reads the working copy.
            if ((tabHost.getCurrentTabTag().equals(selectPntTab))) {
                selezioneEditabile = true;
                ((PolylinePointFragment) currentFragment).isReady();
            } else if ((tabHost.getCurrentTabTag().equals(selectCadTab))) {
                selezioneEditabile = ((SelPolylineFragment) currentFragment).isEditable();
            } else
                selezioneEditabile = false;
        } else {
            selezioneLocked = false;
            selezioneEditabile = false;
        }

        // Only a locked and editable selection can close the dialog.
        if (selezioneLocked && selezioneEditabile) {
            // verifica validita' selezione
            if (!areVerticesValid()) {
                GToast.makeText(this, R.string.ToastMsgPolylineErrData, Toast.LENGTH_LONG).show();
                return false;
            }

            // trasferisci i dati di output
            NativeLibGmw4uclc.TEgnPolyline_CopyFromTEgnPolyline(polylineEgnHandle, calcPolylineHandle);
            // Output reaches calcPolylineHandle in two steps, and both must precede the delete.
            // After the delete, polylineEgnHandle still holds the freed value, so getPolylineEgnHandle
            // must not be used once this branch has run.
            NativeLibGmw4uclc.CalcPolylinePiccBase_SetVertToPicc(calcPolylineHandle, polylineEgnHandle);

            // free
            NativeLibGmw4uclc.TEgnPolyline_Delete(polylineEgnHandle);

            // chiudi
            Intent intent = new Intent();
            // The caller gets back the same calc handle it passed in.
            intent.putExtra("pCalcPolylineToPicc", calcPolylineHandle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // non hai finito
            return false;
        }

        return true;
    }

    /**
     * Indica se e' stato richiesto un tipo DTM
     *
     * @return true se il tipo DTM e' diverso da 0
     */
    public boolean isDtmTypeRequested() {
        return (this.dtmType != 0);
    }

    /*
    Salva la finestra
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back by onCreate to restore the active tab and find its fragment by tag.
        outState.putString("sTabSelected", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tabHost.setCurrentTabByTag(savedInstanceState.getString("sTabSelected"));
    }

    /*
    Inizializza le tab
     */
    private void setupTabs(Bundle savedInstanceState) {
        this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        String selectPntTab = this.getResources().getString(R.string.SelPolyline_TabPnt);
        String selectCadTab = this.getResources().getString(R.string.SelPolyline_TabCad);
        TabInfo tabInfo;

        // Pnt Tab
        TabHost.TabSpec tspec = tabHost.newTabSpec(selectPntTab).setIndicator(selectPntTab);
        tabInfo = new JDlgSelPolylineMain.TabInfo(selectPntTab, PolylinePointFragment.class, savedInstanceState);
        JDlgSelPolylineMain.addTab(this, this.tabHost, tspec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);

        // Cad Tab
        tspec = tabHost.newTabSpec(selectCadTab).setIndicator(selectCadTab);
        tabInfo = new JDlgSelPolylineMain.TabInfo(selectCadTab, SelPolylineFragment.class, savedInstanceState);
        JDlgSelPolylineMain.addTab(this, this.tabHost, tspec, tabInfo);
        tabInfos.put(tabInfo.tag, tabInfo);

        tabHost.setOnTabChangedListener(this);
    }

    /*
    Aggiunge una nuova tab
     */
    private static void addTab(JDlgSelPolylineMain activity, TabHost tabHost, TabHost.TabSpec tabSpec,
                               TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new DummyTabContent(activity));
        // The tab content is an empty view; the visible content is the fragment placed in
        // seltopick_fragLayout by onTabChanged.
        tabHost.addTab(tabSpec);
    }

    /**
     * Writes the tag to the ini on every change, including the programmatic switches in onCreate.
     * Fragments are hidden rather than removed, so each tab keeps its state and is refreshed when
     * shown again.
     */
    @Override
    public void onTabChanged(String tag) {
        // Salvo ultima tab in ini
        NativeLibGdk1io.WriteStringValueInIni(
                "SelPolylinePick",
                "SelPolylinePickFirstPage",
                tag);

        String selectPntTab = this.getResources().getString(R.string.SelPolyline_TabPnt);
        String selectCadTab = this.getResources().getString(R.string.SelPolyline_TabCad);

        FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // No back stack, so BACK never pops a tab change; onKeyDown handles BACK instead.
        ft.disallowAddToBackStack();

        // Nasconde il fragment corrente
        if (currentFragment != null) {
            // The outgoing fragment is notified before it is hidden.
            currentFragment.isReady();
            ft.hide(currentFragment);
        }

        //fragment da mostrare
        currentFragment = (BaseFragment) fm.findFragmentByTag(tag);
        if (currentFragment == null) {
            if (tag.equals(selectPntTab)) {
                currentFragment = new PolylinePointFragment();
            } else if (tag.equals(selectCadTab)) {
                currentFragment = new SelPolylineFragment();
            }
            ft.add(R.id.seltopick_fragLayout, currentFragment, tag);
        } else
            currentFragment.refresh();

        // Mostra il fragment
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.show(currentFragment);
        ft.commit();
        // Runs the transaction at once, so currentFragment is attached before any later call uses
        // it.
        fm.executePendingTransactions();
        getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Apri la finestra di selezione pun dal tree
    public void openPunTree(int i) {
        // Read back in onActivityResult to place the returned point; request code 100 is matched
        // there.
        selectedIndex = i;
        Intent selPunListIntent = new Intent(JDlgSelPolylineMain.this, JDlgSelPunTree.class);
        startActivityForResult(selPunListIntent, 100);
    }

    public void restoreCadLockState() {
        SelPolylineFragment cadFragment = (SelPolylineFragment) getFragmentManager().
                findFragmentByTag(getResources().getString(R.string.SelPolyline_TabCad));
        if (cadFragment != null) {
            cadFragment.restoreLockState();
        }
    }

    public void enableCadSelectionLock() {
        SelPolylineFragment cadFragment = (SelPolylineFragment) getFragmentManager().
                findFragmentByTag(getResources().getString(R.string.SelPolyline_TabCad));
        if (cadFragment != null) {
            cadFragment.enableSelectionLock();
        }
    }

    /**
     * Calls restoreLockState on the cad fragment before acquiring; enableSelectionLock is called
     * again in onActivityResult for request 102.
     */
    public void startAcquisition(int i, String tagname) {
        String text;
        restoreCadLockState();
        selectedIndex = i;

        // acquisizione di un nuovo punto
        int profilo_acq_pnt_gps = -1;
        long profiloUtente = NativeLibGmw8flce.GetUserProf();
        // The user counts as a GPS user if any of the six profile checks is true. GPS users need a
        // current group, other users a current station.
        profilo_acq_pnt_gps = ((NativeLibGmw2scom.UserProfile_IsProfileGps(profiloUtente)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profiloUtente)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profiloUtente)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profiloUtente)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profiloUtente)) ||
                (NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profiloUtente))) ? 1 : 0;
        if (profilo_acq_pnt_gps != 0) {
            long libgps = NativeLibGmw8flce.GetLibGps();
            long grp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(libgps);
            if (grp == 0) {
                // non esiste alcun gruppo: impossibile procedere
                GToast.makeText(this, R.string.ToastMsgNoGrpForMeas, Toast.LENGTH_LONG).show();
                return;
            }
            // An empty name is replaced with one from nextUniqueName on the GPS path only; the
            // station path passes tagname unchanged.
            if (tagname.isEmpty()) {
                int tlen = 1;
                tagname = GeoSearchUtils.nextUniqueName(true, false, tlen);
            }
            text = tagname;

            ((BaseApplication) this.getApplication()).doMeasureGps(this, text);
        } else {
            long libcmp = NativeLibGmw8flce.GetLibCmp();
            long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libcmp);
            if (sta == 0) {
                // non esiste alcuna stazione: impossibile procedere
                GToast.makeText(this, R.string.ToastMsgNoStazForMeas, Toast.LENGTH_LONG).show();
                return;
            }
            text = tagname;

            ((BaseApplication) this.getApplication()).doMeasureTopog(this, text);
        }//else
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 0 means there is no point to insert.
        long punHandle = 0;

        if (requestCode == 100) { // lista punti
            if (resultCode == RESULT_OK) {
                punHandle = data.getLongExtra("pEgnSel", (long) 0);
            }
        } else if (requestCode == 102) { // acquisizione di un nuovo punto
            int profilo_acq_pnt_gps = -1;
            long profiloUtente = NativeLibGmw8flce.GetUserProf();
            // The profile is evaluated again here, when the result arrives.
            profilo_acq_pnt_gps = ((NativeLibGmw2scom.UserProfile_IsProfileGps(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserGis(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaserStnd(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsGis(profiloUtente)) ||
                    (NativeLibGmw2scom.UserProfile_IsProfileGpsStnd(profiloUtente))) ? 1 : 0;
            if (resultCode == RESULT_OK) {
                if (profilo_acq_pnt_gps != 0) {
                    long libgps = NativeLibGmw8flce.GetLibGps();
                    punHandle = NativeLibGmw3dtgp.LibGps_GetLastPun(libgps);
                } else {
                    long libcmp = NativeLibGmw8flce.GetLibCmp();
                    long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libcmp);
                    // Takes the last point of the current station, at index size - 1.
                    punHandle = NativeLibGmw3dtlc.LibCmp_GetPunAt(libcmp, sta,
                            NativeLibGmw3dtlc.LibCmp_GetPunArSize(libcmp, sta) - 1);
                }
            }

            // The cad fragment is re-locked after request 102 whatever the result code.
            enableCadSelectionLock();
        }
        // The point goes into the vertex slot chosen by openPunTree or startAcquisition.
        if (punHandle != 0) {
            ((PolylinePointFragment) currentFragment).updateRow(punHandle, selectedIndex);
        }
        // Native objects returned in the extras are deleted here, for any request code and result
        // code.
        if (data != null) {
            long acquisPtsHandle = data.getExtras().getLong("argAcquisPt");
            if (acquisPtsHandle != 0) {
                NativeLibGmw5ucsa.AcquisPtEx_Delete(acquisPtsHandle);
            }
            long egnHandle = data.getExtras().getLong("argEgn");
            if (egnHandle != 0) {
                NativeLibGmw2dtgn.Egn_Delete(egnHandle);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    Contenuto vuoto per le tab
     */
    class DummyTabContent implements TabHost.TabContentFactory {
        private final Context context;

        public DummyTabContent(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /*
    Gestione dei fragment delle tab
     */
    private class TabInfo {
        private String tag;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
        }
    }

    /**
     * Intercetta il tasto <BACK> chiudendo la finestra.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK closes the dialog with RESULT_CANCELED and the calc handle; the working copy is not
        // copied back.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent();
            intent.putExtra("pCalcPolylineToPicc", calcPolylineHandle);
            JDlgSelPolylineMain.this.setResult(RESULT_CANCELED, intent);
            JDlgSelPolylineMain.this.finish();
            return true; // event consumed
        }
        return super.onKeyDown(keyCode, event);
    }

}
