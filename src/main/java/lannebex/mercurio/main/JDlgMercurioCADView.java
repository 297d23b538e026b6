/*
 * Hosts an Android CAD drawing screen that registers itself with a native CAD engine and routes
 * every menu command id to the drawing surface of the embedded CAD fragment. Engine callbacks
 * arrive through the overridden onDlg... and show... methods. These post work to the UI thread and
 * then either expand one of six inline input boxes, which take the height of the command-line
 * area, or open a dialog activity under a fixed request code. onActivityResult pairs each request
 * code with its launch. It passes the dialog's answer back to the surface, or to the cancel path,
 * and deletes the native objects that were created and stored in fields just before the launch.
 * Six visibility flags, textVisible and commandActive record which input or popup is active. The
 * visibility setters depend on these flags, so the flags must always match the real view state.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.CadCallback;
import lannebex.mercurio.basesupport.CadDlgListener;
import lannebex.mercurio.basesupport.JDlgChooseColor;
import lannebex.mercurio.basesupport.ListPopupDialog;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.gpsbase.JDlgDownloadGoogleMaps;
import lannebex.mercurio.gpsbase.JDlgModifyDataPunGps;
import lannebex.mercurio.gpspick.JDlgGpsPickMain;
import lannebex.mercurio.libcad.InputCallback;
import lannebex.mercurio.libcad.InsertDoubleFragment;
import lannebex.mercurio.libcad.JCADInsPt;
import lannebex.mercurio.libcad.JCADInsPtAngDist;
import lannebex.mercurio.libcad.JCADInsPtNome;
import lannebex.mercurio.libcad.JCADInsPtSquad;
import lannebex.mercurio.libcad.JCADOpzTrasfPtGps;
import lannebex.mercurio.libcad.JCADOpzTrasfPtNoti;
import lannebex.mercurio.libcad.JCADOpzTrasfPtTopog;
import lannebex.mercurio.libcad.JDlgCADColors;
import lannebex.mercurio.libcad.JDlgCADProperty;
import lannebex.mercurio.libcad.JDlgCalcArea;
import lannebex.mercurio.libcad.JDlgCursor;
import lannebex.mercurio.libcad.JDlgDrawings;
import lannebex.mercurio.libcad.JDlgEgnDis;
import lannebex.mercurio.libcad.JDlgFrazArea;
import lannebex.mercurio.libcad.JDlgImages;
import lannebex.mercurio.libcad.JDlgLayers;
import lannebex.mercurio.libcad.JDlgLtypes;
import lannebex.mercurio.libcad.JDlgOSnap;
import lannebex.mercurio.libcad.JDlgOptText;
import lannebex.mercurio.libcad.JDlgPtLinArc;
import lannebex.mercurio.libcad.JDlgRig45;
import lannebex.mercurio.libcad.JDlgRig7;
import lannebex.mercurio.libcad.JDlgRig7Note;
import lannebex.mercurio.libcad.JDlgRig7Type;
import lannebex.mercurio.libcad.JDlgRotate;
import lannebex.mercurio.libcad.JDlgShowCoordArc;
import lannebex.mercurio.libcad.JDlgShowCoordCircle;
import lannebex.mercurio.libcad.JDlgShowCoordLine;
import lannebex.mercurio.libcad.JDlgShowCoordPolyline;
import lannebex.mercurio.libcad.JDlgShowCoordPtDett;
import lannebex.mercurio.libcad.JDlgShowCoordPtGraf;
import lannebex.mercurio.libcad.JDlgShowCoordPtOri;
import lannebex.mercurio.libcad.JDlgShowCoordStation;
import lannebex.mercurio.libcad.JDlgShowCoordText;
import lannebex.mercurio.libcad.JDlgShowDist;
import lannebex.mercurio.libcad.JDlgSnapGrid;
import lannebex.mercurio.libcad.JDlgText;
import lannebex.mercurio.libcommonbase.JDlgModifyDataPunPtn;
import lannebex.mercurio.libcommonbase.JDlgOpzLine;
import lannebex.mercurio.topbase.JDlgModifyDataPunTop;
import lannebex.mercurio.toppick.JDlgTopoPickMain;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Implements four callback interfaces, so the same instance serves the CAD fragment, the input
 * fragments and the native engine. Callbacks that touch views wrap their work in runOnUiThread, so
 * they behave the same on whichever thread they are called.
 */
public class JDlgMercurioCADView extends ActionBarActivity 
		implements CadCallback, CadDlgListener, InputCallback, IDlgCadInterface {

	// save status tags
	private static final String BUNDLE_FRAGMENT_PNT_VISIBLE_TAG = "bFragmentPntVisible";
	private static final String BUNDLE_FRAGMENT_DOUBLE_VISIBLE_TAG = "bFragmentDoubleVisible";
	private static final String BUNDLE_FRAGMENT_PT_NOME_VISIBLE_TAG = "bFragmentPtNomeVisible";
    private static final String BUNDLE_FRAGMENT_PT_SQUAD_VISIBLE_TAG = "bFragmentPtSquadVisible";
    private static final String BUNDLE_FRAGMENT_PT_ANG_DIST_VISIBLE_TAG = "bFragmentPtAngDistVisible";
    private static final String BUNDLE_FRAGMENT_OPZ_TRASF_PT_NOTI_VISIBLE_TAG = "bFragmentOpzTrasfPtNotiVisible";
    /**
     * textVisible is saved and restored by plain assignment, unlike the six fragment flags,
     * because it only tracks whether a text dialog is already open and no view has to be resized
     * for it.
     */
    private static final String BUNDLE_TEXT_VISIBLE_TAG = "bTextVisible";

    // VARIABILI GLOBALI
    protected long cadHandle;
    /**
     * Layout height of the input boxes as inflated, read in onCreate before any box is collapsed.
     * Every set...FragmentVisible method uses this value to show a box and 0 to hide it. It stays
     * 0 when the activity starts with CreateCadActivity false.
     */
    int fragmentHeight;
    /**
     * Native clone of the codes library, made only for command 1048599. A nonzero value tells case
     * 1003 to commit the codes instead of rebuilding the display options. That case deletes the
     * clone and resets the field to 0 on every result.
     */
    long egnLibCodes;
    /**
     * Selection array built by startPointPick. The 1025 and 1026 results delete the handle the
     * dialog returns under the same extra key, not necessarily this stored value.
     */
    long ptSelezArray;
    /**
     * Point element created in startPointPick from the first point of the picked entity. Each 1025
     * or 1026 result deletes it, whatever the dialog returns.
     */
    long pickedEgn;
    /**
     * Display-option lists read from the libraries (seven slots) or the single codes slot,
     * depending on whether command 1048585 or 1048599 opened the dialog. Case 1003 zeroes its
     * entries and nulls it once the dialog ends.
     */
    long[] egnListOrig;
    /**
     * Per-slot lists handed to the dialog for editing. For display options each slot is a native
     * clone of the matching egnListOrig slot; in codes mode each slot is the same handle.
     */
    long[] egnListNew;
    /**
     * Created before the layers dialog (1004) or the line types dialog (1005) opens. It is deleted
     * in whichever of those results arrives, regardless of resultCode.
     */
    long layerCtrlDialog;
    /**
     * Image control object created for command 1048596; case 1006 deletes it on any result.
     */
    long imageCtrlDialog;
    /**
     * Line type loader created with the layer control for command 1048582; case 1005 deletes both.
     */
    long ltypeLoader;
    /**
     * Style control object for the text options dialog; case 1016 deletes it on any result.
     */
    long styleCtrlDialog;
    /**
     * Drawing control object for the drawings dialog; case 1017 deletes it on any result.
     */
    long drawingCtrlDialog;
    /**
     * Last command group chosen. It is written to the ini file on exit through saveMenuAndClose and
     * used to redraw the toolbar after each command.
     */
    int lastMenuId;

    //--------------------------------------------------------------------------------------------------------
    // Metodo di creazione attivita'
    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The six flags start true on purpose. Each setter returns early when the requested state
        // equals the flag, so starting from true is what lets the setFooVisible(false) calls below
        // actually collapse the views.
        state = 0;
        pntFragmentVisible = true;
        doubleFragmentVisible = true;
        ptNomeFragmentVisible = true;
        ptSquadFragmentVisible = true;
        ptAngDistFragmentVisible = true;
        opzTrasfPtNotiFragmentVisible = true;
        pendingFlag = false;
        bMiddleButtonDown = false;
        // super.onCreate runs after the flag reset, so anything the base class triggers already
        // sees the initial values.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findFragmentById call, or every fragment lookup
        // below returns null.
        setContentView(R.layout.mer_activity_mercurio_cadview);
        FragmentManager fmgr = getFragmentManager();
        cadFragment = (JCADSubFrag) fmgr.findFragmentById(R.id.CADFragment);
        // The CAD fragment reports touch events back to this activity through the listener
        // (onLeftButtonDown, onMouseMove and similar).
        cadFragment.setListener(this);
        menuBarFragment = (JCADMenuBar) fmgr.findFragmentById(R.id.MenuBarCADFragment);
        menuBarCommandsFragment = (JCADMenuBarCommands) getFragmentManager()
                .findFragmentById(R.id.MenuBarCADCommandsFragment);
        // Each input box below is a static fragment in the layout. The casts assume the layout ids
        // map to these exact classes.
        insCoordsFragment = (JCADInsPt) getFragmentManager().findFragmentById(R.id.CADInsCoords);
        insDoubleFragment = (InsertDoubleFragment) getFragmentManager().findFragmentById(R.id.CADInsDouble);
        insPtNomeFragment = (JCADInsPtNome) getFragmentManager().findFragmentById(R.id.CADInsPtNome);
        insPtSquadFragment = (JCADInsPtSquad) getFragmentManager().findFragmentById(R.id.CADInsPtSquad);
        insPtAngDistFragment = (JCADInsPtAngDist) getFragmentManager().findFragmentById(R.id.CADInsPtAngDist);
        opzTrasfPtNotiFragment = (JCADOpzTrasfPtNoti) getFragmentManager().findFragmentById(R.id.CADOpzTrasfPtNoti);
        commandText = (TextView) findViewById(R.id.CADCommandText);
        // Both menu bar fragments get a back reference, so they can call dispatchCommand,
        // setActiveMenu and the can/is query methods on this activity.
        menuBarFragment.setCadView(this);
        menuBarCommandsFragment.setCadView(this);
        // set callback listener for the input fragments
        insCoordsFragment.setListener(this);
        insDoubleFragment.setCallback(this);
        insPtNomeFragment.setListener(this);
        insPtSquadFragment.setListener(this);
        insPtAngDistFragment.setListener(this);
        opzTrasfPtNotiFragment.setListener(this);
        // select last menu showed
        setActiveMenu(NativeLibGdk1io.GetIntValueFromIni("CADMenuID", "LastMenuShowed", 0));
        // Register myself as interface for the cad engine
        cadHandle = DlgCad_RegMySelf(this.hashCode());
        // set the cad handle for all the things that use it
        cadFragment.surface.setOBAccessor(cadHandle);
        Intent intent = getIntent();
        // getExtras() must not be null here, since the activity is always expected to be started
        // with extras. CreateCadActivity defaults to true and HelpMessageID defaults to 0, which
        // selects the default help text further down.
        enabled = intent.getExtras().getBoolean("CreateCadActivity", true);
        int messageID = intent.getExtras().getInt("HelpMessageID", 0);
        // When the activity starts disabled, the input boxes are neither measured nor collapsed,
        // and saved state is ignored.
        if (enabled) {
            // store the without-input-data cad fragment height (the
            // command line one)
            fragmentHeight = insCoordsFragment.getView().getLayoutParams().height;
            // check the savedInstanceState status
            if (savedInstanceState == null) {
                // no data has been restored
                // all the fragments must be hidden
                setPntFragmentVisible(false);
                setDoubleFragmentVisible(false);
                setPtNomeFragmentVisible(false);
                setPtSquadFragmentVisible(false);
                setPtAngDistFragmentVisible(false);
                setOpzTrasfPtNotiFragmentVisible(false);
                textVisible = false;
            } else {
                // restore the situation before destroying
                boolean bPntVisible = savedInstanceState.getBoolean(BUNDLE_FRAGMENT_PNT_VISIBLE_TAG);
                // because I'm restoring and not changing
                // I can't call the implementator of the set
                // but I have to change here the state
                pntFragmentVisible = !bPntVisible;
                // The flag was inverted on the line above, so the setter's early-return check
                // passes and the view really changes. For example, a saved true sets the flag to
                // false, and setPntFragmentVisible(true) then restores fragmentHeight and VISIBLE.
                setPntFragmentVisible(bPntVisible);
                bPntVisible = savedInstanceState.getBoolean(BUNDLE_FRAGMENT_DOUBLE_VISIBLE_TAG);
                // The boxes are restored in a fixed order. Showing any later box calls
                // setPntFragmentVisible(false), so a restored double, name, square, angle-distance
                // or transform box always leaves the point box hidden.
                doubleFragmentVisible = !bPntVisible;
                setDoubleFragmentVisible(bPntVisible);
                bPntVisible = savedInstanceState.getBoolean(BUNDLE_FRAGMENT_PT_NOME_VISIBLE_TAG);
                ptNomeFragmentVisible = !bPntVisible;
                setPtNomeFragmentVisible(bPntVisible);
                bPntVisible = savedInstanceState.getBoolean(BUNDLE_FRAGMENT_PT_SQUAD_VISIBLE_TAG);
                ptSquadFragmentVisible = !bPntVisible;
                setPtSquadFragmentVisible(bPntVisible);
                bPntVisible = savedInstanceState.getBoolean(BUNDLE_FRAGMENT_PT_ANG_DIST_VISIBLE_TAG);
                ptAngDistFragmentVisible = !bPntVisible;
                setPtAngDistFragmentVisible(bPntVisible);
                bPntVisible = savedInstanceState.getBoolean(BUNDLE_FRAGMENT_OPZ_TRASF_PT_NOTI_VISIBLE_TAG);
                opzTrasfPtNotiFragmentVisible = !bPntVisible;
                setOpzTrasfPtNotiFragmentVisible(bPntVisible);
                // Restored with no view change; it only stops onDlgInsText from opening a second
                // text dialog.
                textVisible = savedInstanceState.getBoolean(BUNDLE_TEXT_VISIBLE_TAG);
            }
        }
        // The permanent snap settings are read from the ini file on every creation. Case 1002
        // writes the same keys back after the snap options dialog closes with OK.
        boolean bSnapOn = NativeLibGdk1io.GetBoolValueFromIni("CADSnap", "Permanent_SnapOn", false);
        NativeLibGcd6cden.GcadEng_SetPermanentSnapperOn(cadFragment.surface.engineHandle, bSnapOn);
        int mask = NativeLibGdk1io.GetIntValueFromIni("CADSnap", "Permanent_SnapMask", 0);
        NativeLibGcd6cden.GcadEng_SetPermanentSnapperMask(cadFragment.surface.engineHandle, mask);
        // A zero HelpMessageID selects the default prompt; any other value is taken as a string
        // resource id.
        setHelpText(getString(messageID == 0 ?
                R.string.OpDefault_msg : messageID));
	}

    //--------------------------------------------------------------------------------------------------------
    // Metodo chiamato quando l'attvita' torna in primo piano
    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // cadHandle is 0 after onExit, so a resume after exiting does not re-attach the surface.
        if (cadHandle != 0) {
            // setOBAccessor reports whether it changed the binding. Only in that case is the
            // prompt reset to the default help text.
            if (cadFragment.surface.setOBAccessor(cadHandle)) {
                setHelpText(getString(R.string.OpDefault_msg));
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo chiamato quando l'attvita' riceve un nuovo intento (es. senza usare lo stack)
    //--------------------------------------------------------------------------------------------------------
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Bundle.getBoolean without a default returns false when the key is absent. A new intent
        // without CreateCadActivity therefore closes the activity, unlike onCreate, which defaults
        // to true.
        enabled = intent.getExtras().getBoolean("CreateCadActivity");
        if (!enabled)
            finish();
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo chiamato in uscita per liberare la classe
    //--------------------------------------------------------------------------------------------------------
	@Override
	protected void onExit() {
		// unregister cad from the hosting
		if (cadHandle != 0) {
			// Unregisters from the engine, then detaches the surface with handle 0, so nothing on
			// the surface refers to the released handle.
			DlgCad_UnregMySelf(cadHandle);
            cadFragment.surface.setOBAccessor(0);
        }
        // Cleared even when it was already 0, so onResume and any repeated exit skip the engine
        // calls.
        cadHandle = 0;
        super.onExit();
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo chiamato quando si effettua il salvataggio
    //--------------------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the six box flags and textVisible under the tags above. onCreate reads them back
        // only when the activity is enabled.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(BUNDLE_FRAGMENT_PNT_VISIBLE_TAG, pntFragmentVisible);
        savedInstanceState.putBoolean(BUNDLE_FRAGMENT_DOUBLE_VISIBLE_TAG, doubleFragmentVisible);
        savedInstanceState.putBoolean(BUNDLE_FRAGMENT_PT_NOME_VISIBLE_TAG, ptNomeFragmentVisible);
        savedInstanceState.putBoolean(BUNDLE_FRAGMENT_PT_SQUAD_VISIBLE_TAG, ptSquadFragmentVisible);
        savedInstanceState.putBoolean(BUNDLE_FRAGMENT_PT_ANG_DIST_VISIBLE_TAG, ptAngDistFragmentVisible);
        savedInstanceState.putBoolean(BUNDLE_FRAGMENT_OPZ_TRASF_PT_NOTI_VISIBLE_TAG, opzTrasfPtNotiFragmentVisible);
        savedInstanceState.putBoolean(BUNDLE_TEXT_VISIBLE_TAG, textVisible);
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo chiamato all'evento di ritorno indietro, ridefinito per chiudere l'activity di disegno
    //--------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like command 6: it stores the last menu group and finishes with result 702.
        // The setResult here is repeated inside saveMenuAndClose.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(702);
            saveMenuAndClose();
            // super.onKeyDown is not called for the back key, so the base class does no back
            // handling of its own.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo chiamato prima di visualizzare il menu delle opzioni
    //--------------------------------------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The commands fragment fills the options menu each time before it is shown, so item ids
        // are the same command ids that dispatchCommand handles.
        menuBarCommandsFragment.setupMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo chiamato per elaborare il menu delle opzioni visualizzato ad ogni selezione
    //--------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A selected options item is treated as a command id, and the base handler still runs
        // afterwards.
        int itemID = item.getItemId();
        dispatchCommand(itemID);
        return super.onOptionsItemSelected(item);
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo che setta i nuovi valori per il menu attivo
    //--------------------------------------------------------------------------------------------------------
    public void setActiveMenu(int menuId) {
        // Two ids are actions rather than groups: 2097152 confirms the running surface command,
        // and 4194304 stops it and clears the selection. Neither changes lastMenuId.
        if (menuId == 2097152)
            cadFragment.surface.confirmCommand();
        else if (menuId == 4194304) {
            // stop the current command and deselect everything
            cadFragment.surface
                    .stopCommand();
            // deselectAll runs once more here when the surface is back in its default operation;
            // the next line always runs it as well.
            if (cadFragment.surface.isCurOpDefault())
                cadFragment.surface.deselectAll();
            cadFragment.surface.deselectAll();
        } else {
            // Any other id is treated as a command group. It becomes lastMenuId, which
            // saveMenuAndClose saves under CADMenuID/LastMenuShowed and onCreate reads back with 0
            // as the default.
            menuBarCommandsFragment.selectCommandGroup(menuId);
            // disable the relative menubar button
            menuBarCommandsFragment.updateToolbarState(menuId);
            lastMenuId = menuId;
        }
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo che salva l'ultimo menu visualizzato e chiude il disegno
    //--------------------------------------------------------------------------------------------------------
	public void saveMenuAndClose() {
		// store the last menu
		NativeLibGdk1io.WriteIntValueInIni("CADMenuID", "LastMenuShowed", lastMenuId);
		// Result code 702 is the same one the back key returns. saveMenuAndClose is the only exit
		// path that also writes LastMenuShowed.
		setResult(702);
		finish();
	}

    //--------------------------------------------------------------------------------------------------------
    // Metodo che apre la finestra di scaricamento delle mappe
    //--------------------------------------------------------------------------------------------------------
	public void openMapsDownload() {
        // Opens the map download dialog. Case 1007 zooms to the drawing extents when it returns
        // OK.
        Intent scaricaMappe = new Intent(this, JDlgDownloadGoogleMaps.class);
        startActivityForResult(scaricaMappe, 1007);
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo che effettua la chiamata dei comandi del menu principale
    //--------------------------------------------------------------------------------------------------------
    public void dispatchCommand(int itemID) {
        // check if the point ins dialog is visible and discard it
        // only for the commands outside the view range
        if (pntFragmentVisible && (itemID < 131073 || itemID > 131084)) {
            // The pending point request is cancelled with false and zero coordinates, using the
            // request flavour stored in insertPntActive. Ids 131073 to 131084 are the zoom, pan
            // and undo-view commands, so the point box stays open while the user navigates.
            cadFragment.surface.insertPointResult(
                    insertPntActive, false, 0, 0, 0);
            setPntFragmentVisible(false);
        }
        // check if the double ins box is visible and hide it
        // if needed
        if (doubleFragmentVisible) {
            // The other five boxes are cancelled for every command, view commands included. Each
            // cancel sends false, zero values and an empty string where needed, and then collapses
            // the box.
            cadFragment.surface.insertDoubleResult(false, 0);
            setDoubleFragmentVisible(false);
        }
        // check if the ptNome ins box is visible and hide it
        // if needed
        if (ptNomeFragmentVisible) {
            cadFragment.surface.insertPtNomeResult(false, 0, 0, 0,
                    new String(""));
            setPtNomeFragmentVisible(false);
        }
        // check if the ptSquad ins box is visible and hide it
        // if needed
        if (ptSquadFragmentVisible) {
            cadFragment.surface.insertPtSquadResult(false, 0, 0, 0, new String(""));
            setPtSquadFragmentVisible(false);
        }
        // check if the ptAngDis ins box is visible and hide it
        // if needed
        if (ptAngDistFragmentVisible) {
            cadFragment.surface.insertPtAngDistResult(false, 0, 0, 0,
                    new String(""));
            setPtAngDistFragmentVisible(false);
        }
        // check if the opzTrasfPtNoto ins box is visible and hide it
        // if needed
        if (opzTrasfPtNotiFragmentVisible) {
            cadFragment.surface.onOpzTrasfPtNotiResult(false, 0);
            setOpzTrasfPtNotiFragmentVisible(false);
        }
        // do the task
        switch (itemID) {
            // Comandi Interni----------------------------------------
            case 1:
                // salva file fce
                saveDrawingFile();
                break;
            case 2:
                // Salva file fce con altro nome
                chooseSaveAsName();
                break;
            case 3:
                // Results 700 and 701 end the activity without storing the last menu group; only
                // command 6 and the back key go through saveMenuAndClose.
                setResult(700);
                finish();
                break;
            case 4:
                setResult(701);
                finish();
                break;
            case 5:
                // openMapsDownload opens the map download dialog (request
                // 1007).
                openMapsDownload();
                break;
            case 6:
                saveMenuAndClose();
                break;
            // Editing Menu
            case 65537:
                // The editing ids 65537 to 65551 map one-to-one onto surface operations. Only
                // editPoint needs the registration handle, and it passes false here where the
                // entity popup passes true.
                cadFragment.surface.undo();
                break;
            case 65538:
                cadFragment.surface.redo();
                break;
            case 65539:
                    cadFragment.surface.offsetEntities();
                break;
            case 65540:
                    cadFragment.surface.cutEntities();
                break;
            case 65541:
                    cadFragment.surface.moveEntities();
                break;
            case 65542:
                    cadFragment.surface.copyEntities();
                break;
            case 65543:
                    cadFragment.surface.scaleEntities();
                break;
            case 65544:
                    cadFragment.surface.rotateEntities();
                break;
            case 65545:
                cadFragment.surface.openProperty();
                break;
            case 65546:
                cadFragment.surface.cancelCommand();
                break;
            case 65547:
                    cadFragment.surface.extendEntities();
                break;
            case 65548:
                    cadFragment.surface.trimTop();
                break;
            case 65549:
                    cadFragment.surface.specialCommand();
                break;
            case 65550:
                    cadFragment.surface.explodeEntities();
                break;
            case 65551:
                    cadFragment.surface.editPoint(cadHandle, false);
                break;
            // View Menu
            case 131073:
                // The view ids 131073 to 131093 call the surface directly. The first twelve of
                // them are the ids that leave an open point box in place.
                cadFragment.surface.zoomRealTime();
                break;
            case 131074:
                cadFragment.surface.disablePanRealTime();
                break;
            case 131075:
                cadFragment.surface.undoView();
                break;
            case 131076:
                cadFragment.surface.zoomWindow();
                break;
            case 131077:
                cadFragment.surface.zoomIn();
                break;
            case 131078:
                cadFragment.surface.zoomOut();
                break;
            case 131079:
                cadFragment.surface.zoomExtents();
                break;
            case 131080:
                cadFragment.surface.panWindow();
                break;
            case 131081:
                cadFragment.surface.panLeft();
                break;
            case 131082:
                cadFragment.surface.panRight();
                break;
            case 131083:
                cadFragment.surface.panUp();
                break;
            case 131084:
                cadFragment.surface.panDown();
                break;
            case 131085:
                cadFragment.surface.orbit();
                break;
            case 131086:
                cadFragment.surface.viewTop();
                break;
            case 131087:
                cadFragment.surface.viewBottom();
                break;
            case 131088:
                cadFragment.surface.viewLeft();
                break;
            case 131089:
                cadFragment.surface.viewRight();
                break;
            case 131090:
                cadFragment.surface.viewFront();
                break;
            case 131091:
                cadFragment.surface.viewRear();
                break;
            case 131092:
                cadFragment.surface.shadeWireframe();
                break;
            case 131093:
                cadFragment.surface.shadeFlat();
                break;
            // Argomento Punti
            case 262145:
                // Point creation. Every id except plain drawPoint passes cadHandle, so the surface
                // can call back into this activity through the registered handle.
                cadFragment.surface.drawPoint();
                break;

            case 262146:
                    cadFragment.surface.createPointSquad(cadHandle);
                break;

            case 262147:
                    cadFragment.surface.createPointLinArc(cadHandle);
                break;

            case 262148:
                    cadFragment.surface.createPointGraph(cadHandle);
                break;
            // Argomento Entita' base
            case 262149:
                // Basic entity drawing commands take no handle; they are started on the surface
                // and driven by its touch input.
                cadFragment.surface.drawPolygon();
                break;
            case 262150:
                cadFragment.surface.drawCircle();
                break;
            case 262151:
                cadFragment.surface.drawCircle3Pt();
                break;
            case 262152:
                cadFragment.surface.drawCircleTangents();
                break;
            case 262153:
                cadFragment.surface.drawLine();
                break;
            case 262154:
                cadFragment.surface.drawLineParallel();
                break;
            case 262155:
                cadFragment.surface.drawArcCenterRadius();
                break;
            case 262156:
                cadFragment.surface.drawArc3Pt();
                break;
            case 262157:
                cadFragment.surface.drawParallel();
                break;
            // Argomento GeoTopografiche
            case 262158:
                    // Angle-distance points and area splitting pass cadHandle. Their input later
                    // comes back through onDlgPtAngDist and onDlgFrazArea.
                    cadFragment.surface.createPointAngDist(cadHandle);
                break;
            case 262159:
                    cadFragment.surface.lineFrazArea(cadHandle);
                break;
            // Argomento Elementi di testo
            case 262160:
                // Text placement starts on the surface. The text dialog opens later through
                // onDlgInsText, and its result is handled in case 1014.
                cadFragment.surface.drawText();
                break;
            case 262161:
                    cadFragment.surface.rig45(cadHandle);
                break;
            case 262162:
                    cadFragment.surface.rig7(cadHandle);
                break;
            // Snap
            case 524289:
                // The snap ids 524289 to 524304 set the current snap mode on the surface. The two
                // options dialogs receive the engine handle directly.
                cadFragment.surface.setSnapFree();
                break;
            case 524290:
                cadFragment.surface.setSnapPoint();
                break;
            case 524291:
                cadFragment.surface.setSnapMid();
                break;
            case 524292:
                cadFragment.surface.setSnapEnd();
                break;
            case 524293:
                cadFragment.surface.setSnapPerpend();
                break;
            case 524294:
                cadFragment.surface.setSnapInters();
                break;
            case 524295:
                cadFragment.surface.setSnapCenter();
                break;
            case 524296:
                cadFragment.surface.setSnapQuadrant();
                break;
            case 524297:
                cadFragment.surface.setSnapTangent();
                break;
            case 524298:
                cadFragment.surface.setSnapInsert();
                break;
            case 524299:
                cadFragment.surface.setSnapNearest();
                break;
            case 524300:
                cadFragment.surface.setSnapInsCoord();
                break;
            case 524301: {
                // The snap options dialog changes the engine through the handle it receives. Case
                // 1002 then saves the permanent snap state only when it returns OK.
                Intent osIntt = new Intent(this, JDlgOSnap.class);
                osIntt.putExtra("GcadEng", cadFragment.surface.engineHandle);
                startActivityForResult(osIntt, 1002);
                break;
            }
            case 524302:
                cadFragment.surface.setSnapOrtho();
                break;
            case 524303: {
                // Started without a request code, so no result handling follows the grid dialog.
                Intent grglgInts = new Intent(this, JDlgSnapGrid.class);
                grglgInts.putExtra("GcadEng", cadFragment.surface.engineHandle);
                startActivity(grglgInts);
                break;
            }
            case 524304:
                cadFragment.surface.closePolyline();
                break;
            // impostazioni
            case 1048577: {
                // The colour and cursor settings dialogs are started without a request code, so
                // onActivityResult is not involved.
                Intent opzIntt = new Intent(this, JDlgCADColors.class);
                startActivity(opzIntt);
                break;
            }
            case 1048578: {
                Intent optIntt = new Intent(this, JDlgCursor.class);
                startActivity(optIntt);
                break;
            }
            case 1048580: {
                Intent optIntt = new Intent(this, JDlgDrawings.class);
                // The native control object is created just before the launch and stored in a
                // field, because case 1017 deletes it when the dialog returns.
                drawingCtrlDialog = NativeLibGcd6cden.GcadEng_CreateDrawingCtrlDialog(
                        cadFragment.surface.engineHandle);
                optIntt.putExtra("iDrawingCtrlDlg", drawingCtrlDialog);
                startActivityForResult(optIntt, 1017);
                break;
            }
            case 1048581: {
                Intent optIntt = new Intent(this, JDlgLayers.class);
                // Creates the layer control that case 1004 deletes.
                layerCtrlDialog = NativeLibGcd6cden.GcadEng_CreateLLCtrlDialog(
                        cadFragment.surface.engineHandle);
                optIntt.putExtra("iLLCtrlDlg", layerCtrlDialog);
                startActivityForResult(optIntt, 1004);
                break;
            }
            case 1048582: {
                Intent optIntt = new Intent(this, JDlgLtypes.class);
                // The line types dialog also gets a fresh layer control, stored in the same
                // layerCtrlDialog field, together with a line type loader. Case 1005 deletes both.
                layerCtrlDialog = NativeLibGcd6cden.GcadEng_CreateLLCtrlDialog(
                        cadFragment.surface.engineHandle);
                ltypeLoader = NativeLibGcd6cden.GcadEng_CreateLtypeLoader(
                        cadFragment.surface.engineHandle);
                optIntt.putExtra("iLLCtrlDlg", layerCtrlDialog);
                optIntt.putExtra("iLtypeLoader", ltypeLoader);
                startActivityForResult(optIntt, 1005);
                break;
            }
            case 1048583: {
                Intent optIntt = new Intent(this, JDlgOptText.class);
                // Style control for the text options dialog, deleted in case 1016.
                styleCtrlDialog = NativeLibGcd6cden.GcadEng_CreateStyleCtrlDialog(
                        cadFragment.surface.engineHandle);
                optIntt.putExtra("iCtrlDlg", styleCtrlDialog);
                startActivityForResult(optIntt, 1016);
                break;
            }
            case 1048584: {
                // The current colour is sent as a short. Case 1011 reads iColorOut back, defaults
                // to 1, and applies it only on OK.
                short ent_col = cadFragment.surface.getCurrentColor();
                Intent optIntt = new Intent(this, JDlgChooseColor.class);
                optIntt.putExtra("iColorIn", ent_col);
                optIntt.putExtra("bColorEnable", true);
                startActivityForResult(optIntt, 1011);
                break;
            }
            case 1048585:
            case 1048599: {
                // 1048585 edits the display options and 1048599 edits the codes library. Both use
                // the same dialog and the same request code, 1003.
                long libCmp = NativeLibGmw8flce.GetLibCmp();
                long libGps = NativeLibGmw8flce.GetLibGps();
                long libPnt = NativeLibGmw8flce.GetLibPnt();
                long cCts = NativeLibGmw8flce.GetCCts();
                long disPtNome =
                        NativeLibGmw8flce.GetDisPtNome();
                long docSymMgr = NativeLibGmw8flce.GetDocSymMgr();
                // edit the codes library instead of the display options
                boolean bEdit = itemID == 1048599;
                // The fields are cleared first, so lists from an earlier dialog do not leak into
                // this launch or into case 1003.
                egnLibCodes = 0;
                egnListNew = null;
                egnListOrig = null;
                if (!bEdit) {
                    // create the place holder
                    egnListOrig = new long[7];
                    egnListOrig[0] = NativeLibGmw3dtlc.LibCmp_GetOpzEtpDispl(
                            libCmp);
                    egnListOrig[1] = NativeLibGmw3dtgp.LibGps_GetOpzListDisGps(
                            libGps);
                    egnListOrig[2] = NativeLibGmw3dtpn.LibPnt_GetOpzListDisEgn(
                            libPnt);
                    egnListOrig[3] = NativeLibGmw3dtct.Cts_GetOpzListDisEgn(
                            cCts);
                    egnListOrig[4] = NativeLibGmw3dtct.Cts_GetOpzListDisEmp(
                            cCts);
                    egnListOrig[5] = NativeLibGmw3dtct.Cts_GetOpzListDisPag(
                            cCts);
                    egnListOrig[6] = NativeLibGmw3dsgn.LibDsgn_GetOpzListDisEgn(
                            disPtNome);
                } else {
                    // A one-slot array is created only when the codes library has at least one
                    // code. Otherwise null is passed to the clone call, and the dialog then
                    // receives null lists.
                    long complexCodes = NativeLibGmw8flce.GetLibCodes();
                    if (NativeLibGmw2dtgn.LibCodes_GetNumCodes(
                            complexCodes) > 0)
                        egnListOrig = new long[1];
                    egnLibCodes = NativeLibGmw2dtgn.LibCodes_CloneCodes(
                            complexCodes, egnListOrig);
                }
                Intent egnIntt = new Intent(this, JDlgEgnDis.class);
                egnIntt.putExtra("EgnListOrig", egnListOrig);
                if (egnListOrig != null) {
                    // With seven original lists, the display mode builds seven native clones, so
                    // the dialog edits copies. The codes mode copies the single handle unchanged.
                    egnListNew = new long[egnListOrig.length];
                    for (int ik = 0; ik < egnListOrig.length; ik++)
                        egnListNew[ik] = bEdit ? egnListOrig[ik] :
                                NativeLibGmw2dtgn.Egn_CloneOpzListDisEgn(
                                        egnListOrig[ik]);
                }
                egnIntt.putExtra("EgnListNew", egnListNew);
                egnIntt.putExtra("EgnSymbMgr", docSymMgr);
                egnIntt.putExtra("EgnLibCodes", egnLibCodes);
                // Any running surface command is stopped, and the selection cleared, before the
                // dialog takes over.
                cadFragment.surface.stopCommand();
                cadFragment.surface.deselectAll();
                startActivityForResult(egnIntt, 1003);
                break;
            }
            // Comandi Visualizzazione dati
            case 1048588:
                // The show-data commands pass cadHandle. The surface answers through the
                // onDlgMostra... callbacks, which all return through request 1009.
                cadFragment.surface.showCoord(cadHandle);
                break;
            case 1048589:
                cadFragment.surface.showDistance(cadHandle);
                break;
            case 1048590:
                // Entity 0 asks the distance calculation to start with no preselected entity. The
                // popup passes the touched entity instead.
                cadFragment.surface.launchCalcDistance(this, 0);
                break;
            case 1048591:
                cadFragment.surface.calcArea(cadHandle);
                break;
            case 1048592: {
                cadFragment.surface.transformTopogPoint(cadHandle);
                break;
            }
            case 1048593: {
                cadFragment.surface.transformOriginPoint(cadHandle);
                break;
            }
            case 1048594: {
                cadFragment.surface.transformGpsPoint(cadHandle);
                break;
            }
            case 1048595: {
                cadFragment.surface.transformNotePoint(cadHandle);
                break;
            }
            case 1048596: {
                Intent optIntt = new Intent(this, JDlgImages.class);
                // The image control is created before the launch and deleted in case 1006.
                // bAllowChange stops image changes while the Cts framing is calibrated.
                imageCtrlDialog = NativeLibGcd6cden.GcadEng_CreateImageCtrlDialog(
                        cadFragment.surface.engineHandle, true);
                optIntt.putExtra("iImagesCtrlDlg", imageCtrlDialog);
                // do not allow the image changing if the Cts framing is calibrated
                optIntt.putExtra("bAllowChange", !isCtsCalibrated());
                startActivityForResult(optIntt, 1006);
                break;
            }
            default:
                break;
	}
	// The toolbar is refreshed for lastMenuId after every command, including unknown ids, so the
	// enabled and checked states follow the new surface state.
	menuBarCommandsFragment.updateToolbarState(lastMenuId);
	}

    //--------------------------------------------------------------------------------------------------------
    // Metodo che verifica se l'inquadramento del Cts e' calibrato
    //--------------------------------------------------------------------------------------------------------
    protected boolean isCtsCalibrated() {
        // With no Cts object loaded, the framing counts as not calibrated, so image changes stay
        // allowed.
        long cCts = NativeLibGmw8flce.GetCCts();
        if (cCts != 0)
            return NativeLibGmw3dtct.Cts_IsCtsInquadramentoCalibrato(cCts);
        else
            return false;
    }

    //--------------------------------------------------------------------------------------------------------
    // Metodo richiamato per aggiornare tutti i menus
    //--------------------------------------------------------------------------------------------------------
	@Override
	public void updateMenu() {
		// Redraws the toolbar of the last chosen group; no group change happens here.
		menuBarCommandsFragment.updateToolbarState(lastMenuId);
		
	}

	/**
	 * A pinch has saved the current view, so the previous-view command may have become possible.
	 */
	@Override
	public void onGestureStart() {
		updateMenu();
	}

    //--------------------------------------------------------------------------------------------------------
    // Metodi utilizzati dalle menubar per abilitare gli items
    //--------------------------------------------------------------------------------------------------------
    public boolean canUndo() {
        // These queries read live state from the surface each time, with nothing cached. Their
        // answers only reach the toolbar when updateToolbarState runs, which happens after each
        // command or updateMenu.
        return cadFragment.surface.canUndo();
    }

	public boolean canRedo() {
		return cadFragment.surface.canRedo();
	}

	public boolean isViewPrevPossible() {
		return cadFragment.surface.isViewPrevPossible();
	}

	public boolean isSnapFreePossible() {
		return cadFragment.surface.isSnapFreePossible();
	}

	public boolean isSnapToPointPossible() {
		return cadFragment.surface.isSnapToPointPossible();
	}

	public boolean isSnapMidPointPossible() {
		return cadFragment.surface.isSnapMidPointPossible();
	}

	public boolean isSnapEndPointPossible() {
		return cadFragment.surface.isSnapEndPointPossible();
	}

	public boolean isSnapPerpendPossible() {
		return cadFragment.surface.isSnapPerpendPossible();
	}

	public boolean isSnapIntersPossible() {
		return cadFragment.surface.isSnapIntersPossible();
	}

	public boolean isSnapCenterPossible() {
		return cadFragment.surface.isSnapCenterPossible();
	}

	public boolean isSnapQuadrantPossible() {
		return cadFragment.surface.isSnapQuadrantPossible();
	}

	public boolean isSnapTangentPossible() {
		return cadFragment.surface.isSnapTangentPossible();
	}

	public boolean isSnapInsertPossible() {
		return cadFragment.surface.isSnapInsertPossible();
	}

	public boolean isSnapNearestPossible() {
		return cadFragment.surface.isSnapNearestPossible();
	}

	public boolean isSnapInsCoordPossible() {
		return cadFragment.surface.isSnapInsCoordPossible();
	}

	public boolean isSnapFreeCurrent() {
		return cadFragment.surface.isSnapFreeCurrent();
	}

	public boolean isSnapToPointCurrent() {
		return cadFragment.surface.isSnapToPointCurrent();
	}

	public boolean isSnapMidPointCurrent() {
		return cadFragment.surface.isSnapMidPointCurrent();
	}

	public boolean isSnapEndPointCurrent() {
		return cadFragment.surface.isSnapEndPointCurrent();
	}

	public boolean isSnapNearestCurrent() {
		return cadFragment.surface.isSnapNearestCurrent();
	}

	public boolean isCurOpPanRealTime() {
		return cadFragment.surface.isCurOpPanRealTime();
	}

	public boolean isSnapPerpendCurrent() {
		return cadFragment.surface.isSnapPerpendCurrent();
	}

	public boolean isSnapIntersCurrent() {
		return cadFragment.surface.isSnapIntersCurrent();
	}

	public boolean isSnapCenterCurrent() {
		return cadFragment.surface.isSnapCenterCurrent();
	}

	public boolean isSnapQuadrantCurrent() {
		return cadFragment.surface.isSnapQuadrantCurrent();
	}

	public boolean isSnapTangentCurrent() {
		return cadFragment.surface.isSnapTangentCurrent();
	}

	public boolean isSnapInsertCurrent() {
		return cadFragment.surface.isSnapInsertCurrent();
	}

	public boolean isSnapInsCoordCurrent() {
		return cadFragment.surface.isSnapInsCoordCurrent();
	}

    //--------------------------------------------------------------------------------------------------------
	// Metodo per settare il tab corretto nel Menu
    //--------------------------------------------------------------------------------------------------------
	public void selectMenuBarItem(int page_id) {
		// Moves the top menu bar to the given page; setMenuBarItem below only enables or disables
		// one.
		menuBarFragment.selectToolbar(page_id);
	}

    //--------------------------------------------------------------------------------------------------------
	// Metodo per attivare o disattivare un tab nel Menu
    //--------------------------------------------------------------------------------------------------------
	void setMenuBarItem(int pageid, boolean bActive) {
		menuBarFragment.setToolbarActive(pageid, bActive);
	}
	//--------------------------------------------------------------------------------------------------------
	// callback LEFT BUTTON DOWN
	//--------------------------------------------------------------------------------------------------------
	@Override
	public void onLeftButtonDown(long cadViewHandle, float x, float y) {
		// Touch coordinates go unchanged to the native window handler of the given view. A left
		// press also clears the middle-button flag that onMiddleButtonDown sets.
		NativeLibGdk0lang.OnWndLButtonDown(cadViewHandle, x, y);
		bMiddleButtonDown = false;
	}

    //-----------------------------------------------------------------------------
    // Genera il popup per i comandi
    //-----------------------------------------------------------------------------
    private void showCommandPopup(final Activity parent,
                                  float x, float y, final int[] values, final int entHandle) {

        // select the passed entity
        cadFragment.surface.deselectAll();
        // The touched entity becomes the only selection while the popup is open; the touch lock
        // follows on the next line.
        cadFragment.surface.selectEntity(entHandle);
        // select the popup to show
        final ListPopupDialog popupDialog =
                new ListPopupDialog(parent, x, y, values);
        // lock the CAD activity
        cadFragment.setTouchLocked(true);
        // add the listener for the selection of values
        commandActive = true;
        // The touch lock set above is released at the end of the listener for every outcome,
        // cancel included. commandActive is true while no command has been chosen from this popup.
        popupDialog.addSelectionListener(new ListPopupDialog.SelectionListener() {
            @Override
            public void onSelected(int selected) {
                // -1 means the popup was dismissed. The entity is released only if commandActive
                // is still true, that is, if nothing else started in the meantime.
                if (selected == -1) {
                    // cancel selected
                    // deselect and unselect the entity
                    if (commandActive) {
                        // die only if nothing in the meanwhile
                        // has been performed
                        cadFragment.surface.deselectAll();
                        cadFragment.surface.unselectEntity(entHandle);
                    }
                } else {
                    // Message table used only by the default branch, indexed by the selection
                    // value.
                    final int textMessage[] = {
                            R.string.CommandCopy_Str,
                            R.string.CommandDelete_Str,
                            R.string.CommandMove_Str,
                            R.string.CommandRotate_Str,
                            R.string.CommandScale_Str,
                            R.string.CommandPicchPnt_Str,
                            R.string.CommandPiccLine_Str,
                            R.string.CommandPiccPolyLine_Str,
                            R.string.CommandPiccArc_Str
                    };
                    // Cleared before the command starts, so a late cancel of this popup does not
                    // undo the selection the command relies on.
                    commandActive = false;
                    switch (selected) {
                        // Cases 0 to 6 select the entity again before starting the operation. For
                        // example, selection 3 selects it and starts rotateEntities.
                        case 0:
                            // copy selected
                            cadFragment.surface.selectEntity(entHandle);
                            cadFragment.surface.copyEntities();
                            break;
                        case 1:
                            // cut
                            cadFragment.surface.selectEntity(entHandle);
                            cadFragment.surface.cutEntities();
                            break;
                        case 2:
                            // move
                            cadFragment.surface.selectEntity(entHandle);
                            cadFragment.surface.moveEntities();
                            break;
                        case 3:
                            // rotate
                            cadFragment.surface.selectEntity(entHandle);
                            cadFragment.surface.rotateEntities();
                            break;
                        case 4:
                            // scale
                            cadFragment.surface.selectEntity(entHandle);
                            cadFragment.surface.scaleEntities();
                            break;
                        case 5:
                            // calculate distance
                            cadFragment.surface
                                    .selectEntity(entHandle);
                            cadFragment.surface.launchCalcDistance(parent, entHandle);
                            break;
                        case 6:
                            // offset
                            cadFragment.surface
                                    .selectEntity(entHandle);
                            cadFragment.surface.offsetEntities();
                            break;

                        // Cases 7 to 10 release the entity and start a pick flow from its
                        // geometry. The flow continues in onActivityResult under requests 1025 to
                        // 1031.
                        case 7:
                            // pick from the selected point
                            cadFragment.surface
                                    .unselectEntity(entHandle);
                            startPointPick(entHandle);
                            break;
                        case 8:
                            // pick from the selected line
                            cadFragment.surface
                                    .unselectEntity(entHandle);
                            startLinePick(entHandle);
                            break;
                        case 9:
                            // pick from the selected polyline
                            cadFragment.surface
                                    .unselectEntity(entHandle);
                            startPolylinePick(entHandle);
                            break;
                        case 10:
                            // pick from the selected arc
                            cadFragment.surface
                                    .unselectEntity(entHandle);
                            startArcPick(entHandle);
                            break;
                        // Case 11 edits the point data with true, whereas the editing menu calls
                        // editPoint with false.
                        case 11:
                            // Modifica Dati PT punto selezionato
                            cadFragment.surface
                                    .editPoint(cadHandle, true);
                            break;
                        // Any other selection restores commandActive, releases the entity and
                        // shows the message stored at that index as an error toast.
                        default:
                            // for any other command
                            // show a message
                            commandActive = true;
                            // unselect the entity
                            cadFragment.surface
                                    .unselectEntity(entHandle);
                            CustomToast
                                    .makeErrorToast(parent,
                                            textMessage[selected],
                                            Toast.LENGTH_LONG)
                                    .show();
                    }
                }
                // release the lock on CAD activity
                cadFragment.setTouchLocked(false);
            }
        });
        // show the popup
        popupDialog.showDialog();
    }

    //-----------------------------------------------------------------------------
    // Avvia il picchettamento dal punto selezionato
    //-----------------------------------------------------------------------------
    private void startPointPick(final long entHandle) {
        // View info is taken from the engine before the pick dialogs open. The line, polyline and
        // arc flows call SetViewInfo again in results 1030 and 1031.
        NativeLibGcd6cden.GcadEng_GetViewInfo(
                cadFragment.surface.engineHandle,
                cadFragment.surface.cadViewHandle);
        // The entity's points are read into a new point vector. If the engine cannot extract them,
        // the method returns before anything else is created.
        long pt3DVector = NativeLibGdk0lang.Point3DVector_Create();
        if (!NativeLibGcd6cden.GcadEng_AddPnt3DVectorFromEnt(
                cadFragment.surface.engineHandle, entHandle, pt3DVector))
            return;
        //
        pickedEgn = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNome(pickedEgn,
                NativeLibGdk0lang.Point3DVector_GetNameAt(
                        pt3DVector, 0));
        NativeLibGmw2dtgn.Egn_SetSecScri(pickedEgn,
                NativeLibGdk0lang.Point3DVector_GetCodeAt(
                        pt3DVector, 0));
        NativeLibGmw2dtgn.Egn_SetCoord(pickedEgn,
                NativeLibGdk0lang.Point3DVector_GetXCoordAt(pt3DVector, 0),
                NativeLibGdk0lang.Point3DVector_GetYCoordAt(pt3DVector, 0),
                NativeLibGdk0lang.Point3DVector_GetZCoordAt(pt3DVector, 0));
        // User mode 0 selects the GPS pick dialog and mode 1 the topographic one. For any other
        // mode the array is built but no dialog opens.
        boolean bPickGps = (BaseCommActivity.getUserMode() == 0);
        // The selection array holds just this one element, added in point-selection mode.
        ptSelezArray = NativeLibGmw4uclc.CPtSelezAr_Create();
        NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(ptSelezArray,
                pickedEgn, NativeLibGmw4uclc.PT_SELEZ_MODE);
        if (bPickGps) {
            // The GPS dialog gets the array under PtDaSelezAr, and result 1025 reads it back under
            // the same key to delete it.
            Intent egnModifyDlg = new Intent(this, JDlgGpsPickMain.class);
            // variable for passing the selected points
            egnModifyDlg.putExtra("PtDaSelezAr", ptSelezArray);
            // display the dialog
            startActivityForResult(egnModifyDlg, 1025);
        } else if (BaseCommActivity.getUserMode() == 1) {
            // The topographic flow needs an acquisition object and the current station. Result
            // 1026 deletes the acquisition object using the handle the dialog returns.
            long AcquisPt = NativeLibGmw5ucsa.AcquisPtEx_New();
            long libCmp = NativeLibGmw8flce.GetLibCmp();
            long targetSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
            // display the dialog
            Intent egnModifyDlg = new Intent(this, JDlgTopoPickMain.class);
            // Without a current station the dialog is not opened, and a toast says picking needs a
            // station.
            if (targetSta != 0) {
                // variable for passing the selected points
                egnModifyDlg.putExtra("pPtDaSelezAr", ptSelezArray);
                egnModifyDlg.putExtra("TargetSta", targetSta);
                egnModifyDlg.putExtra("PickAcquisPt", AcquisPt);
                startActivityForResult(egnModifyDlg, 1026);
            } else {
                CustomToast.makeErrorToast(this,
                        R.string.ToastMsgNoStazForPic, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void startLinePick(final long entHandle) {
        NativeLibGcd6cden.GcadEng_GetViewInfo(
                cadFragment.surface.engineHandle,
                cadFragment.surface.cadViewHandle);
        // The line pick builds a GPS or a topographic calc object according to the user mode. Both
        // kinds then go through the same options dialog and the same result branch.
        boolean bPickGps = (BaseCommActivity.getUserMode() == 0);
        long cadEng = NativeLibGmw8flce.GetCadEng();
        NativeLibGmw8flce.GetDisPtNome();

        // calc line Picks
        long CalcLineToPick;
        if (bPickGps)
            CalcLineToPick = NativeLibGmw5ucsa.CalcLinePiccGps_New();
        else
            CalcLineToPick = NativeLibGmw4uclc.CCalcLinePiccTop_Create();
        // Elements 0 and 1 of the calc object receive the line's two end points. The method
        // returns when the entity cannot be read as a line.
        long egn1 = NativeLibGmw4uclc.CCalcLinePiccTop_GetEgn(CalcLineToPick, 0);
        long egn2 = NativeLibGmw4uclc.CCalcLinePiccTop_GetEgn(CalcLineToPick, 1);
        if (!NativeLibGmw9obld.AddLineEgnFromEnt(cadEng, entHandle, egn1, egn2))
            return;

        // The end points become the line to pick. JDlgOpzLine edits the options, and the request
        // 1027 result runs the calculation.
        NativeLibGmw4uclc.CalcLinePiccBase_SetVertLineToPick(CalcLineToPick, egn1, egn2);
        Intent opzIntt = new Intent(this, JDlgOpzLine.class);
        opzIntt.putExtra("pCalcLineToPicc", CalcLineToPick);
        opzIntt.putExtra("iPickMode", NativeLibGmw4uclc.PICK_MODE_LINE);
        //
        startActivityForResult(opzIntt, 1027);
    }

    private void startPolylinePick(final long entHandle) {
        NativeLibGcd6cden.GcadEng_GetViewInfo(
                cadFragment.surface.engineHandle,
                cadFragment.surface.cadViewHandle);
        boolean bPickGps = (BaseCommActivity.getUserMode() == 0);
        long cadEng = NativeLibGmw8flce.GetCadEng();
        NativeLibGmw8flce.GetDisPtNome();

        // calc polyline Picks
        long CalcPolylineToPick;
        if (bPickGps)
            CalcPolylineToPick = NativeLibGmw5ucsa.CalcPolylinePiccGps_New();
        else
            CalcPolylineToPick = NativeLibGmw4uclc.CCalcPolylinePiccTop_Create();
        // A temporary polyline is copied out of the calc object, filled from the entity, copied
        // back, and then set as the vertices to pick.
        long polyBase = NativeLibGmw4uclc.TEgnPolyline_New();
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(polyBase, CalcPolylineToPick);
        // Returns early when the entity cannot be read as a polyline, before anything is copied
        // back into the calc object.
        if (!NativeLibGmw9obld.AddPolyLineEgnFromEnt(cadEng, entHandle, polyBase))
            return;
        NativeLibGmw4uclc.TEgnPolyline_CopyFromTEgnPolyline(polyBase, CalcPolylineToPick);
        //
        NativeLibGmw4uclc.CalcPolylinePiccBase_SetVertToPicc(CalcPolylineToPick, polyBase);
        Intent opzIntt = new Intent(this, JDlgOpzLine.class);
        opzIntt.putExtra("pCalcLineToPicc", CalcPolylineToPick);
        opzIntt.putExtra("iPickMode", NativeLibGmw4uclc.PICK_MODE_POLYLINE);
        //
        startActivityForResult(opzIntt, 1028);
    }

    private void startArcPick(final long entHandle) {
        NativeLibGcd6cden.GcadEng_GetViewInfo(
                cadFragment.surface.engineHandle,
                cadFragment.surface.cadViewHandle);
        boolean bPickGps = (BaseCommActivity.getUserMode() == 0);
        long cadEng = NativeLibGmw8flce.GetCadEng();
        NativeLibGmw8flce.GetDisPtNome();

        // calc arc Picks
        long CalcArcToPick;
        if (bPickGps)
            CalcArcToPick = NativeLibGmw5ucsa.CalcArcPiccGps_New();
        else
            CalcArcToPick = NativeLibGmw4uclc.CCalcArcPiccTop_Create();
        // The arc data, arc type and extrusion vector start as copies of the calc object's current
        // values, and are handed to the entity reader.
        long EgnArc = NativeLibGmw4uclc.TEgnArc_New();
        NativeLibGmw4uclc.TEgnArc_CopyToTEgnArc(EgnArc, CalcArcToPick);
        int iArcType = NativeLibGmw4uclc.CalcArcPicc_GetArcType(CalcArcToPick);
        long arcExtrusion = NativeLibGdk3geom.Vector3D_New();
        NativeLibGdk3geom.Vector3D_Copy(NativeLibGmw4uclc.CalcArcPicc_GetArcExtrusion(
                CalcArcToPick), arcExtrusion);
        // Only on a successful read are the arc, type and extrusion written back, the parameters
        // recalculated and the options dialog opened under 1029.
        if (NativeLibGmw9obld.AddArcEgnFromEnt(cadEng, entHandle, EgnArc, iArcType, arcExtrusion)) {
            NativeLibGmw4uclc.TEgnArc_CopyFromTEgnArc(EgnArc, CalcArcToPick);
            NativeLibGmw4uclc.CalcArcPicc_SetArcType(CalcArcToPick, iArcType);
            NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(CalcArcToPick, arcExtrusion);
            //
            NativeLibGmw4uclc.CalcArcPiccBase_SetVertArcToPicc(CalcArcToPick, EgnArc);
            NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(CalcArcToPick);
            Intent opzIntt = new Intent(this, JDlgOpzLine.class);
            opzIntt.putExtra("pCalcLineToPicc", CalcArcToPick);
            opzIntt.putExtra("iPickMode", NativeLibGmw4uclc.PICK_MODE_ARC);
            //
            startActivityForResult(opzIntt, 1029);
        }
        // Both temporaries are deleted on either path. startActivityForResult returns at once, so
        // this runs while the dialog is opening.
        NativeLibGmw4uclc.TEgnArc_Delete(EgnArc);
        NativeLibGdk3geom.Vector3D_Delete(arcExtrusion);
    }
    //--------------------------------------------------------------------------------------------------------
	// callback MIDDLE DOWN
    //--------------------------------------------------------------------------------------------------------

	@Override
	public void onMiddleButtonDown(long cadViewHandle, float x, float y) {
		// A middle press is forwarded like the left one and sets bMiddleButtonDown; a later left
		// press clears it.
		NativeLibGdk0lang.OnWndMButtonDown(cadViewHandle, x, y);
		bMiddleButtonDown = true;
		
	}

    //--------------------------------------------------------------------------------------------------------
	// callback LEFT BUTTON UP
    //--------------------------------------------------------------------------------------------------------

	@Override
	public void onLeftButtonUp(long cadViewHandle, float x, float y) {
		// Release and move events go straight to the native window handlers for the given view
		// handle.
		NativeLibGdk0lang.OnWndLButtonUp(cadViewHandle, x, y);
	}

    //--------------------------------------------------------------------------------------------------------
	// callback MOUSE MOVE
    //--------------------------------------------------------------------------------------------------------
	@Override
	public void onMouseMove(long cadViewHandle, float x, float y, boolean bLButtonDown) {
		NativeLibGdk0lang.OnWndMouseMove(cadViewHandle, x, y, bLButtonDown);
		
	}

    //--------------------------------------------------------------------------------------------------------
	// Callback generico per nascondere l'inserimento del punto
    //--------------------------------------------------------------------------------------------------------
	@Override
	public void onHideDlgInsertPnt() {
		// Posted to the UI thread because it changes layout parameters.
		runOnUiThread(new Runnable() {
			public void run() {
				// hide the fragment, the one used for point input
				setPntFragmentVisible(false);
			}
		});
	}

    //-----------------------------------------------------------------------------
    // Attiva la finestra di inserimento punto
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgInsertPnt(boolean bRealMeasurePoint) {
		// Stored for the later point answer, in onPoint, in case 1001 or in a cancel from
		// dispatchCommand, so that answer uses the same request flavour.
		insertPntActive = bRealMeasurePoint;
		// The point box opens only when no input box is showing, so an open double, name or
		// transform box is never replaced. This call is not posted to the UI thread.
		if (!pntFragmentVisible && !doubleFragmentVisible && !ptNomeFragmentVisible &&
                !ptSquadFragmentVisible && !ptAngDistFragmentVisible && !opzTrasfPtNotiFragmentVisible)
			setPntFragmentVisible(true);
	}

    //-----------------------------------------------------------------------------
    // Attiva la finestra di inserimento rotate
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgInsertRotate() {
        // The rotation dialog answers through case 1019, which falls back to rotation type 6 when
        // the extra is missing or the dialog is cancelled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent rotIntent = new Intent(JDlgMercurioCADView.this, JDlgRotate.class);
                startActivityForResult(rotIntent, 1019);
            }
        });
	}

    //-----------------------------------------------------------------------------
    // Genera il popup
    //-----------------------------------------------------------------------------
	@Override
	public void showPopupForCommands(float x, float y, final int[] values,	final int ptHandle) {
		// Adapts the engine callback to showCommandPopup, with this activity as the popup parent.
		showCommandPopup(this, x, y, values, ptHandle);
	}

    //-----------------------------------------------------------------------------
    // Attiva la finestra di inserimento double
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgInsertDouble(final String text, final double dValor,
			final boolean bSigned, final boolean bInteger) {
        // show the dialog view
        if (!doubleFragmentVisible)
            runOnUiThread(new Runnable() {
                // The flag was checked before posting, and within the runnable the box is shown
                // first and then configured with the prompt and start value.
                public void run() {
                    setDoubleFragmentVisible(true);
                    // setup the InsDouble dialog
                    setInsDouble(text, dValor, bSigned, bInteger);
                }
            });
	}

    //-----------------------------------------------------------------------------
    // Incolla un helptext
    //-----------------------------------------------------------------------------
	@Override
	public void setHelpText(final String newText) {
		// The command line is made visible and updated on the UI thread. When group 524288 is
		// showing, its structure state is refreshed, which is the same check case 1002 makes.
		runOnUiThread(new Runnable() {
			public void run() {
				commandText.setText(newText);
				commandText.setVisibility(View.VISIBLE);
				if (JCADMenuBarCommands.currentGroup == 524288)
					menuBarCommandsFragment.updateStructureState();
			}
		});

	}

    //-----------------------------------------------------------------------------
    // Attiva la finestra di Inserimento punto con nome
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgPtNome(final double dXCoord, final double dYCoord,
			final double dZCoord) {
        // The name box is shown and then filled with the engine's coordinates and an empty name.
        runOnUiThread(new Runnable() {
            public void run() {
                // show the dialog view
                setPtNomeFragmentVisible(true);
                // set the values
                setPtNome(dXCoord, dYCoord, dZCoord, new String(""));
            }
        });
	}

    //-----------------------------------------------------------------------------
    // Attiva la finestra di inserimento del testo
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgInsText(final double dTextOrX, final double dTextOrY, final double dTextOrZ) {
		// A text dialog is already open, so the call is ignored. The flag is set after the launch
		// and cleared in case 1014.
		if (textVisible)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The insertion point goes to the text dialog, and case 1014 reads back the
                // coordinates it returns.
                Intent textIntent = new Intent(JDlgMercurioCADView.this, JDlgText.class);
                textIntent.putExtra("dTextX", dTextOrX);
                textIntent.putExtra("dTextY", dTextOrY);
                textIntent.putExtra("dTextZ", dTextOrZ);
                startActivityForResult(textIntent, 1014);
                textVisible = true;
            }
        });
	}

    //-----------------------------------------------------------------------------
    // Attiva la finestra di visualizzazione proprietà entità
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgSetProperty(final int[] vEntsSelected) {
		// The selected entity ids go to the property dialog, and case 1015 sends the chosen
		// properties back to the surface.
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(JDlgMercurioCADView.this, JDlgCADProperty.class);
				intent.putExtra("vEntsSelected", vEntsSelected);
				startActivityForResult(intent, 1015);
			}
		});
	}

    //-----------------------------------------------------------------------------
    // Attiva la finestra di calcolo Area
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgCalcArea(final long pPointVector) {
		// Started without a request code, so the area dialog needs no result handling.
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(JDlgMercurioCADView.this, JDlgCalcArea.class);
				intent.putExtra("pPointVector", pPointVector);
				startActivity(intent);
			}
		});
		
	}
    //-----------------------------------------------------------------------------
    // SetPtSquad
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgPtSquad(final double dXCoord, final double dYCoord, final double dZCoord, final String string) {
        // The square box is shown, then filled with the two values, the height and the text from
        // the engine.
        runOnUiThread(new Runnable() {
            public void run() {
                // show the dialog view
                setPtSquadFragmentVisible(true);
                // set the values
                setPtSquad(dXCoord, dYCoord, dZCoord, string);
            }
        });
    }
    //-----------------------------------------------------------------------------
    // Finestra di dialogo dati punti su linee e archi
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgPtLinArc(final double dDsPtSuEgr, final boolean bDist2dOnLine, final boolean bPolySep, final boolean bPtAtBegin, final boolean bPtAtEnd,
                              final int iTpSiglaSuEgr, final int iNuProgTxt, final String sSiglaSuEgr) {
        // The dialog answers in case 1010. There the result code alone decides whether the
        // returned values or the defaults go to insertPtLinArcResult.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgPtLinArc.class);
                intent.putExtra("dDsPtSuEgr",dDsPtSuEgr);
                intent.putExtra("bDist2dOnLine", bDist2dOnLine);
                intent.putExtra("bPolySep", bPolySep);
                intent.putExtra("bPtAtBegin", bPtAtBegin);
                intent.putExtra("bPtAtEnd", bPtAtEnd);
                intent.putExtra("sSiglaSuEgr", sSiglaSuEgr);
                intent.putExtra("iNuProgTxt", iNuProgTxt);
                // The int type is sent as a boolean: 0 becomes true and any other value false.
                // Case 1010 reads it back as a boolean under the same key.
                intent.putExtra("iTpSiglaSuEgr",iTpSiglaSuEgr == 0 ? true : false);
                startActivityForResult(intent, 1010);
            }
        });
    }
    //-----------------------------------------------------------------------------
    // SetPtAngDist
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgPtAngDist(final double dXCoord, final double dYCoord, final double dZCoord, final String string) {
        // The angle-distance box is shown and filled in the same order as the square box.
        runOnUiThread(new Runnable() {
            public void run() {
                // show the dialog view
                setPtAngDistFragmentVisible(true);
                // set the values
                setPtAngDist(dXCoord, dYCoord, dZCoord, string);
            }
        });
    }
    //-----------------------------------------------------------------------------
    // Show Distance
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraDistanze(final double dFromCoordX, final double dFromCoordY, final double dFromCoordZ,
                                    final double dToCoordX, final double dToCoordY, final double dToCoordZ,
                                    final double dDistOriz, final double dAngle,
                                    final double dDisliv, final double dDistInc) {
        // All ten values are forwarded as extras. Case 1032 calls onShowDistanceResult whatever
        // result the dialog returns.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowDist.class);
                intent.putExtra("dFromCoordX",dFromCoordX);
                intent.putExtra("dFromCoordY",dFromCoordY);
                intent.putExtra("dFromCoordZ",dFromCoordZ);
                intent.putExtra("dToCoordX",dToCoordX);
                intent.putExtra("dToCoordY",dToCoordY);
                intent.putExtra("dToCoordZ",dToCoordZ);
                intent.putExtra("dDistOriz",dDistOriz);
                intent.putExtra("dAngle",dAngle);
                intent.putExtra("dDisliv",dDisliv);
                intent.putExtra("dDistInc",dDistInc);
                startActivityForResult(intent, 1032);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordStation
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraStaTopog(final String sStaName, final String sStaIdent,
                                    final double dStaCoordX, final double dStaCoordY, final double dStaCoordZ) {
        // The coordinate display dialogs all use request 1009. Any result other than OK makes case
        // 1009 tell the engine that showing coordinates was cancelled.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordStation.class);
                intent.putExtra("dStaCoordX",dStaCoordX);
                intent.putExtra("dStaCoordY",dStaCoordY);
                intent.putExtra("dStaCoordZ",dStaCoordZ);
                intent.putExtra("sStaName", sStaName);
                intent.putExtra("sStaIdent", sStaIdent);
                startActivityForResult(intent, 1009);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordOrigin Point
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraOriTopog(final String sPtOriName, final String sPtOriComment,
                                    final double dPtOriCoordX, final double dPtOriCoordY, final double dPtOriCoordZ) {
        // The origin point's name, comment and coordinates are forwarded as they are, under
        // request 1009.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordPtOri.class);
                intent.putExtra("sPtOriName",sPtOriName);
                intent.putExtra("sPtOriComment",sPtOriComment);
                intent.putExtra("dPtOriCoordX",dPtOriCoordX);
                intent.putExtra("dPtOriCoordY",dPtOriCoordY);
                intent.putExtra("dPtOriCoordZ",dPtOriCoordZ);
                startActivityForResult(intent, 1009);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordPoint Dettagli
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraCoordPun(final int nPtDettType, final String sPtDettName, final String sPtDettCode,
                                    final String sPtDettParent, final double dPtDettCoordX,
                                    final double dPtDettCoordY, final double dPtDettCoordZ) {
        // The type, name, code and parent of the detail point go with its coordinates; the answer
        // reaches case 1009.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordPtDett.class);
                intent.putExtra("nPtDettType",nPtDettType);
                intent.putExtra("sPtDettName",sPtDettName);
                intent.putExtra("sPtDettCode",sPtDettCode);
                intent.putExtra("sPtDettParent", sPtDettParent);
                intent.putExtra("dPtDettCoordX",dPtDettCoordX);
                intent.putExtra("dPtDettCoordY",dPtDettCoordY);
                intent.putExtra("dPtDettCoordZ",dPtDettCoordZ);
                startActivityForResult(intent, 1009);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordPoint Graf Linee
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraLineeGraf(final double dLineCoordX1, final double dLineCoordY1, final double dLineCoordZ1,
                                     final double dLineCoordX2, final double dLineCoordY2, final double dLineCoordZ2,
                                     final String sLinePlane,
                                     final double dLineDistOriz, final double dLineAngle,
                                     final double dLineDisliv, final double dLineDistIncl) {
        // Both line ends, the plane and the measured values are forwarded under request 1009.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordLine.class);
                intent.putExtra("dLineCoordX1",dLineCoordX1);
                intent.putExtra("dLineCoordY1",dLineCoordY1);
                intent.putExtra("dLineCoordZ1",dLineCoordZ1);
                intent.putExtra("dLineCoordX2",dLineCoordX2);
                intent.putExtra("dLineCoordY2",dLineCoordY2);
                intent.putExtra("dLineCoordZ2",dLineCoordZ2);
                intent.putExtra("sLinePlane", sLinePlane);
                intent.putExtra("dLineDistOriz", dLineDistOriz);
                intent.putExtra("dLineAngle",dLineAngle);
                intent.putExtra("dLineDisliv",dLineDisliv);
                intent.putExtra("dLineDistIncl",dLineDistIncl);
                startActivityForResult(intent, 1009);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordPoint Graf Archi
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraArchiGraf(final double dArcCoordX, final double dArcCoordY, final double dArcCoordZ,
                                     final double dArcRadius,
                                     final double dArcAngleStart, final double dArcAngleEnd,
                                     final String sArcPlane) {
        // Centre, radius, start and end angles and the plane of the arc, shown under request 1009.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordArc.class);
                intent.putExtra("dArcCoordX",dArcCoordX);
                intent.putExtra("dArcCoordY",dArcCoordY);
                intent.putExtra("dArcCoordZ",dArcCoordZ);
                intent.putExtra("dArcRadius",dArcRadius);
                intent.putExtra("dArcAngleStart", dArcAngleStart);
                intent.putExtra("dArcAngleEnd",dArcAngleEnd);
                intent.putExtra("sArcPlane",sArcPlane);
                startActivityForResult(intent, 1009);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordPoint Graf Cerchi
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraCerchiGraf(final double dCirCoordX, final double dCirCoordY, final double dCirCoordZ,
                                      final double dCirRadius,
                                      final String  sCirPlane) {
        // Circle centre, radius and plane, shown under request 1009.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordCircle.class);
                intent.putExtra("dCirCoordX",dCirCoordX);
                intent.putExtra("dCirCoordY",dCirCoordY);
                intent.putExtra("dCirCoordZ",dCirCoordZ);
                intent.putExtra("dCirRadius",dCirRadius);
                intent.putExtra("sCirPlane",sCirPlane);
                startActivityForResult(intent, 1009);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordPoint Graf Testi
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraTestiGraf(final double dTxtCoordX, final double dTxtCoordY, final double dTxtCoordZ,
                                     final String sTxtText,
                                     final double dTxtHeight, final double dTxtRotate,
                                     final String sTxtPlane) {
        // Text position, content, height, rotation and plane, shown under request 1009.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordText.class);
                intent.putExtra("dTxtCoordX",dTxtCoordX);
                intent.putExtra("dTxtCoordY",dTxtCoordY);
                intent.putExtra("dTxtCoordZ",dTxtCoordZ);
                intent.putExtra("sTxtText", sTxtText);
                intent.putExtra("dTxtHeight", dTxtHeight);
                intent.putExtra("dTxtRotate",dTxtRotate);
                intent.putExtra("sTxtPlane",sTxtPlane);
                startActivityForResult(intent, 1009);
            }
        });	}
    //-----------------------------------------------------------------------------
    // CoordPoint Graf Polylines
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraPolyGraf(final long pPointVector, final String sPolyPlane) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the native point vector handle is passed; the polyline dialog reads the
                // vertices from it.
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordPolyline.class);
                intent.putExtra("pPointVector", pPointVector);
                intent.putExtra("sPolyPlane", sPolyPlane);
                startActivityForResult(intent, 1009);
            }
        });
    }
    //-----------------------------------------------------------------------------
    // CoordPoint Graf Punti
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgMostraPuntiGraf(final double dPtGrafCoordX, final double dPtGrafCoordY,
                                     final double dPtGrafCoordZ, final String sPtGrafName,
                                     final String sPtGrafPlane) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Graphic point coordinates, name and plane, shown under request 1009.
                Intent intent = new Intent(JDlgMercurioCADView.this, JDlgShowCoordPtGraf.class);
                intent.putExtra("dPtGrafCoordX", dPtGrafCoordX);
                intent.putExtra("dPtGrafCoordY", dPtGrafCoordY);
                intent.putExtra("dPtGrafCoordZ", dPtGrafCoordZ);
                intent.putExtra("sPtGrafName", sPtGrafName);
                intent.putExtra("sPtGrafPlane", sPtGrafPlane);
                startActivityForResult(intent, 1009);
            }
        });
    }
    //-----------------------------------------------------------------------------
    // onDlgOpzTrasfPtTopog
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgOpzTrasfPtTopog(final long libCmpIn, final int staSel, final int NuEntSel,
                                     final boolean File3D) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The topographic transform options answer in case 1012, which falls back to
                // default tolerances on cancel.
                Intent intent = new Intent(JDlgMercurioCADView.this, JCADOpzTrasfPtTopog.class);
                intent.putExtra("pIntentTrasfTopogLibCmp", libCmpIn);
                intent.putExtra("iIntentTrasfTopogStaSel", staSel);
                intent.putExtra("iIntentTrasfTopogNuEntSel", NuEntSel);
                intent.putExtra("bIntentTrasfTopogFile3D", File3D);
                startActivityForResult(intent, 1012);
            }
        });	}
    //-----------------------------------------------------------------------------
    // onDlgOpzTrasfPtGps
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgOpzTrasfPtGps(final long libGpsIn, final int grpSel, final int NuEntSel) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The GPS transform options answer in case 1013.
                Intent intent = new Intent(JDlgMercurioCADView.this, JCADOpzTrasfPtGps.class);
                intent.putExtra("pIntentTrasfGpsLibGps", libGpsIn);
                intent.putExtra("iIntentTrasfGpsGrpSel", grpSel);
                intent.putExtra("iIntentTrasfGpsNuEntSel", NuEntSel);
                startActivityForResult(intent, 1013);
            }
        });	}
    //-----------------------------------------------------------------------------
    // onDlgOpzTrasfPtNoti (punto)
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgOpzTrasfPtNoti(final long point, final int grpSel, final int NuEntSel) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The box is filled before it is shown here, whereas the name, square and
                // angle-distance callbacks show first and fill afterwards.
                setOpzTrasfPtNoti(point, grpSel, NuEntSel);
                setOpzTrasfPtNotiFragmentVisible(true);
            }
        });
    }
    //-----------------------------------------------------------------------------
    // mostra una finestra di messaggio con 2 scelte disponibili
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgQuestion(final String title, final String textString) {
		// The dialog is built on the calling thread but shown on the UI thread. Each button passes
		// its answer to onQuestionResult.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(textString);
		builder.setPositiveButton(R.string.MsgResYes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cadFragment.surface.onQuestionResult(true);
					}
				});
		builder.setNegativeButton(R.string.MsgResNo,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cadFragment.surface.onQuestionResult(false);
					}
				});
		runOnUiThread(new Runnable() {
			public void run() {
				builder.show();
			}
		});
	}

    //-----------------------------------------------------------------------------
    // mostra un messaggio
    //-----------------------------------------------------------------------------
	@Override
	public void showToast(final String toastString) {
		// Engine messages are always shown as error-style toasts.
		runOnUiThread(new Runnable() {
			public void run() {
				CustomToast.makeErrorTextToast(JDlgMercurioCADView.this,
						toastString, Toast.LENGTH_LONG).show();
			}
		});

	}
    //-----------------------------------------------------------------------------
    // Generazione: Finestra di modifica Dati punto
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgEditPunTop(final long pItemData, final long pCloudItems,
                                final int nCloudIndex) {
        // A new code temp vector is created for each edit. Case 1018 deletes the one handed back
        // only when the dialog returns OK with data.
        runOnUiThread(new Runnable() {
            public void run() {
                // elabora l'attivita' della finestra modifica dati
                Intent EgnModifyDlg = new Intent(JDlgMercurioCADView.this, JDlgModifyDataPunTop.class);
                long libCmp = NativeLibGmw8flce.GetLibCmp();
                long cloudItem = NativeLibGmw3dtlc.LibCmp_GetPunAt_CloudItem(
                        libCmp, pCloudItems, nCloudIndex);
                EgnModifyDlg.putExtra("pItemData", pItemData);
                EgnModifyDlg.putExtra("pCloudItem", cloudItem);
                // Marks the point as an existing element rather than a temporary one. The Ptn
                // editor below receives no such flag.
                EgnModifyDlg.putExtra("bTmpPoint", false);
                long CodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
                EgnModifyDlg.putExtra("pCodeTmpData", CodeTmpData);
                startActivityForResult(EgnModifyDlg, 1018);
            }
        });
    }

    //-----------------------------------------------------------------------------
    // Generazione: Finestra di modifica Dati punto
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgEditPunGps(final long pItemData, final int nCloudIndex,
                                final int nPunIndex) {
        runOnUiThread(new Runnable() {
            public void run() {
                // elabora l'attivita' della finestra modifica dati
                Intent EgnModifyDlg = new Intent(JDlgMercurioCADView.this, JDlgModifyDataPunGps.class);
                // The GPS editor gets its item through the cloud and point indexes, not through a
                // cloud item handle as in the topographic case.
                long libGps = NativeLibGmw8flce.GetLibGps();
                long cloudItem = NativeLibGmw3dtgp.LibGps_GetPunAt_CloudItem(
                        libGps, nCloudIndex, nPunIndex);
                EgnModifyDlg.putExtra("pItemData", pItemData);
                EgnModifyDlg.putExtra("pCloudItem", cloudItem);
                EgnModifyDlg.putExtra("bTmpPoint", false);
                long CodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
                EgnModifyDlg.putExtra("pCodeTmpData", CodeTmpData);
                startActivityForResult(EgnModifyDlg, 1018);
            }
        });
    }

    //-----------------------------------------------------------------------------
    // Generazione: Finestra di modifica Dati punto
    //-----------------------------------------------------------------------------
    @Override
    public void onDlgEditPunPtn(final long pItemData, final int nCloudIndex,
                                final int nPnteIndex) {
        runOnUiThread(new Runnable() {
            public void run() {
                // elabora l'attivita' della finestra modifica dati
                Intent EgnModifyDlg = new Intent(JDlgMercurioCADView.this, JDlgModifyDataPunPtn.class);
                // Same flow as the other two editors, with the point taken from the Pnt library.
                long libPnt = NativeLibGmw8flce.GetLibPnt();
                long cloudItem = NativeLibGmw3dtpn.LibPnt_GetPtnAt_CloudItem(
                        libPnt, nCloudIndex, nPnteIndex);
                EgnModifyDlg.putExtra("pItemData", pItemData);
                EgnModifyDlg.putExtra("pCloudItem", cloudItem);
                long CodeTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
                EgnModifyDlg.putExtra("pCodeTmpData", CodeTmpData);
                startActivityForResult(EgnModifyDlg, 1018);
            }
        });
    }

    //-----------------------------------------------------------------------------
    // Visualizza la finestra di definizione frazioni
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgFrazArea(final double dAreaTot, final double dRappFraz, final int iTpSegm,
			final int iTpFraz, final int iTpPunti, final boolean bTrasfRig7, final boolean bCreoPt,
			final boolean bExistRig7, final boolean bValidPreg) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The area split settings go out as dIntent... extras, and case 1020 reads them
				// back, together with the split area and names.
				Intent opzIntt = new Intent(JDlgMercurioCADView.this, JDlgFrazArea.class);
				opzIntt.putExtra("dIntentAreaTot", dAreaTot);
				opzIntt.putExtra("dIntentRappFraz", dRappFraz);
				opzIntt.putExtra("iIntentTpSegm", iTpSegm);
				opzIntt.putExtra("iIntentTpFraz", iTpFraz);
				opzIntt.putExtra("bIntentTrasfRig7", bTrasfRig7);
				opzIntt.putExtra("bIntentCreoPt", bCreoPt);
				opzIntt.putExtra("iIntentTpPunti", iTpPunti);
				opzIntt.putExtra("bIntentExistRig7", bExistRig7);
				opzIntt.putExtra("bIntentValidPreg", bValidPreg);
				startActivityForResult(opzIntt, 1020);
			}
		});
	}

    //-----------------------------------------------------------------------------
    // Visualizza la finestra di input per le riga 45
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgInputDatiRighe45() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The row 45 dialog takes no input and answers in case 1021.
				Intent opzIntt = new Intent(JDlgMercurioCADView.this, JDlgRig45.class);
				startActivityForResult(opzIntt, 1021);
			}
		});
	}

    //-----------------------------------------------------------------------------
    // Visualizza la finestra di input per le riga 7
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgInputDatiRighe7(final String sParticella, final String sPartMadre, final double dSuperficie,
			final boolean bReal, final double dSupCat, final int iType) {
		runOnUiThread(new Runnable() {
			public void run() {
				Intent opzIntt = new Intent(JDlgMercurioCADView.this, JDlgRig7.class);
				// Both cadastral strings always start empty.
				String sIntentCatPositiva = new String("");
				String sIntentCatNegativa = new String("");
				opzIntt.putExtra("sIntentParticella", sParticella);
				opzIntt.putExtra("sIntentPartMadre", sPartMadre);
				opzIntt.putExtra("dIntentSuperficie", dSuperficie);
				opzIntt.putExtra("iIntentType", iType);
				opzIntt.putExtra("sIntentCatPos", sIntentCatPositiva);
				opzIntt.putExtra("sIntentCatNeg", sIntentCatNegativa);
				startActivityForResult(opzIntt, 1022);
			}
		});
	}

    //-----------------------------------------------------------------------------
    // Crea una finestra di input per le note riga 7
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgInputDatiRighe7Note() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The row 7 note dialog answers in case 1023 with one note string.
				Intent opzIntt = new Intent(JDlgMercurioCADView.this, JDlgRig7Note.class);
				startActivityForResult(opzIntt, 1023);
			}
		});
	}

    //-----------------------------------------------------------------------------
    // Crea una finestra di input per proprieta' linea riga 7
    //-----------------------------------------------------------------------------
	@Override
	public void onDlgTypeRiga7(final char Color, final char TypeLt, final int CurrTratt,
			final int MaxTratt) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Line type and colour go as char extras, and case 1024 reads them back with
				// getCharExtra.
				Intent opzIntt = new Intent(JDlgMercurioCADView.this, JDlgRig7Type.class);
				opzIntt.putExtra("iIntentLt", TypeLt);
				opzIntt.putExtra("iIntentCol", Color);
				opzIntt.putExtra("iIntentTrat", CurrTratt);
				opzIntt.putExtra("iIntentMaxTrat", MaxTratt);
				startActivityForResult(opzIntt, 1024);
			}
		});
	}

    //-----------------------------------------------------------------------------
    // Ricevitore del punto
    //-----------------------------------------------------------------------------
	@Override
	public void onPoint(boolean bType, double dNorth, double dEast, double dQuote) {
		// call the particular activity
		cadFragment.surface.insertPointResult(insertPntActive, bType, dNorth,
				dEast, dQuote);
		// The box is hidden after a cancel (bType false) or when insertPntActive is set. After an
		// accepted point with insertPntActive false it stays visible. Unlike onValue, this call is
		// not posted to the UI thread.
		if (!bType || insertPntActive) {
			// hide the fragment, the one used for point input
			setPntFragmentVisible(false);
		}
	}

    //-----------------------------------------------------------------------------
    // Risposta al valore estratto
    //-----------------------------------------------------------------------------
	@Override
	public void onValue(final boolean bType, final double dValue) {
        // Sends the value to the surface first, then hides the box.
        runOnUiThread(new Runnable() {
            public void run() {
                // call the particular activity
                cadFragment.surface.insertDoubleResult(bType,
                        dValue);
                // hide the fragment, the one used for double input
                setDoubleFragmentVisible(false);
            }
        });
	}

    //-----------------------------------------------------------------------------
    // Risposta all'input di punto con testo (o nome)
    //-----------------------------------------------------------------------------
	@Override
	public void onTextInput(final boolean bType, final double dNorth,
			final double dEast, final double dQuote, final String sTestoCad) {
        // Same order as onValue: the surface gets the name and coordinates before the box is
        // collapsed.
        runOnUiThread(new Runnable() {
            public void run() {
                // call the particular activity
                cadFragment.surface.insertPtNomeResult(bType,
                        dNorth, dEast, dQuote, sTestoCad);
                // hide the fragment, the one used for PtNome input
                setPtNomeFragmentVisible(false);
            }
        });
	}
    //-----------------------------------------------------------------------------
    // Risposta all'input PtSquad
    //-----------------------------------------------------------------------------
    @Override
    public void onTextStyle(final boolean bType, final double dDistAng1, final double dDistAng2,final double dQuote, final String pi_cText) {
        // This box is hidden before the result is sent, the reverse of the name and double boxes.
        runOnUiThread(new Runnable() {
            public void run() {
                // hide the fragment, the one used for PtSquad input
                setPtSquadFragmentVisible(false);
                // call the particular activity
                cadFragment.surface.insertPtSquadResult(bType,
                        dDistAng1, dDistAng2, dQuote, pi_cText);
            }
        });
    }
    //-----------------------------------------------------------------------------
    // Risposta all'input PtAngDist
    //-----------------------------------------------------------------------------
    @Override
    public void onTextPlacement(final boolean bType, final double dDist, final double dAngle, final double dQuote, final String pi_cText) {
        // Same hide-then-send order as the square box.
        runOnUiThread(new Runnable() {
            public void run() {
                // hide the fragment, the one used for PtAngDist input
                setPtAngDistFragmentVisible(false);
                // call the particular activity
                cadFragment.surface.insertPtAngDistResult(bType,
                        dDist, dAngle, dQuote, pi_cText);
            }
        });
    }

    //-----------------------------------------------------------------------------
    // CADOpzTransfPtNoti
    //-----------------------------------------------------------------------------
    @Override
    public void onChoice(final boolean bType, final int iChoice) {
        // Sends the chosen option, then hides the transform box.
        runOnUiThread(new Runnable() {
            public void run() {
                cadFragment.surface.onOpzTrasfPtNotiResult(bType, iChoice);
                setOpzTrasfPtNotiFragmentVisible(false);
            }
        });
    }

    //-----------------------------------------------------------------------------
    // Gestione del risultato delle finestre di dialogo
    //-----------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The pick-flow requests (1025 to 1031) are checked first with separate ifs. The switch
		// then handles the dialog requests, and super runs last, except when the pick branch
		// returns early.
		double dAppoggio = 0.0;
		boolean bType = false;
		int iAppoggio = 0;
		// The array handle is read from the returned data. With no data it is not deleted, but the
		// picked element always is.
		if (requestCode == 1025) {
			// fine attivita' della finestra di modifica dati
			// libera il puntatore della form su pt mappa
			if (data != null) {
				ptSelezArray = data.getLongExtra("PtDaSelezAr", 0);
				if (ptSelezArray != 0)
					NativeLibGmw4uclc.CPtSelezAr_Delete(
							ptSelezArray);
			}
	        NativeLibGmw2dtgn.Egn_Delete(pickedEgn);
		}
		// Same as 1025, plus the acquisition object handed back by the topographic dialog.
		if (requestCode == 1026) {
			// fine attivita' della finestra di modifica dati
			// libera il puntatore della form su pt mappa
			if (data != null) {
				long AcquisPt = data.getLongExtra("PickAcquisPt", 0);
				if (AcquisPt != 0)
					NativeLibGmw5ucsa.AcquisPtEx_Delete(
							AcquisPt);
				ptSelezArray = data.getLongExtra("PtDaSelezAr", 0);
				if (ptSelezArray != 0)
					NativeLibGmw4uclc.CPtSelezAr_Delete(
							ptSelezArray);
			}
	        NativeLibGmw2dtgn.Egn_Delete(pickedEgn);
		}
		// The line (1027), polyline (1028) and arc (1029) picks share this branch. The pick mode
		// extra tells them apart.
		if (requestCode == 1027 || requestCode == 1028 || requestCode == 1029) {
			// check the pick mode (gps or topographic)
			boolean bPickGps = (BaseCommActivity.getUserMode() == 0);
			// extract the calc base
			long CalcLineToPicc = (data == null || data.getExtras() == null) ? 0 :
					data.getExtras().getLong("pCalcLineToPicc");
			if (resultCode == RESULT_OK) {
				// On OK the extras are assumed to be present; getExtras() is called again without
				// a null check.
				int iPickMode = data.getExtras().getInt("iPickMode");
				if (CalcLineToPicc != 0) {
					// Arc picks run the arc calculation; lines and polylines use the line
					// calculation. A return of 0 means the points were computed.
					int ik = 0;
					if (iPickMode == NativeLibGmw4uclc.PICK_MODE_ARC) {
						ik = NativeLibGmw4uclc.CalcArcPiccBase_CalcolaPunti(
								CalcLineToPicc);
					} else {
						ik = NativeLibGmw4uclc.CalcLinePiccBase_CalcolaPunti(
								CalcLineToPicc);
					}
					// check for no error
					if (ik != 0) {
						// error found show it
						if (iPickMode == NativeLibGmw4uclc.PICK_MODE_ARC) {
							// analizza l'errore
							double dRaggio = NativeLibGmw4uclc.CalcArcPicc_GetArcRadius(
									CalcLineToPicc);
							double dCorda = NativeLibGmw4uclc.CalcArcPicc_GetArcLen(
									CalcLineToPicc);
							String cRitxt;
							// Arc errors: 1 reports the radius, 2 the chord length, and any other
							// code both, each printed with formatDouble(value, 0, 4) and closed
							// with "]".
							switch (ik) {
							case 1:
								cRitxt = getString(R.string.ErrorMsg_PicchArc_Rad)
								+ NativeLibMercurio.formatDouble(dRaggio, 0, 4)
								+ new String("]");
								break;
							case 2:
								cRitxt = getString(R.string.ErrorMsg_PicchArc_Len)
								+ NativeLibMercurio.formatDouble(dCorda, 0, 4)
								+ new String("]");
								break;
							default:
								cRitxt = getString(R.string.ErrorMsg_PicchArc_RadLen1)
								+ NativeLibMercurio.formatDouble(dRaggio, 0, 4)
								+ getString(R.string.ErrorMsg_PicchArc_RadLen2)
								+ NativeLibMercurio.formatDouble(dCorda, 0, 4)
								+ new String("]");
							}
							// Only arc errors produce a toast; line and polyline errors reopen the
							// options dialog without a message.
							CustomToast.makeErrorTextToast(this,
									cRitxt, Toast.LENGTH_LONG).show();
						}
						// restart the dialog
						Intent opzIntt = new Intent(this, JDlgOpzLine.class);
						// The same calc object and mode go back into the options dialog under
						// request 1027. The return skips the switch and super. A later OK
						// re-enters this branch, because 1027 is one of its codes.
						opzIntt.putExtra("pCalcLineToPicc", CalcLineToPicc);
						opzIntt.putExtra("iPickMode", iPickMode);
						startActivityForResult(opzIntt, 1027);
						return;
					} else {
						// After a successful calculation the calc object itself is passed as the
						// point selection, to the GPS dialog (1030) or the topographic one (1031).
						if (bPickGps) {
							//
							Intent egnModifyDlg = new Intent(this, JDlgGpsPickMain.class);
							// variable for passing the selected points
							egnModifyDlg.putExtra("PtDaSelezAr", CalcLineToPicc);
							// display the dialog
							startActivityForResult(egnModifyDlg, 1030);
						} else if (BaseCommActivity.getUserMode() == 1) {
							// Unlike startPointPick, this path does not check the target station
							// for zero before opening the dialog.
							long AcquisPt = NativeLibGmw5ucsa.AcquisPtEx_New();
							long libCmp = NativeLibGmw8flce.GetLibCmp();
							long targetSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(
									libCmp);
							// display the dialog
							Intent egnModifyDlg = new Intent(this, JDlgTopoPickMain.class);
							// variable for passing the selected points
							egnModifyDlg.putExtra("pPtDaSelezAr", CalcLineToPicc);
							egnModifyDlg.putExtra("TargetSta", targetSta);
							egnModifyDlg.putExtra("PickAcquisPt", AcquisPt);
							//
							startActivityForResult(egnModifyDlg, 1031);
						}
					}
				}
			} else {
				// delete the CalcLine to pick
				if (CalcLineToPicc != 0)
					NativeLibGmw4uclc.CalcLinePiccBase_Delete(
							CalcLineToPicc);
			}
		}
		// Deletes the calc object returned by the GPS dialog and restores the view info saved
		// before picking, with redraw.
		if (requestCode == 1030) {
			// fine attivita' della finestra
			long calcLineToPicc = data.getLongExtra("PtDaSelezAr", 0);
			if (calcLineToPicc != 0)
				NativeLibGmw4uclc.CalcLinePiccBase_Delete(
						calcLineToPicc);
			// ridisegna la finestra corrente
			NativeLibGcd6cden.GcadEng_SetViewInfo(
					cadFragment.surface.engineHandle,
					cadFragment.surface.cadViewHandle, true);
		}
		// Deletes the acquisition object and the calc object returned under the topographic keys,
		// then restores and redraws the view.
		if (requestCode == 1031) {
			// fine attivita' della finestra
			long AcquisPt = data.getLongExtra("PickAcquisPt", 0);
			if (AcquisPt != 0)
				NativeLibGmw5ucsa.AcquisPtEx_Delete(
						AcquisPt);
			long calcLineToPicc = data.getLongExtra("pPtDaSelezAr", 0);
			if (calcLineToPicc != 0)
				NativeLibGmw4uclc.CalcLinePiccBase_Delete(
						calcLineToPicc);
			// ridisegna la finestra corrente
			NativeLibGcd6cden.GcadEng_SetViewInfo(
					cadFragment.surface.engineHandle,
					cadFragment.surface.cadViewHandle, true);
		}
		switch (requestCode) {
		// Only OK and CANCELED reach the surface. On cancel the coordinates stay 0 and bValue
		// stays false. Missing coordinate extras fall back to 1.7E200.
		case 1001:
			// check if the intent gives a valid answer
			if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
				double dNord = 0.0, dEst = 0.0, dQuo = 0.0;
				boolean bValue = false;
				if (resultCode == RESULT_OK) {
					dNord = data.getDoubleExtra("dSnapInsPntNord",
							1.7E200);
					dEst = data
							.getDoubleExtra("dSnapInsPntEst",
									1.7E200);
					dQuo = data.getDoubleExtra("dSnapInsPntQuo",
							1.7E200);
					bValue = true;
				}
				cadFragment.surface.insertPointResult(
						insertPntActive, bValue, dNord, dEst, dQuo);
			}
			break;
		// The permanent snap state is read back from the engine and saved under the keys onCreate
		// reads. Group 524288's structure state is refreshed if it is showing.
		case 1002: {
			// user notification
			if (resultCode == RESULT_OK) {
				// salva lo stato dello snap se e' stato cambiato
				boolean bSnapPerm = NativeLibGcd6cden.GcadEng_IsPermanentSnapperOn(
						cadFragment.surface.engineHandle);
				NativeLibGdk1io.WriteBoolValueInIni("CADSnap",
						"Permanent_SnapOn", bSnapPerm);
				int currMask = NativeLibGcd6cden.GcadEng_GetPermanentSnapperMask(
						cadFragment.surface.engineHandle);
				NativeLibGdk1io.WriteIntValueInIni("CADSnap",
						"Permanent_SnapMask", currMask);
				// update the state
				if (menuBarCommandsFragment.getCurrentGroup() == 524288)
					menuBarCommandsFragment.updateStructureState();
			}
			break;
		}
		// On OK the codes mode commits the dialog's changes and saves the temp file in the
		// background. The display mode rebuilds all the displays. On any result the codes clone is
		// then deleted.
		case 1003:
			// user notification
			if (resultCode == RESULT_OK) {
				int ik;
				// Slots are zeroed without being deleted, since the existing comment notes that
				// the codes library now owns them.
				if (egnLibCodes != 0) {
					// the lists are now owned by the codes library
					if (egnListNew != null)
						for (ik = 0; ik < egnListNew.length; ik++)
							egnListNew[ik] = egnListOrig[ik] = 0;
					long complexCodes = NativeLibGmw8flce.GetLibCodes();
					// commit the dialog data
					NativeLibGmw2dtgn.LibCodes_DoCommitDlgModifies(
							complexCodes, egnLibCodes);
					// SaveTmpFileTask receives the request code because it saves only when the
					// code is 1003.
					new SaveTmpFileTask().execute(requestCode);
				} else {
					// In this branch egnLibCodes is 0, so every cloned list is deleted and both
					// arrays are zeroed slot by slot.
					if (egnListNew != null)
						for (ik = 0; ik < egnListNew.length; ik++) {
							if (egnLibCodes == 0)
								NativeLibGmw2dtgn.Egn_DeleteOpzListDisEgn(
										egnListNew[ik]);
							egnListNew[ik] = egnListOrig[ik] = 0;
						}
					// set the data in the CAD directly
					// create a stopper for the events from the CAD
					long EvSentinel = NativeLibGcd6cden.GcadEventSentinel_New(
							cadFragment.surface.engineHandle);
					long libCmp = NativeLibGmw8flce.GetDisLibCmp();
					long libGps = NativeLibGmw8flce.GetDisLibGps();
					long libPnt = NativeLibGmw8flce.GetDisLibPnt();
					long cCts = NativeLibGmw8flce.GetDisLibCts();
					long disPtNome =
							NativeLibGmw8flce.GetDisPtNome();
					// With the event sentinel alive, each display library is cleared (Cmp, Gps,
					// Pnt, Cts) and PtNome is recreated. The four libraries are then recreated
					// before the sentinel is deleted.
					NativeLibGmw4dsgn.DisLibCmp_AnnullaTutto(
							libCmp);
					NativeLibGmw4dsgn.DisLibGps_AnnullaTutto(
							libGps);
					NativeLibGmw4dsgn.DisLibPnt_AnnullaTutto(
							libPnt);
					NativeLibGmw4dsgn.DisCts_DelTutto(
							cCts);
					NativeLibGmw4dsgn.DisPtNome_RiCreaTutto(
							disPtNome);
					NativeLibGmw4dsgn.DisLibCmp_CreaTutto(
							libCmp);
					NativeLibGmw4dsgn.DisLibGps_CreaTutto(
							libGps);
					NativeLibGmw4dsgn.DisLibPnt_CreaTutto(
							libPnt);
					NativeLibGmw4dsgn.DisCts_CreaTutto(
							cCts);
					// destroy the CAD event stopper
					NativeLibGcd6cden.GcadEventSentinel_Delete(
							EvSentinel);
				}
			}
			// delete the residual object
			if (egnLibCodes != 0) {
				// Runs for every result of request 1003, so the codes clone never outlives the
				// dialog, and the arrays are reset for the next launch.
				NativeLibGmw2dtgn.ListCodes_DeleteCodes(
						egnLibCodes);
				egnLibCodes = 0;
				egnListOrig = null;
				egnListNew = null;
			}
			break;
		// Deleted for every result code; the layers dialog applies its own changes through the
		// control object.
		case 1004:
			NativeLibGcd6cden.GcadEng_DeleteLLCtrlDialog(
					cadFragment.surface.engineHandle, layerCtrlDialog);
			break;
		// Line types: both native helpers created at launch are deleted, whatever the result.
		case 1005:
			NativeLibGcd6cden.GcadEng_DeleteLLCtrlDialog(
					cadFragment.surface.engineHandle, layerCtrlDialog);
			NativeLibGcd6cden.GcadEng_DeleteLtypeLoader(
					cadFragment.surface.engineHandle, ltypeLoader);
			break;
		// Deleted without the engine handle, unlike the other control objects.
		case 1006:
			NativeLibGcd6cden.GcadEng_DeleteImageCtrlDialog(
					imageCtrlDialog);
			break;
		// Request 1007 comes from the map download dialog opened by openMapsDownload. On OK the
		// view is zoomed to the extents of the drawing.
		case 1007:
			if (resultCode == RESULT_OK) {
				// universal way to realize a zoom all over the drawing
				// elements
				cadFragment.surface.zoomExtents();
			}
			break;
		case 1008:
			if (resultCode == RESULT_OK) {
				// The bare file name comes from JDlgNewFileName, which was started with
				// OnlyNameFile true.
				String newFileName = data.getStringExtra("sNameProfile");
				BaseApplication myApplication = (BaseApplication) getApplication();
				// compose the file name as
				// <original file path> + <new Profile Name>
				String oldProjectFile = myApplication.getProjectFileName();
				// The new name keeps the folder of the current project file, e.g.
				// "/sd/jobs/old.fce" with "new.fce" gives "/sd/jobs/new.fce". With no "/" in the
				// old path, lastIndexOf gives -1 and the result is just the new name.
				String file = oldProjectFile.substring(0, oldProjectFile.lastIndexOf("/") + 1) + newFileName;
				// The ini entry and the project name and file change only if the save succeeds. A
				// failed save leaves the app on the old file.
				if (NativeLibGmw8flce.SalvaFileFCE(file, true)) {
                    // write the drawing name in the application settings
                    NativeLibGdk1io.WriteStringValueInIni(
                            "MeridCantiereParams", "LastJobUsed", file);
					// The project name is the file name between the last "/" and the last ".", e.g.
					// "new" for "/sd/jobs/new.fce". The saved name has to contain a dot after its
					// last slash, or substring throws.
					String projectName = file.substring(file.lastIndexOf("/") + 1,file.lastIndexOf("."));
					// Images are moved only when the path really changes; saving under the same
					// name leaves them in place.
					if (file.compareTo(oldProjectFile) != 0)
						NativeLibGmw8flce.MoveAllImage(
								oldProjectFile, file);
					// The application's name and file are updated only after the save and the ini
					// write have run.
					myApplication.setProjectName(projectName);
					myApplication.setProjectFileName(file);
				}
			}
			break;
		// A shared answer for all the coordinate display dialogs: OK needs nothing more, and any
		// other code ends the display in the engine.
		case 1009:
			// release view input
			if (resultCode != RESULT_OK)
				NativeLibGcd6cden.GcadEng_ShowCoordsCanceled(
						cadFragment.surface.engineHandle);
			break;
		// On cancel the defaults below go to the surface with bType false. On OK a missing
		// distance becomes 17E199 and a missing counter becomes 0, not 1.
		case 1010:
			// Cancelato?
			int nResCod = resultCode;
			double Coord_X = 0;
			boolean bDist2dOnLine = false;
			boolean bPolySep = false;
			boolean bPtAtBegin = false;
			boolean bPtAtEnd = false;
			String sSiglaSuEgr = new String("");
			int iNuProgTxt = 1;
			boolean iTpSiglaSuEgr = false;
			if (nResCod == RESULT_OK)
				bType = true;
			else
				bType = false;
			if (bType) {
				Coord_X = data.getDoubleExtra("dIntentDsPtSuEgr", 17E199);
				bDist2dOnLine = data.getBooleanExtra("bIntentDist2dOnLine", false);
				bPolySep = data.getBooleanExtra("bIntentPolySep", false);
				bPtAtBegin = data.getBooleanExtra("bIntentPtAtBegin", false);
				bPtAtEnd = data.getBooleanExtra("bIntentPtAtEnd", false);
				sSiglaSuEgr = data.getStringExtra("sIntentSiglaSuEgr");
				iNuProgTxt = data.getIntExtra("iIntentNuProgTxt", 0);
				iTpSiglaSuEgr = data.getBooleanExtra("iIntentTpSiglaSuEgr", false);
			}
			cadFragment.surface.insertPtLinArcResult(bType, Coord_X, bDist2dOnLine, bPolySep,
					bPtAtBegin, bPtAtEnd, sSiglaSuEgr, iNuProgTxt, iTpSiglaSuEgr);
			break;
		// Changes the current colour only on OK, using 1 when iColorOut is missing.
		case 1011:
			if (resultCode == RESULT_OK) {
				short address = 1;
				address = data.getShortExtra("iColorOut", address);
				cadFragment.surface.setCurrentColor(address);
			}
			break;
		// b3Dfile only means OK here. On cancel the station is 0, the height 0.0, and the
		// tolerances keep 1E-3 and 1E-4.
		case 1012:
			// check extras for the return
			int nResult = resultCode;
			int staSel = 0;
			boolean b3Dfile = false;
			double dQuaPri = 0.0;
			double dArrDis = 1E-3;
			double dArrAng = 1E-4;
			if (nResult == RESULT_OK)
				b3Dfile = true;
			else
				b3Dfile = false;
			if (b3Dfile) {
				staSel = data.getIntExtra("iIntentTrasfTopogStaSel", 0);
				dQuaPri = data.getDoubleExtra("dIntentTrasfTopogAltPri", 0.0);
				dArrDis = data.getDoubleExtra("dIntentTrasfTopogArrDis", 1E-3);
				dArrAng = data.getDoubleExtra("dIntentTrasfTopogArrAng", 1E-4);
			}
			cadFragment.surface.onOpzTrasfPtTopogResult(b3Dfile, staSel, dQuaPri, dArrDis,
					dArrAng);
			break;
		// bCalibrate only means OK. On cancel group 0 and height 0.0 are sent.
		case 1013:
			// check extras for the return
			nResult = resultCode;
			int groupSel = 0;
			boolean bCalibrate = false;
			double dQuaGps = 0.0;
			if (nResult == RESULT_OK)
				bCalibrate = true;
			else
				bCalibrate = false;
			if (bCalibrate) {
				groupSel = data.getIntExtra("iIntentTrasfGpsGrpSel", 0);
				dQuaGps = data.getDoubleExtra("dIntentTrasfGpsAltAnt", 0.0);
			}
			cadFragment.surface.onOpzTrasfPtGpsResult(bCalibrate, groupSel, dQuaGps);
			break;
		// The text answer goes to the surface either way, and textVisible is cleared so the next
		// onDlgInsText can open the dialog.
		case 1014:
			boolean bTypeNote = false;
			// check extras for the return
			if (resultCode == RESULT_OK)
				bTypeNote = true;
			else
				bTypeNote = false;
			double TextX = 0.0;
			double TextY = 0.0;
			double TextZ = 0.0;
			double Height = 0.0;
			double WidthScale = 0.0;
			double Rotate = 0.0;
			double Oblique = 0.0;
			int NoTexts = 0;
			// On cancel the surface gets a one-element array holding an empty string, not null.
			String[] sTextCreated = { new String("") };
			int iTextJust = 0;
			int iStyle = 0;
			boolean bTextCap = false;
			boolean bTextInd = false;
			if (bTypeNote) {
				TextX = data.getDoubleExtra("dTextX", 0.0);
				TextY = data.getDoubleExtra("dTextY", 0.0);
				TextZ = data.getDoubleExtra("dTextZ", 0.0);
				NoTexts = data.getIntExtra("iNoTexts_Intent", 0);
				sTextCreated = data.getStringArrayExtra("TextCreated_Intent");
				iTextJust = data.getIntExtra("IntentCurJus_Intent", 0);
				Height = data.getDoubleExtra("Height_Intent", 0.0);
				WidthScale = data.getDoubleExtra("WidthScale_Intent", 0.0);
				Rotate = data.getDoubleExtra("Rotate_Intent", 0.0);
				Oblique = data.getDoubleExtra("Oblique_Intent", 0.0);
				iStyle = data.getIntExtra("Style_Intent", 0);
				bTextCap = data.getBooleanExtra("TextCap_Intent", false);
				bTextInd = data.getBooleanExtra("TextInd_Intent", false);
			}
			cadFragment.surface.stopWaitInsText(bTypeNote, TextX, TextY, TextZ, NoTexts,
					sTextCreated, iTextJust, Height, WidthScale, Rotate, Oblique, iStyle,
					bTextCap, bTextInd);
			textVisible = false;
			break;
		// On cancel the neutral property values go to the surface: scale 1.0, indexes 0 and colour
		// 1.
		case 1015:
			// check extras for the return
			boolean bPropOk = false;
			if (resultCode == RESULT_OK)
				bPropOk = true;
			else
				bPropOk = false;
			// initialize all extracted props
			double dLtScale = 1.0;
			int nProp = 0;
			int nLayer = 0;
			int nLType = 0;
			int nColor = 1;
			if (bPropOk) {
				dLtScale = data.getDoubleExtra("dIntentLtypeScale", 1.0);
				nProp = data.getIntExtra("nIntentDrawing", 0);
				nLayer = data.getIntExtra("nIntentLayer", 0);
				nLType = data.getIntExtra("nIntentLtype", 0);
				nColor = data.getIntExtra("nIntentColor", 1);
			}
			cadFragment.surface.stopWaitProperty(bPropOk, dLtScale, nProp, nLayer, nLType,
					nColor);
			break;
		// The style and drawing control objects are deleted for any result, like those of the
		// layer dialogs.
		case 1016:
			NativeLibGcd6cden.GcadEng_DeleteStyleCtrlDialog(
					cadFragment.surface.engineHandle, styleCtrlDialog);
			break;
		case 1017:
			NativeLibGcd6cden.GcadEng_DeleteDrawingCtrlDialog(
					cadFragment.surface.engineHandle, drawingCtrlDialog);
			break;
		// The temp code vector is freed only when the dialog returned OK with data. The surface
		// learns the outcome in either case.
		case 1018:
			// user notification
			bType = false;
			if (resultCode == RESULT_OK)
				bType = true;
			// if have been written PTMP then you have to delete them
			if (bType && data != null) {
				long CodeTmpData = data.getLongExtra("pCodeTmpData", 0);
				if (CodeTmpData != 0)
					NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(
							CodeTmpData);
			}
			cadFragment.surface.setModifyDataResult(bType);
			break;
		// Rotation type 6 is the fallback both for a missing extra and for a cancel; the angle
		// stays 0.0 on cancel.
		case 1019:
			if (resultCode == RESULT_OK) {
				int iRotType = data.getIntExtra("iRotType", 6);
				dAppoggio = data.getDoubleExtra("dRotAngle", 0.0);
				cadFragment.surface.setRotateTypeResult(true, iRotType,
						dAppoggio);
			} else
				cadFragment.surface.setRotateTypeResult(false, 6,
                        dAppoggio);
			break;
		// On cancel ratios and areas fall back to 1.0, types to 0 and names to empty strings, sent
		// with bRes false.
		case 1020: {
			// Cancelato?
			boolean bRes = false;
			int iBts = 0;
			int iBts1 = 0;
			int iBts2 = 0;
			boolean bBool1 = false;
			boolean bBool2 = false;
			double dAppogio_0 = 1.0;
			double dAppogio_1 = 1.0;
			boolean bBool3 = false;
			boolean bBool4 = false;
			double dAppogioAreaTot = 1.0;
			String cAppogioNomeStaz = new String("");
			String cAppogioNomeGrup = new String("");
			if (resultCode == RESULT_OK)
				bRes = true;
			else
				bRes = false;
			if (bRes) {
				iBts = data.getIntExtra("iIntentTpSegm", 0);
				iBts1 = data.getIntExtra("iIntentTpFraz", 0);
				iBts2 = data.getIntExtra("iIntentTpPunti", 0);
				bBool1 = data.getBooleanExtra("bIntentTrasfRig7", false);
				bBool2 = data.getBooleanExtra("bIntentCreoPt", false);
				dAppogio_0 = data.getDoubleExtra("dIntentRappFraz", 1.0);
				dAppogio_1 = data.getDoubleExtra("dIntentAreaFraz", 1.0);
				bBool3 = data.getBooleanExtra("bIntentExistRig7", false);
				bBool4 = data.getBooleanExtra("bIntentValidPreg", false);
				dAppogioAreaTot = data.getDoubleExtra("dIntentAreaTot", 1.0);
				cAppogioNomeStaz = data.getStringExtra("sIntentNomeStaz");
				cAppogioNomeGrup = data.getStringExtra("sIntentNomeGrup");
			}
			cadFragment.surface.onLineFrazAreaResult(bRes, iBts, iBts1, iBts2, bBool1,
					bBool2, dAppogio_0, dAppogio_1, bBool3, bBool4, dAppogioAreaTot,
					cAppogioNomeStaz, cAppogioNomeGrup);
			break;
		}
		// On cancel the row 45 values are zero or empty and bType is false.
		case 1021:
			// Cancelato?
			if (resultCode == RESULT_OK)
				bType = true;
			else
				bType = false;
			double dAppogioDist = 0.0;
			double dAppogioSqua = 0.0;
			iAppoggio = 0;
			String cAppogio = new String("");
			if (bType) {
				dAppogioDist = data.getDoubleExtra("dIntentDist", 0.0);
				dAppogioSqua = data.getDoubleExtra("dIntentSqua", 0.0);
				cAppogio = data.getStringExtra("sIntentNome");
				iAppoggio = data.getIntExtra("iIntentType", 0);
			}
			cadFragment.surface.onRig45Result(bType, dAppogioDist,
					dAppogioSqua, cAppogio, iAppoggio);
			break;
		// On cancel bReal stays true and the surfaces are 0.0. On OK a missing bIntentReal also
		// gives true.
		case 1022: {
			// Cancelato?
			boolean bRes = false;
			String sAppogio = new String("");
			String sAppogio_0 = new String("");
			double dAppogio_0 = 0.0;
			double dAppogio_1 = 0.0;
			boolean bBool1 = true;
			String sAppogio_1 = new String("");
			if (resultCode == RESULT_OK)
				bRes = true;
			else
				bRes = false;
			if (bRes) {
				sAppogio = data.getStringExtra("sIntentParticella");
				sAppogio_0 = data.getStringExtra("sIntentPartMadre");
				dAppogio_0 = data.getDoubleExtra("dIntentSuperficie", 0.0);
				dAppogio_1 = data.getDoubleExtra("dIntentSupCat", 0.0);
				bBool1 = data.getBooleanExtra("bIntentReal", true);
				sAppogio_1 = data.getStringExtra("sIntentNote");
			}
			cadFragment.surface.onRig7Result(bRes, sAppogio, sAppogio_0, dAppogio_0, dAppogio_1,
					bBool1, sAppogio_1);
		}
			break;
		// The row 7 note is empty on cancel.
		case 1023: {
			// Cancelato?
			boolean bRes = false;
			String sAppogio = new String("");
			if (resultCode == RESULT_OK)
				bRes = true;
			else
				bRes = false;
			if (bRes)
				sAppogio = data.getStringExtra("sIntentNote");
			cadFragment.surface.onRig7NoteResult(bRes, sAppogio);
		}
			break;
		// Line type and colour stay 0 on cancel.
		case 1024: {
			// Cancelato?
			boolean bRes = false;
			char iBts = 0;
			char iBts1 = 0;
			if (resultCode == RESULT_OK)
				bRes = true;
			else
				bRes = false;
			if (bRes) {
				iBts = data.getCharExtra("iIntentLt", (char) 0);
				iBts1 = data.getCharExtra("iIntentCol", (char) 0);
			}
			cadFragment.surface.onRig7TypeResult(bRes, iBts,
					iBts1);
		}
			break;
		// The distance display is closed on any result.
		case 1032:
			cadFragment.surface.onShowDistanceResult();
			break;
		default:
			break;
		}
		// propagate the event to the parent
		super.onActivityResult(requestCode, resultCode, data);
	}

    //-----------------------------------------------------------------------------
    // Fa la visualizzazione del fragment punto
    //-----------------------------------------------------------------------------
	private void setPntFragmentVisible(boolean bVisible) {
		// A repeated request returns at once; the setters depend on this and on the flag always
		// matching the view.
		if (bVisible == pntFragmentVisible)
			return;
        View fragView = insCoordsFragment.getView();
		// Without a view the flag is not updated, so a later call tries again.
		if (fragView == null) {
			return;
		}
        ViewGroup.LayoutParams lpar = fragView.getLayoutParams();
		// Height 0 plus GONE collapses the box; showing restores fragmentHeight. For example, with
		// fragmentHeight 120 the box is 120 high when visible and 0 when hidden.
		lpar.height = 0;
		if (bVisible)
			lpar.height = fragmentHeight;
        fragView.setLayoutParams(lpar);
        fragView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
		pntFragmentVisible = bVisible;
	}

    //-----------------------------------------------------------------------------
    // Imposta i dati del double
    //-----------------------------------------------------------------------------
	private void setInsDouble(final String message, final double dValor, final boolean bSigned, final boolean bInteger) {
		// The box always allows decimals, so bInteger is not passed on.
		insDoubleFragment.configure(message, dValor, true, bSigned);
	}

    //-----------------------------------------------------------------------------
    // Visualizza il doubledialog
    //-----------------------------------------------------------------------------
    private void setDoubleFragmentVisible(boolean bVisible) {
        // check for the same situation, discard the command
        if (bVisible == doubleFragmentVisible)
            return;
        // get the view
        final View mainView = insDoubleFragment.getView();
        // modify the fragment to be visible
        ViewGroup.LayoutParams lpar = mainView.getLayoutParams();
        lpar.height = 0;
        if (bVisible) {
            // Showing this box collapses only the point box; the other boxes keep their state.
            lpar.height = fragmentHeight;
            // hide the point fragment
            setPntFragmentVisible(false);
        }
        mainView.setLayoutParams(lpar);
        mainView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        doubleFragmentVisible = bVisible;
    }

    //-----------------------------------------------------------------------------
    // Imposta i dati del punto con nome
    //-----------------------------------------------------------------------------
    private void setPtNome(final double dXCoord, final double dYCoord, final double dZCoord, final String sSiglaStr) {
        // Fills the name box fields; visibility is handled separately.
        insPtNomeFragment.setValues(dXCoord, dYCoord, dZCoord, sSiglaStr);
    }

    //-----------------------------------------------------------------------------
    // Imposta i dati della trasformazione su punti noti
    //-----------------------------------------------------------------------------
    private void setOpzTrasfPtNoti(final long point, final int grpSel, final int NuEntSel) {
        // Passes the point handle and selection counts to the transform box.
        opzTrasfPtNotiFragment.setPoint(point, grpSel, NuEntSel);
    }
    //-----------------------------------------------------------------------------
    // Visualizza il fragment del punto con nome
    //-----------------------------------------------------------------------------
    private void setPtNomeFragmentVisible(boolean bVisible) {
        // check for the same situation, discard the command
        if (bVisible == ptNomeFragmentVisible)
            return;
        // get the view
        final View mainView = insPtNomeFragment.getView();
        // modify the fragment to be visible
        ViewGroup.LayoutParams lpar = mainView.getLayoutParams();
        lpar.height = 0;
        if (bVisible) {
            // As with the double box, only the point box is collapsed when this one opens.
            lpar.height = fragmentHeight;
            // hide the point fragment
            setPntFragmentVisible(false);
        }
        mainView.setLayoutParams(lpar);
        mainView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        ptNomeFragmentVisible = bVisible;
    }

    //-----------------------------------------------------------------------------
    // Imposta i dati del punto per squadro
    //-----------------------------------------------------------------------------
    private void setPtSquad(final double dDistAng1, final double dDistAng2,
                            final double dQuo, final String sTxtSquad) {
        // Fills the square box with the two values, height and text.
        insPtSquadFragment.setValues(dDistAng1, dDistAng2, dQuo, sTxtSquad);
    }
    //-----------------------------------------------------------------------------
    // Visualizza il fragment del punto per squadro
    //-----------------------------------------------------------------------------
    private void setPtSquadFragmentVisible(boolean bVisible) {
        // check for the same situation, discard the command
        if (bVisible == ptSquadFragmentVisible)
            return;
        // get the view
        final View mainView = insPtSquadFragment.getView();
        // modify the fragment to be visible
        ViewGroup.LayoutParams lpar = mainView.getLayoutParams();
        lpar.height = 0;
        if (bVisible) {
            // Opening the square box collapses the point box only.
            lpar.height = fragmentHeight;
            // hide the point fragment
            setPntFragmentVisible(false);
        }
        mainView.setLayoutParams(lpar);
        mainView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        ptSquadFragmentVisible = bVisible;
    }

    //-----------------------------------------------------------------------------
    // Imposta i dati del punto per angolo e distanza
    //-----------------------------------------------------------------------------
    private void setPtAngDist(final double dDistance, final double dAngle,
                            final double dQuota, final String sText) {
        // Fills the angle-distance box with distance, angle, height and text.
        insPtAngDistFragment.setValues(dDistance, dAngle, dQuota, sText);
    }
    //-----------------------------------------------------------------------------
    // Visualizza il fragment del punto per angolo e distanza
    //-----------------------------------------------------------------------------
    private void setPtAngDistFragmentVisible(boolean bVisible) {
        // check for the same situation, discard the command
        if (bVisible == ptAngDistFragmentVisible)
            return;
        // get the view
        final View mainView = insPtAngDistFragment.getView();
        // modify the fragment to be visible
        ViewGroup.LayoutParams lpar = mainView.getLayoutParams();
        lpar.height = 0;
        if (bVisible) {
            // Opening the angle-distance box collapses the point box only.
            lpar.height = fragmentHeight;
            // hide the point fragment
            setPntFragmentVisible(false);
        }
        mainView.setLayoutParams(lpar);
        mainView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        ptAngDistFragmentVisible = bVisible;
    }

    //-----------------------------------------------------------------------------
    // Visualizza il fragment della trasformazione su punti noti
    //-----------------------------------------------------------------------------
    private void setOpzTrasfPtNotiFragmentVisible(boolean bVisible) {
        // check for the same situation, discard the command
        if (bVisible == opzTrasfPtNotiFragmentVisible)
            return;
        // get the view
        final View mainView = opzTrasfPtNotiFragment.getView();
        // modify the fragment to be visible
        ViewGroup.LayoutParams lpar = mainView.getLayoutParams();
        lpar.height = 0;
        if (bVisible) {
            // Opening the transform box collapses the point box only.
            lpar.height = fragmentHeight;
            // hide the point fragment
            setPntFragmentVisible(false);
        }
        mainView.setLayoutParams(lpar);
        mainView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        opzTrasfPtNotiFragmentVisible = bVisible;
    }
	//-----------------------------------------------------------------------------
	// take the native PTR from the dialog (for the CAD engine)
	//-----------------------------------------------------------------------------
	public native long DlgCad_RegMySelf(int parentPTR);

    //-----------------------------------------------------------------------------
    // release the native PTR from the dialog (for the CAD engine)
    //-----------------------------------------------------------------------------
	public native void DlgCad_UnregMySelf(long dialogPTR);

	//-----------------------------------------------------------------------------
	// Salva il file del disegno e segnala con un toast
	//-----------------------------------------------------------------------------
	public void saveDrawingFile() {
		// Saves under the current file name and reports success or failure with a toast; the
		// project name does not change.
		if (NativeLibGmw8flce.SalvaFileFCE(
				NativeLibGmw8flce.GetNomeFileFCE(), true))
			CustomToast.makeInfoToast(this,
					R.string.toastMsgFileSaved, Toast.LENGTH_LONG).show();
		else
			CustomToast.makeErrorToast(this,
					R.string.toastMsgFileNotSaved, Toast.LENGTH_LONG).show();
	}
	//-----------------------------------------------------------------------------
	// Apre il dialogo per salvare con altro nome
	//-----------------------------------------------------------------------------
	public void chooseSaveAsName() {
		// The result comes back in case 1008, which builds the full path from the current project
		// folder.
		Intent ObjDlg = new Intent(this, JDlgNewFileName.class);
		ObjDlg.putExtra("OnlyNameFile", true);
		startActivityForResult(ObjDlg, 1008);
	}

	//-----------------------------------------------------------------------------
	// Task asincrono per il salvataggio del file temporaneo.
	//-----------------------------------------------------------------------------
	public class SaveTmpFileTask extends AsyncTask<Integer, Integer, Boolean> {

		/**
		 * Request code received by the task; only 1003 leads to a save.
		 */
		private int commandId = -1;
		private CancelableProgressDialog progressDialog = null;

		@Override
		protected Boolean doInBackground(Integer... params) {
			// save the FCE file
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// notify the progress done
			dismissProgress(result);
		}

		/**
		 * Any command id other than 1003 returns false without touching the file.
		 */
		protected Boolean saveInBackground(Integer... params) {
			commandId = params[0];
			boolean bRes = false;
			if (commandId == 1003) {
				bRes = NativeLibGmw8flce.SalvaTmpFileFCE();
			}
			return bRes;
		}

		protected void dismissProgress(Boolean result) {
			// The progress dialog is closed whether the save succeeded or not; the result is not
			// shown.
			progressDialog.dismiss();
		}

		/**
		 * Runs on the UI thread before doInBackground, so the wait dialog is visible during the
		 * whole disk write.
		 */
		@Override
		protected void onPreExecute() {
			// start the progress bar, the user must wait
			// until the end of the disc writing
			progressDialog = new CancelableProgressDialog(
					JDlgMercurioCADView.this);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getResources().getString(
					R.string.GenMsgWait));
			progressDialog.show();
		}
	}

    //-----------------------------------------------------------------
    // CAD fragment
    //-----------------------------------------------------------------
    JCADSubFrag cadFragment;
    //-----------------------------------------------------------------
    // Top Menu bar fragment
    //-----------------------------------------------------------------
    JCADMenuBar menuBarFragment;
    //-----------------------------------------------------------------
    JCADMenuBarCommands menuBarCommandsFragment;
    /**
     * The six input boxes share the space below the drawing. Each one is shown and hidden only
     * through its own set...FragmentVisible method.
     */
    JCADInsPt insCoordsFragment;
    InsertDoubleFragment insDoubleFragment;
    JCADInsPtNome insPtNomeFragment;
    JCADInsPtSquad insPtSquadFragment;
    JCADInsPtAngDist insPtAngDistFragment;
    JCADOpzTrasfPtNoti opzTrasfPtNotiFragment;
    /**
     * Command-line prompt, updated by setHelpText on the UI thread.
     */
    TextView commandText;
    //-----------------------------------------------------------------
    // variables for handling the fragment state
    //-----------------------------------------------------------------
    int state;
    /**
     * Mirror the real visibility of the six boxes. onCreate writes them directly only to force the
     * first setter call to take effect.
     */
    boolean pntFragmentVisible;
    boolean doubleFragmentVisible;
    boolean ptNomeFragmentVisible;
    boolean ptSquadFragmentVisible;
    boolean ptAngDistFragmentVisible;
    boolean opzTrasfPtNotiFragmentVisible;
    //-----------------------------------------------------------------
    // flag for pending actions
    //-----------------------------------------------------------------
    boolean pendingFlag;
    /**
     * Set by a middle press and cleared by a left press.
     */
    boolean bMiddleButtonDown;
    /**
     * Request flavour of the last point prompt, reused for its answer or cancel.
     */
    boolean insertPntActive;
    /**
     * True from the moment a text dialog is launched until case 1014 handles its result.
     */
    boolean textVisible;
    //-----------------------------------------------------------------
    // variable for the CommandPopup
    //-----------------------------------------------------------------
    boolean commandActive;
}
