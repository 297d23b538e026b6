/*
 * Runs the main screen once a project is open: a grid of icon menus whose page is held in
 * currentView, plus an options menu, and both launch dialogs with startActivityForResult. Each
 * dialog's numeric request code comes back through onActivityResult, which starts the next step,
 * so a stake-out runs as selection, options, point computation, pick and then selection again.
 * Native objects pass between dialogs as long handles in intent extras: the starter of a flow
 * creates the handle and the result branch that ends the flow deletes it. Saving and loading run
 * in FileOpTask off the UI thread and continue in its onPostExecute. getUserMode returns 0, 1 or
 * 2, which selects both the page range and which connection checks apply.
 */
package lannebex.mercurio.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActivityRegistry;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.JBTDiscoverActivity;
import lannebex.mercurio.basesupport.OrientationTracker;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.crash.JDlgCrashInsCapisaldi;
import lannebex.mercurio.gpsbase.JDlgAdvanceMain;
import lannebex.mercurio.gpsbase.JDlgConfRecPostProc;
import lannebex.mercurio.gpsbase.JDlgConnGsmGR3;
import lannebex.mercurio.gpsbase.JDlgConnTelefono;
import lannebex.mercurio.gpsbase.JDlgCreateGrpGps;
import lannebex.mercurio.gpsbase.JDlgStartStopGprs;
import lannebex.mercurio.gpsbase.JDlgStartStopLongLink;
import lannebex.mercurio.gpsbase.JDlgStartStopNtrip;
import lannebex.mercurio.gpsmeasure.JDlgGpsAcquisMain;
import lannebex.mercurio.gpsorientation.JDlgSelezCalibration;
import lannebex.mercurio.gpsorientation.JDlgSelezConvCoord;
import lannebex.mercurio.gpsorientation.JDlgUserCalibrationMain;
import lannebex.mercurio.gpspick.JDlgGpsPickMain;
import lannebex.mercurio.libcad.JDlgEgnDis;
import lannebex.mercurio.libcommonbase.JDlgCOGOAngle;
import lannebex.mercurio.libcommonbase.JDlgCOGOInversePtPt;
import lannebex.mercurio.libcommonbase.JDlgCOGOTriangle;
import lannebex.mercurio.libcommonbase.JDlgDTM;
import lannebex.mercurio.libcommonbase.JDlgDTMVol;
import lannebex.mercurio.libcommonbase.JDlgImportExport;
import lannebex.mercurio.libcommonbase.JDlgLineworkAreaCode;
import lannebex.mercurio.libcommonbase.JDlgOpzLine;
import lannebex.mercurio.libcommonbase.JDlgOpzMeasUnitSheet;
import lannebex.mercurio.libcommonbase.JDlgOpzPlane;
import lannebex.mercurio.libcommonbase.JDlgPickProfileSelPrfl;
import lannebex.mercurio.libcommonbase.JDlgPickRoadSelPrfl;
import lannebex.mercurio.libcommonbase.JDlgSelArcMain;
import lannebex.mercurio.libcommonbase.JDlgSelLineMain;
import lannebex.mercurio.libcommonbase.JDlgSelPlaneMain;
import lannebex.mercurio.libcommonbase.JDlgSelPolylineMain;
import lannebex.mercurio.libcommonbase.JDlgSelProfileAltiMain;
import lannebex.mercurio.libcommonbase.JDlgSelProfilePlaniMain;
import lannebex.mercurio.libcommonbase.JDlgSelPunMain;
import lannebex.mercurio.libcommonbase.MeasureActivity;
import lannebex.mercurio.libcommonbase.modine.ModineManager;
import lannebex.mercurio.pregeo.JControlloTollDistStaz;
import lannebex.mercurio.pregeo.JControlloTollDistanze;
import lannebex.mercurio.pregeo.JControlloTollDistanzeObj;
import lannebex.mercurio.pregeo.JControlloTollSupTriObj;
import lannebex.mercurio.pregeo.JControlloTollSuperf;
import lannebex.mercurio.pregeo.JControlloTollSuperfObj;
import lannebex.mercurio.pregeo.JDlgPregeoDistArchive;
import lannebex.mercurio.pregeo.JDlgPregeoRiga0Edit;
import lannebex.mercurio.pregeo.JDlgPregeoRiga3Archive;
import lannebex.mercurio.pregeo.JDlgPregeoRiga45Archive;
import lannebex.mercurio.pregeo.JDlgPregeoRiga7Archive;
import lannebex.mercurio.pregeo.JDlgPregeoRiga8Archive;
import lannebex.mercurio.pregeo.JDlgPregeoRiga9Edit;
import lannebex.mercurio.pregeo.TollAlignmentChecker;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.topbase.JDlgAzzCerchio;
import lannebex.mercurio.topbase.JDlgSetTempPress;
import lannebex.mercurio.topmeasure.JDlgJobParams;
import lannebex.mercurio.topmeasure.JDlgOrientOptions;
import lannebex.mercurio.topmeasure.JDlgTopoAcquisMain;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Opz;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg1;
import lannebex.mercurio.toporientation.JWizardOriSta;
import lannebex.mercurio.toppick.JDlgTopoPickMain;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Main activity of the app. Pages 0 to 7, 16, 25 and 26 belong to mode 1; pages 8 to 15, 24 and 27
 * to mode 0; pages 17 to 23 and 28 to mode 2. The home pages are 0, 8 and 17, and Back or the home
 * button leaves the app only from one of these. Any page id passed to showMenuPage must be one
 * that refreshView knows, or the grid keeps its previous adapter.
 */
@SuppressLint("SimpleDateFormat")
public class MercurioMain extends MeasureActivity implements ICadInterface {

   /**
    * Id of the grid page on screen, from 0 to 28. It is saved under "nCurrentView" so a recreated
    * activity reopens the same page. It changes only through showMenuPage, toggleViewMode and
    * setCurrentJobFromSave.
    */
   int currentView;
   /**
    * Set only when a project is loaded, either in onCreate or in setCurrentJobFromSave. Its tag
    * records the page whose adapter is currently installed, so refreshView can skip rebuilding.
    * confirmExit does nothing while it is still null.
    */
   RelativeLayout viewContainer;
   TextView projectNameLabel;
   ImageView infoImage;

   /**
    * Native controller created by startDtm for the DTM dialog and freed when request 142 returns.
    */
   long dtmCtrlHandle;
   /**
    * Filled by LibCodes_CloneCodes in showCodeLibrary. It is a one-element array when the library
    * has at least one code, and null when it has none.
    */
   long egnListOrig[];  
   /**
    * Element-by-element copy of egnListOrig that is handed to the code editor. On an OK result of
    * 146, both arrays are zeroed before the edits are committed.
    */
   long egnListNew[]; 
   /**
    * Handle of the cloned code list that the editor works on. When request 146 returns with data
    * it is committed on OK, then deleted and reset to 0 whatever the result.
    */
   long egnLibCodes;

   /**
    * True only while an import page (6, 14 or 21) is on screen, because refreshView recomputes it
    * after each rebuild. The import/export starters pass it to JDlgImportExport as "ImportMode".
    */
   protected boolean importMode;
   /**
    * Returned by Cad_RegMySelf in onCreate. It is given to GcadEng_SetCADAccessor before each
    * project read and unregistered in onExit.
    */
   protected long cadRegHandle;

   /**
    * Dispatches a grid tap on the R.string title id that IconMenuAdapter.getView stores as the
    * view tag, not on the grid position. Because of this, adapters can drop entries (the
    * motor-only or IsLanguageIta-only items) without shifting the actions. Views without a tag are
    * ignored.
    */
   AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
         Integer tag = (Integer)v.getTag();
         if(tag != null) {
            switch(tag) {
            case R.string.MainMenu_Arc:         showArc(); break;
            case R.string.MainMenu_ArchCode:    showArchCode(); break;
            case R.string.MainMenu_ArchDTM:     startDtm(); break;
            // The import, export and Pregeo entries open the same page type for each mode, at
            // different ids. For example, export goes to page 15 in mode 0, 7 in mode 1 and 22 in
            // mode 2. Any other mode value leaves the page unchanged.
            case R.string.MainMenu_ArchExp: {
               switch(getUserMode()){
               case 0: showMenuPage(15); break;
               case 1: showMenuPage(7); break;
               case 2: showMenuPage(22); break;
               }} break;
            case R.string.MainMenu_ArchGrid:    startGridView(); break;
            case R.string.MainMenu_ArchImp: {
               switch(getUserMode()){
               case 0: showMenuPage(14); break;
               case 1: showMenuPage(6); break;
               case 2: showMenuPage(21); break;
               }} break;
            case R.string.MainMenu_ArchPreg: { 
               switch(getUserMode()){
               case 0: showMenuPage(12); break;
               case 1: showMenuPage(4); break;
               case 2: showMenuPage(19); break;
               }} break;
            case R.string.MainMenu_ArchStra:    showArchStra(); break;
            case R.string.MainMenu_ArchTree:    showArchTree(); break;
            // goBack moves to the parent page through a fixed table. The home pages are not in
            // that table, so Back does nothing on them.
            case R.string.MainMenu_Back:        goBack(); break;
            case R.string.MainMenu_Cad:         startCad(); break;
            case R.string.MainMenu_CalcOggDist: checkOggDist(); break;
            case R.string.MainMenu_CalcOggSup:  checkOggSup(); break;
            case R.string.MainMenu_CalcOutTri:  checkOutTri(); break;
            case R.string.MainMenu_CalcPtAll:   showPtAllCheck(); break;
            case R.string.MainMenu_CalcStaDist: checkStaDist(); break;
            case R.string.MainMenu_CalcSuSup:   checkSuSup(); break;
            case R.string.MainMenu_CalcTraDist: checkTraDist(); break;
            case R.string.MainMenu_Calculate:   showCalculate(); break;
            case R.string.MainMenu_Cap:         startCapisaldi(); break;
            case R.string.MainMenu_CodeArea:    showCodeArea(); break;
            case R.string.MainMenu_CodeLibrary: showCodeLibrary(); break;
            case R.string.MainMenu_CodeLineworks: showCodeLineworks(); break;
            case R.string.MainMenu_CogoAngle:   startCogoAngle(); break;
            case R.string.MainMenu_CogoInversePtPt:  startCogoInversePtPt(); break;
            case R.string.MainMenu_CogoTriangle:startCogoTriangle(); break;
            case R.string.MainMenu_Dat:         showDat(); break;
            case R.string.MainMenu_DtmVol:      startDtmVol(); break;
            // Exit offers saving; the no-save exit is reached only from the options menu item
            // 1710.
            case R.string.MainMenu_Exi:         confirmExit(true); break;
            case R.string.MainMenu_FileCSV:     importExportCsv(); break;
            case R.string.MainMenu_FileDXF:     importExportDxf(); break;
            case R.string.MainMenu_FileGIS:     importExportGis(); break;
            case R.string.MainMenu_FileImm:     importExportImm(); break;
            case R.string.MainMenu_FileMM2:     importExportMM2(); break;
            case R.string.MainMenu_FileMM3:     importExportMM3(); break;
            case R.string.MainMenu_FilePrg:     importExportPrg(); break;
            case R.string.MainMenu_FileSHP:     importExportShp(); break;
            case R.string.MainMenu_FileTXT:     importExportTxt(); break;
            case R.string.MainMenu_GpsMis:      startGpsMeasure(); break;
            case R.string.MainMenu_Grp:         startGroup(); break;
            case R.string.MainMenu_Mis:         startMeasure(); break;
            case R.string.MainMenu_Opz:         showOpz(); break;
            case R.string.MainMenu_OpzClrNVRAM: clearNvram(); break;
            // The same Connect tile drives the receiver connection in mode 0 and the topog
            // instrument connection in every other mode.
            case R.string.MainMenu_OpzConn: 
               if( getUserMode() == 0) connectRic(); 
               else connectTop(); 
               break;
            case R.string.MainMenu_OpzDisc:     disconnectRic(); break;
            case R.string.MainMenu_OpzExtDev:   startRoverConnectionDlg(); break;
            case R.string.MainMenu_OpzHAnt:     showHeightAnt(); break;
            case R.string.MainMenu_OpzMot:      showMotor(); break;
            case R.string.MainMenu_OpzOri:      startOpzOri(); break;
            case R.string.MainMenu_OpzRTKFor:   showRtkForm(); break;
            case R.string.MainMenu_OpzRTKRic:   showRtkReceive(); break;
            case R.string.MainMenu_OpzSats:     showSatellites(); break;
            case R.string.MainMenu_OpzStru:     startManageStrumProfile(); break;
            case R.string.MainMenu_Ori:         startOrientation(); break;
            case R.string.MainMenu_Pic:         showPicchetta(); break;
            // The stake-out starters are given 0 so they create a new native object. Result
            // handlers pass an existing object back in to reuse it.
            case R.string.MainMenu_PiccArc:     startArcPicc( 0); break;
            case R.string.MainMenu_PiccLin:     startLinePicc( 0); break;
            case R.string.MainMenu_PiccMod:     startModine(); break;
            case R.string.MainMenu_PiccPia:     startPlanePicc( 0); break;
            case R.string.MainMenu_PiccPnt:     startPointSel( 0); break;
            case R.string.MainMenu_PiccPolyLine: startPolylinePicc( 0); break;
            case R.string.MainMenu_PiccPrfl:    startProfilePicc( 0); break;
            case R.string.MainMenu_PiccStra:    startRoadPicc( 0); break;
            // The Pregeo calculation entry opens the tolerance-check page for the current mode:
            // 13, 5 or 20.
            case R.string.MainMenu_PregCalc:    switch(getUserMode()) {
            case 0: showMenuPage(13); break;
            case 1: showMenuPage(5); break;
            case 2: showMenuPage(20); break;}break;
            case R.string.MainMenu_PregDist:    startPregeoDist(); break;
            case R.string.MainMenu_PregRig0:    startPregeoRiga0(); break;
            case R.string.MainMenu_PregRig3:    startPregeoRiga3(); break;
            case R.string.MainMenu_PregRig45:   startPregeoRiga45(); break;
            case R.string.MainMenu_PregRig7:    startPregeoRiga7(); break;
            case R.string.MainMenu_PregRig8:    startPregeoRiga8(); break;
            case R.string.MainMenu_PregRig9:    startPregeoRiga9(); break;
            // Page 16 is reached only from the Scan tile of StazMenuAdapter, and goBack returns
            // from it to page 0.
            case R.string.MainMenu_Scan:        showMenuPage( 16); break;
            case R.string.MainMenu_ScanArea:    startScanArea(); break;
            case R.string.MainMenu_ScanSez:     startScanSez(); break;
            case R.string.MainMenu_Sta:         startStation(); break;
            }
         }
      }
   };

   /**
    * The info image opens JDlgFileInfo under request 137. Its "sResult" extra chooses save as,
    * copy as, open or new (0 to 3).
    */
   View.OnClickListener infoClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         Intent infoIntent = new Intent(MercurioMain.this, JDlgFileInfo.class);
         startActivityForResult( infoIntent, 137);
      }
   };

   /**
    * Last advanced-settings task started by request 138. It is kept only as a reference.
    */
   private AdvanceSetTask advanceTask = null;

   /**
    * Without a loaded project, the grid is not built and the profile chooser opens under 101; the
    * project is loaded when that dialog returns. With a project, the grid opens on the mode's home
    * page (8, 0 or 17) or on the saved page.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.mer_activity_mercurio_main);
      setTitle(R.string.app_name);
      
      JCommandApplication myApp = (JCommandApplication)getApplication();

      projectNameLabel = (TextView) findViewById(R.id.MainView_LblPrjName);
      infoImage = (ImageView) findViewById(R.id.MainView_ImgInfo);
      infoImage.setOnClickListener(infoClickListener);

      // viewContainer stays null on this branch until setCurrentJobFromSave sets it, so
      // confirmExit is a no-op in the meantime.
      if(!NativeLibGmw8flce.IsProjectLoaded()) {
         returnToProfiles();
      } else {
         invalidateOptionsMenu();
         int viewId = 0;
         switch(getUserMode()) {
         case 0: viewId = 8; break;
         case 1: viewId = 0; break;
         case 2: viewId = 17; break;
         }
         // After recreation, the saved page wins; if the key is missing, the home page of the
         // current mode is used.
         if(savedInstanceState==null)
            currentView = viewId;
         else
            currentView = savedInstanceState.getInt("nCurrentView", viewId);

         viewContainer = (RelativeLayout)findViewById(R.id.MainView_RelLayout);
         // The container tag is still null here, so a non-forced refresh still builds the adapter.
         refreshView(false);
      }
      // Registration happens on both branches so the handle is ready for GcadEng_SetCADAccessor
      // when the first project is read. onExit undoes it.
      cadRegHandle = Cad_RegMySelf(this.hashCode());
      // Installs a fresh JMsgHandler as the application's activity registry; onExit resets it and
      // then clears it.
      myApp.setActivityRegistry(new JMsgHandler());   
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      // Stored before calling super so that onCreate can read it back from the restored Bundle.
      savedInstanceState.putInt("nCurrentView", currentView);
      super.onSaveInstanceState(savedInstanceState);
   }   

   /**
    * Registers the spoken commands of the main menu. Each takes this activity plus a name string
    * id and a key string id.
    */
   @Override
   protected void initCommands() {

      addCommand (new MainMenuCreateGroupCommand ( this , R.string.speechcommand_main_crea_name, R.string.speechcommand_main_crea_key));
      addCommand (new MainMenuOrientationCommand ( this , R.string.speechcommand_main_ori_name, R.string.speechcommand_main_ori_key));
      addCommand (new MainMenuMeasureCommand ( this , R.string.speechcommand_main_meas_name, R.string.speechcommand_main_meas_key));
      addCommand (new MainMenuStakeoutCommand ( this , R.string.speechcommand_main_picc_name, R.string.speechcommand_main_picc_key));
      addCommand (new MainMenuCadCommand ( this , R.string.speechcommand_main_cad_name, R.string.speechcommand_main_cad_key));
      addCommand (new MainMenuArchiveCommand ( this , R.string.speechcommand_main_arch_name, R.string.speechcommand_main_arch_key));
      addCommand (new MainMenuSettingsCommand ( this , R.string.speechcommand_main_conf_name, R.string.speechcommand_main_conf_key));
      addCommand (new MainMenuExitCommand ( this , R.string.speechcommand_main_exit_name, R.string.speechcommand_main_exit_key));
      addCommand (new MainMenuPointStakeoutCommand ( this , R.string.speechcommand_main_pnt_name, R.string.speechcommand_main_pnt_key));
      addCommand (new MainMenuLineStakeoutCommand ( this , R.string.speechcommand_main_line_name, R.string.speechcommand_main_line_key));
      addCommand (new MainMenuArcStakeoutCommand ( this , R.string.speechcommand_main_arc_name, R.string.speechcommand_main_arc_key));
      addCommand (new MainMenuPlaneStakeoutCommand ( this , R.string.speechcommand_main_plan_name, R.string.speechcommand_main_plan_key));
      addCommand (new MainMenuRoadStakeoutCommand ( this , R.string.speechcommand_main_road_name, R.string.speechcommand_main_road_key));
      addCommand (new MainMenuModelStakeoutCommand ( this , R.string.speechcommand_main_modin_name, R.string.speechcommand_main_modin_key));
      addCommand (new MainMenuBackCommand ( this , R.string.speechcommand_main_back_name, R.string.speechcommand_main_back_key));
      addCommand (new MainMenuStationCommand ( this , R.string.speechcommand_main_staz_name, R.string.speechcommand_main_staz_key));
      addCommand (new MainMenuScanCommand ( this , R.string.speechcommand_main_scan_name, R.string.speechcommand_main_scan_key));
   }   

   /**
    * The menu content depends on the mode and profile at the moment it is built.
    * invalidateOptionsMenu, which is called after mode or profile changes, makes Android recreate
    * the menu, so it is built again.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) 
   { 
      // Item 1701 marks a menu that is already built, so repeated prepare calls only refresh the
      // action bar. Each submenu id also serves as the group id of its children, and
      // onOptionsItemSelected dispatches on the child ids.
      if (menu.findItem(1701) == null) 
      { 

         // --------- FILE menu ---------
         SubMenu submnu = menu.addSubMenu(0, 1701, 0, R.string.MainMenu_File); 
         submnu.add(1701, 1711, 0, R.string.MainMenu_File_New); 
         submnu.add(1701, 1712, 0, R.string.MainMenu_File_Open); 
         submnu.add(1701, 1702, 0, R.string.MainMenu_File_Save); 
         submnu.add(1701, 1703, 0, R.string.MainMenu_File_SaveAs); 
         submnu.add(1701, 1704, 0, R.string.MainMenu_File_CopyAs); 
         submnu.add(1701, 1705, 0, R.string.MainMenu_File_Import); 
         submnu.add(1701, 1706, 0, R.string.MainMenu_File_Export); 
         submnu.add(1701, 1708, 0, R.string.MainMenu_File_OpzMeasUnit);
         submnu.add(1701, 1707, 0, R.string.MainMenu_File_ExitSave); 
         // Exit without saving sits one submenu deeper, so it takes a second tap on item 1710.
         SubMenu sub2 = submnu.addSubMenu(1701, 1709, 0, R.string.MainMenu_File_ExitDontSave); 
         sub2.add(1709, 1710, 0, R.string.MainMenu_File_ExitDontSave_ExitDontSave); 

         // --------- CONFIGURE menu ---------  
         if(getUserMode() != 2)		 
         {
            // The Configure submenu is built only outside mode 2.
            submnu = menu.addSubMenu(0, 1721, 0, R.string.MainMenu_Conf); 
            submnu.add(1721, 1722, 0, R.string.MainMenu_Conf_SelStrum); 

            // The two mode switches appear only for profiles that are both GPS and topog. Their
            // check marks follow the current mode: 1723 is checked in mode 1 and 1724 in mode 0.
            if( NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog( NativeLibGmw8flce.GetUserProf())) {
               MenuItem mnui;
               mnui = submnu.add(1721, 1723, 0, R.string.MainMenu_Conf_ActivateSt);
               mnui.setCheckable( true);
               mnui.setChecked( getUserMode() == 1);

               mnui = submnu.add(1721, 1724, 0, R.string.MainMenu_Conf_ActivateGPS);
               mnui.setCheckable( true);
               mnui.setChecked( getUserMode() == 0);
            }

            // Receiver settings are added only in mode 0.
            if( getUserMode() == 0 ) {
               submnu.add(1721, 1727, 0, R.string.MainMenu_Conf_Receiver_OpzSat); 
               submnu.add(1721, 1728, 0, R.string.MainMenu_Conf_Receiver_AltAnt); 
               submnu.add(1721, 1730, 0, R.string.MainMenu_Conf_RTK_Form); 
               submnu.add(1721, 1731, 0, R.string.MainMenu_Conf_RTK_Receive); 
               submnu.add(1721, 1734, 0, R.string.MainMenu_Conf_ExtDevice); 
               submnu.add(1721, 1736, 0, R.string.MainMenu_Conf_AlarmsRTK); 
               submnu.add(1721, 1738, 0, R.string.MainMenu_Conf_AlarmsPP); 
               submnu.add(1721, 1737, 0, R.string.MainMenu_Conf_ClearNVRAM); 
               submnu.add(1721, 1739, 0, R.string.MainMenu_Conf_Advance); 
            }
            else if( getUserMode() == 1) {
               // Orientation options, circle reset and temperature/pressure are added only in mode
               // 1.
               submnu.add(1721, 1740, 0, R.string.MainMenu_Conf_OpzOri); 
               submnu.add(1721, 1741, 0, R.string.MainMenu_Conf_Azzera); 
               submnu.add(1721, 1742, 0, R.string.MainMenu_Conf_SetTempPress); 
            }
         }
         // --------- STRUMENTS menu ---------
         submnu = menu.addSubMenu(0, 1751, 0, R.string.MainMenu_Strum); 

         // Receiver connection and recording entries are added only in mode 0. Bubble and info are
         // present in every mode.
         if( getUserMode() == 0 ) { 
            submnu.add(1751, 1752, 0, R.string.MainMenu_Strum_ConnReceiver); 
            submnu.add(1751, 1753, 0, R.string.MainMenu_Strum_DisconnReceiver); 
            submnu.add(1751, 1756, 0, R.string.MainMenu_Strum_StartStopRec); 
            submnu.add(1751, 1754, 0, R.string.MainMenu_Strum_InfSat); 
         }
         else { 
            getUserMode();
         }

         submnu.add(1751, 1763, 0, R.string.MainMenu_Strum_Bubble); 
         submnu.add(1751, 1755, 0, R.string.MainMenu_Strum_Inf); 

         if( NativeLibGdk0lang.IsModIta() && getUserMode() != 2) {
            // --------- CLOUD menu ---------
            submnu = menu.addSubMenu(0, 1771, 0, R.string.MainMenu_Cloud); 
            // The Cloud submenu exists only when IsModIta() is true and the mode is not 2.
            submnu.add(1771, 1772, 0, R.string.MainMenu_Cloud_Register); 

            MenuItem mnuiToCloud = submnu.add(1771, 1773, 0, R.string.MainMenu_Cloud_ToCloud); 
            MenuItem mnuiToNotCloud = submnu.add(1771, 1774, 0, R.string.MainMenu_Cloud_ToNotCloud); 
            // Both flags are read each time the menu is built, so the enabled states reflect the
            // project as it was at that moment.
            boolean devIdSet = NativeLibGmw2dtgn.CCloudManager_IsDevIdSet();
            boolean inCloud = NativeLibGmw2dtgn.CCloudProject_IsCloud( NativeLibGmw8flce.GetCloudProject());
            // Sending to the cloud needs a device id and a project that is not yet in the cloud.
            // Leaving the cloud needs a project that is in it.
            mnuiToCloud.setEnabled( devIdSet && !inCloud ? true : false);
            mnuiToNotCloud.setEnabled( inCloud);
         }
      } 
      // Runs on every prepare call, including when the menu already exists.
      initActionBar();
      return super.onPrepareOptionsMenu(menu); 
   } 

   /**
    * Posts the toast to the UI thread, so this method can be called from any thread.
    */
   @Override
   public void showToast(final String message) {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            CustomToast.makeInfoTextToast(MercurioMain.this, message, Toast.LENGTH_LONG).show();
         }
      });
   }   

   /**
    * The project name label is refreshed on every call. The grid adapter is rebuilt only when the
    * page differs from the one recorded in the tag, or when force is set. Callers force a rebuild
    * after a connection or instrument change, because StrumMenuAdapter, StazMenuAdapter and
    * OrientMenuAdapter read that state. For example, page 14 installs FileImmMenuAdapter and sets
    * importMode to true.
    */
   private void refreshView(boolean force) {

      String projectName = ((BaseApplication) this.getApplication()).getProjectName();
      projectNameLabel.setText(projectName);

      Integer tag = (Integer)viewContainer.getTag();
      if(tag == null || tag != currentView || force){
         GridView gridView = (GridView) findViewById(R.id.MainView_GridView);
         // Pages that share an adapter show the same menu for different modes; for example, 2, 10
         // and 18 all show the archive menu. There is no default branch, so an unknown page id
         // keeps the current adapter.
         switch( currentView) {
         case 0:    gridView.setAdapter(new StazMenuAdapter(this)); break;
         case 1:
         case 9:    gridView.setAdapter(new PicchettaMenuAdapter(this)); break;
         case 2:
         case 10:
         case 18:   gridView.setAdapter(new ArchiveMenuAdapter(this)); break;
         case 3:    gridView.setAdapter(new OrientMenuAdapter(this)); break;
         case 4:
         case 12:
         case 19:   gridView.setAdapter(new PregeoMenuAdapter(this)); break;
         case 5:
         case 13:
         case 20:   gridView.setAdapter(new CalcMenuAdapter(this)); break;
         case 6:
         case 14:
         case 21:   gridView.setAdapter(new FileImmMenuAdapter(this)); break;
         case 7:
         case 15:
         case 22:   gridView.setAdapter(new FileMenuAdapter(this)); break;
         case 8:    gridView.setAdapter(new MainMenuAdapter(this)); break;
         case 11:   gridView.setAdapter(new StrumMenuAdapter(this)); break;
         case 16:   gridView.setAdapter(new ScanMenuAdapter(this)); break;
         case 17:   gridView.setAdapter(new CadArchExitMenuAdapter(this)); break;
         case 23:
         case 24:
         case 25:   gridView.setAdapter(new DtmCogoMenuAdapter(this)); break;
         case 26:
         case 27:
         case 28:   gridView.setAdapter(new CodesMenuAdapter(this)); break;
         }
         // Set again after every adapter change so the new views dispatch through the same
         // listener.
         gridView.setOnItemClickListener(itemClickListener);
         // Recorded only after a rebuild, so a later non-forced call for the same page skips all
         // of this block.
         viewContainer.setTag(currentView);
         
         // the import pages open the import/export dialog in import mode
         importMode = currentView == 14 ||
               currentView == 6 ||
               currentView == 21;
      }
   }
   
   /**
    * Holds pollLock while it closes the session. It stops continuous mode, drops every connection
    * (resetConnection(false) covers GPS, topog and BLE), clears the file and data, stops HTTP, and
    * then opens JDlgProfiles under 101. If waiting for the lock is interrupted, it returns and
    * leaves the session as it was.
    */
   public void returnToProfiles() {

      try {
         pollLock.acquire();
      } catch (InterruptedException e) {
         e.printStackTrace();
         CustomToast.makeErrorToast(this, R.string.Mess_WaitUpdate, Toast.LENGTH_LONG);
         return;
      }

      setContinuous( false);
      resetConnection( false);
      // The file is reset only when a project is loaded, while DeleteMeridDati runs in either
      // case.
      if( NativeLibGmw8flce.IsProjectLoaded()) {
         NativeLibGmw8flce.ResetFile();   
      }
      NativeLibGmw8flce.DeleteMeridDati();
      setHttpActive( false);

      Intent profileIntent = new Intent(this, JDlgProfiles.class);
      startActivityForResult( profileIntent, 101);
      pollLock.release();
   }

   /**
    * Asks the application's GPS time handler for a check, if it exists, then opens the receiver
    * auto-configuration wizard under 103. Result codes 100, 101 and 102 from that wizard pick the
    * next step.
    */
   public void startAutoConfigRic()
   {
      GpsTimeCheck mainHandler = ((BaseApplication)getApplication()).getMainHandler();
      if( mainHandler != null) {
         mainHandler.requestCheck();
      }
      Intent topoOpenIntent = new Intent(this, JDlgWizAutoConfigRic.class);
      startActivityForResult( topoOpenIntent, 103);
   }

   /**
    * Opens the job parameters in wizard mode under 102. An OK result continues into the
    * orientation wizard with no station given.
    */
   public void startJobParams() {
      Intent topoOpto = new Intent(this, JDlgJobParams.class);
      topoOpto.putExtra("bWizardMode", true);
      startActivityForResult( topoOpto, 102);
   }

   /**
    * Continuous mode is stopped for the wizard; result 121 turns it back on and saves the
    * temporary file. pSta is 0 from startStation and the current station from startOrientation.
    */
   public void startWizardOriSta( long pSta) {
      setContinuous( false);
      Intent wizardOriIntent = new Intent(this, JWizardOriSta.class);
      wizardOriIntent.putExtra("pStaToOri", pSta);
      startActivityForResult( wizardOriIntent, 121); 
   }

   /**
    * The flag is sent as "bStaz". Result 104 reads it back from the returned data to choose
    * between checking the station and checking the coordinate conversion.
    */
   public void startCreateGrpGps( boolean staz) {
      Intent grpIntent = new Intent(this, JDlgCreateGrpGps.class);
      grpIntent.putExtra("bStaz", staz);
      startActivityForResult( grpIntent, 104); 
   }

   /**
    * Calibration needs a current GPS group. Without one, only an error toast is shown.
    */
   public void startCalibration( boolean staz) {
      if( NativeLibGmw3dtgp.LibGps_GetCurrGrp( NativeLibGmw8flce.GetLibGps()) != 0) {
         Intent topoOpenIntent = new Intent(this, JDlgSelezCalibration.class);
         topoOpenIntent.putExtra("bStaz", staz);
         startActivityForResult( topoOpenIntent, 106);
      } else {
         CustomToast.makeErrorToast( this, R.string.ToastMsgNoGrpForOri, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * When the receiver type is 0 and the GPS mode is not 1, the user is asked a question. Yes
    * returns to the profile chooser; No starts the normal messages without opening the group
    * dialog. Otherwise base coordinate changes are disabled, messages start and the group dialog
    * opens; its result under 104 enables base coordinate changes again.
    */
   public void startRoverSetup( boolean staz) {

      long userProfile = NativeLibGmw8flce.GetUserProf();

      if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( userProfile) == 0 &&
            NativeLibGmw2scom.UserProfile_GetGPSMode( userProfile) != 1) {

         AlertDialog.Builder adb = new AlertDialog.Builder(this);
         adb.setTitle(R.string.app_name);
         adb.setIcon(android.R.drawable.ic_dialog_alert);
         adb.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){
               dialog.dismiss();
               returnToProfiles();
            }
         });
         adb.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int id){
               dialog.dismiss();
               long gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();
               NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsInstruments);
               NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver( gpsInstruments, true, true);
            }
         });
         adb.setMessage(R.string.MsgConfigRover);
         adb.create().show();
      }
      else {

         long gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();
         NativeLibGmw3dtgp.LibGps_EnableBaseCoordChange( NativeLibGmw8flce.GetLibGps(), false);
         NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsInstruments);
         NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver( gpsInstruments, true, true);
         startCreateGrpGps( staz);
      }
   }

   /**
    * Runs on the FileOpTask background thread, so it must not touch views. mustSave is the task's
    * new-file flag. When it is set, a new project is saved; the cloud id selects the path: 0
    * creates a cloud project first, a positive id updates that project first, and a negative id
    * (the -1 default of the extras) saves only locally. Otherwise the file is read into new or
    * existing data. The result is the success of the last native call made.
    */
   private boolean saveOrLoadProject( boolean mustSave, String prjFile, long uploadToCloudId, boolean freshData) {
      boolean ret = false;
      if( mustSave) {        
         if(freshData) {
            // A new project gets a new data container before anything is written.
            NativeLibGmw8flce.CreateMeridDati();
         }

         // The code library configuration is loaded before the first save, so the file includes
         // it.
         NativeLibGmw2dtgn.LibCodes_LoadConfig( NativeLibGmw8flce.GetLibCodes());

         if( uploadToCloudId == 0) {
            // The cloud project name is the file name without its last extension; for example,
            // "/data/road.v2.fce" gives "road.v2". prjFile must therefore contain a '.' after its
            // last '/'.
            String prjName = prjFile.substring( prjFile.lastIndexOf( '/')+1, prjFile.lastIndexOf('.'));
            long id = NativeLibGmw2dtgn.CCloudManager_CreatePrj( prjName);
            // A cloud id of 0 or less skips the save and returns false. The cloud fields are
            // written only after a successful save, starting at version 1.
            ret = id > 0 ? NativeLibGmw8flce.SalvaFileFCE( prjFile, true) : false;
            if( ret) {
               long cloudPrj = NativeLibGmw8flce.GetCloudProject();
               NativeLibGmw2dtgn.CCloudProject_SetPrjId( cloudPrj, id);
               NativeLibGmw2dtgn.CCloudProject_SetCloud( cloudPrj, true);
               NativeLibGmw2dtgn.CCloudProject_SetPrjVer( cloudPrj, 1);
            }
         }
         else if( uploadToCloudId > 0) {
            long cloudPrj = NativeLibGmw8flce.GetCloudProject();
            NativeLibGmw2dtgn.CCloudProject_SetPrjId( cloudPrj, uploadToCloudId);
            NativeLibGmw2dtgn.CCloudProject_SetCloud( cloudPrj, true);
            // The local save happens only after the cloud update reports success.
            ret = NativeLibGmw2dtgn.CCloudManager_Update( cloudPrj, true);
            if( ret) {
               ret = NativeLibGmw8flce.SalvaFileFCE( prjFile, true);
            }
         }
         else
         {
            ret = NativeLibGmw8flce.SalvaFileFCE( prjFile, true);
         }
      } else {
         // Both FileOpTask uses that reach this method pass loadMode as true, so a load always
         // reads into newly created data.
         long mdi = freshData ? NativeLibGmw8flce.CreateMeridDati() : NativeLibGmw8flce.GetMeridDati();
         // The CAD accessor is bound before the read so the CAD engine has it while the file
         // loads.
         NativeLibGcd6cden.GcadEng_SetCADAccessor( NativeLibGmw8flce.GetCadEng (), cadRegHandle);
         ret = NativeLibGmw8flce.LeggeFileFCEFW1( mdi, prjFile);
      }
      return ret;
   }

   /**
    * Callers are setCurrentJobFromSave, onFileOpened and the Save As result (108). prjFile must
    * contain a '.' after its last '/', otherwise substring throws.
    */
   private void setCurrentJob( String prjFile) {

      // Same rule as in saveOrLoadProject: "/jobs/site1.dat" becomes the project name "site1". The
      // full path is kept as the project file name, which Save As (code 108) compares against the new
      // file.
      String projectName = prjFile.substring( prjFile.lastIndexOf( "/")+1, prjFile.lastIndexOf( "."));
      // Both values live in the application object, where refreshView reads the name for the
      // label.
      BaseApplication myApp = (BaseApplication)getApplication();
      myApp.setProjectName( projectName);
      myApp.setProjectFileName( prjFile);
   }

   /**
    * Acts only when a current GPS group exists. If that group has no coordinate conversion, or has
    * one that is not ready, a new conversion is added to the list, attached to the group and
    * opened in calibration under 150.
    */
   private void checkConvCoord() {
      long libGps = NativeLibGmw8flce.GetLibGps();
      long grpGps = NativeLibGmw3dtgp.LibGps_GetCurrGrp( libGps);
      if( grpGps != 0) {
         long cc = NativeLibGmw3dtgp.GrpGps_GetConvCoord( grpGps);
         if( cc == 0 || !NativeLibGc2cogr.ConvCoord_IsConvCoordReady( cc)) {

            CustomToast.makeInfoToast( this, R.string.ToastMsgNoConvCoord, Toast.LENGTH_LONG).show();
            // AddConvCo returns the index of the new entry, and GetConvCoAt turns that index into
            // the handle that is attached to the group and passed to the dialog.
            long convCo = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt( libGps, NativeLibGmw3dtgp.LibGpsListCC_AddConvCo( libGps));
            NativeLibGmw3dtgp.GrpGps_SetConvCoord( grpGps, convCo);

            // start the calibration
            Intent topoOpenIntent = new Intent( this, JDlgUserCalibrationMain.class);
            topoOpenIntent.putExtra("pConvCoordUsed", convCo);
            startActivityForResult( topoOpenIntent, 150);
         }
      }
   }

   /**
    * Continues each dialog flow from its request code. Most branches open the next dialog or free
    * the native objects that the flow created. super.onActivityResult runs at the end, except on
    * the two early returns after a failed point computation.
    */
   @Override
   protected void onActivityResult(int requestCode , int resultCode, Intent data) { 

      // On OK, FileOpTask loads or creates the chosen job in the background and then calls
      // setCurrentJobFromSave. If the chooser is cancelled while no project is loaded, it opens
      // again, so the screen is never left without a project.
      if( requestCode == 101) {
         if( resultCode == RESULT_OK) {
            boolean isNew = data.getBooleanExtra( "IsANewFile", false);
            String newPrj = data.getStringExtra( "PathJobFile");
            String selProfile = data.getStringExtra( "ProfileName");
            long cloudId = data.getLongExtra( "CloudId", -1);
            new FileOpTask( isNew, newPrj, cloudId, true, selProfile).execute( requestCode);
         }
         else if( !NativeLibGmw8flce.IsProjectLoaded()) { 
            returnToProfiles();
         }
      } else if( requestCode == 103) { 
         // Mode 1 gets continuous mode back and topog measuring marked inactive before the result
         // is handled.
         if( getUserMode() == 1) {
            setContinuous( true);
            setTopoMeasActive( false);
         }

         switch( resultCode) {
         // For a profile that is neither topog nor visualization, the rover setup runs, using
         // station mode when the profile is both GPS and topog. A topog profile goes to the
         // station check.
         case 100:
            refreshView( true);

            long userProfile = NativeLibGmw8flce.GetUserProf();
            boolean topoMode = NativeLibGmw2scom.UserProfile_IsProfileTopog( userProfile);
            if( !topoMode && !NativeLibGmw2scom.UserProfile_IsProfileVisualization( userProfile)) {
               startRoverSetup( NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog( userProfile));
            } else if( topoMode) {
               checkStazOri();
            }
            break; 
         // Acts only when the receiver is connected. With receiver type 1, the group dialog
         // follows, and its result enables base coordinate changes again. With any other type,
         // they are enabled again here.
         case 101:
            if( isConnectionReady( true)) {
               long gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();
               NativeLibGmw3dtgp.LibGps_EnableBaseCoordChange( NativeLibGmw8flce.GetLibGps(), false);
               NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsInstruments);
               NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver( gpsInstruments, true, true);

               int gpsTypeRic = NativeLibGmw2scom.UserProfile_GetGPSTypeRic( NativeLibGmw8flce.GetUserProf());
               if( gpsTypeRic == 1) {
                  startCreateGrpGps( false);
               }
               else {
                  NativeLibGmw3dtgp.LibGps_EnableBaseCoordChange( NativeLibGmw8flce.GetLibGps(), true);
               }
            }
            break;
         case 102: 
            returnToProfiles();
            break;
         }
      } else if( requestCode == 100 ) { // Manage strum   
         if( resultCode == RESULT_OK) {
            long userProfile = NativeLibGmw8flce.GetUserProf();
            if( getUserMode() == 0 ||
                  NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog( userProfile)) {
               // set the strum protocol to gps
               int nGpsModelSc = NativeLibGmw2scom.UserProfile_GetGPSModel( userProfile);
               NativeLibGmw4cmsa.CEStrumentiGps_SetProtocolType( NativeLibGmw8flce.GetStrumentiGps(), nGpsModelSc);  
            }
            showMenuPage(getUserMode() == 0 ? 11 : 3);
            invalidateOptionsMenu();
            startAutoConfigRic(); 
         }
      }  else if( requestCode == 104) { 
         boolean bstaz = false;
         if( data != null) {
            bstaz = data.getBooleanExtra( "bStaz", false);
         }
         // Enabled again on every result, because the starters of this dialog disabled it before
         // opening it.
         NativeLibGmw3dtgp.LibGps_EnableBaseCoordChange( NativeLibGmw8flce.GetLibGps(), true);

         // OK continues to calibration. On cancel, station mode checks for a station, and GPS mode
         // checks the coordinate conversion.
         if( resultCode == RESULT_OK) {
            startCalibration( bstaz);
            refreshView( true);
         } else {
            if( bstaz) {
               refreshView( true);
               checkStazOri();
            } else {
               checkConvCoord();
               refreshView( true);
            }
         }
      } else if( requestCode == 105) {
         long pt = data.getLongExtra( "pPtSelezAr", 0);
         if( resultCode == RESULT_OK) {
            if( pt != 0) {
               if( getUserMode() == 0) {
                  Intent pickGps = new Intent(this, JDlgGpsPickMain.class);
                  pickGps.putExtra("PtDaSelezAr", pt);
                  startActivityForResult( pickGps, 118);
               }
               else if( getUserMode() == 1) {
                  long scr = NativeLibGmw5ucsa.AcquisPtEx_New();
                  long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp());
                  Intent pickIntent = new Intent(this, JDlgTopoPickMain.class);
                  pickIntent.putExtra("pPtDaSelezAr", pt);
                  pickIntent.putExtra("TargetSta", sta);
                  pickIntent.putExtra("PickAcquisPt", scr);
                  startActivityForResult( pickIntent, 119);
               }
            }
         }
         else  {
            if( pt != 0) {
               NativeLibGmw4uclc.CPtSelezAr_Delete( pt);
            }
         }
      } else if( requestCode == 116) {

         Bundle extras = data.getExtras(); 
         long plnCalcLine = extras.getLong( "pCalcLinePick");

         if( resultCode == RESULT_OK) {           
            if( plnCalcLine != 0) {
               Intent lineOpzIntent = new Intent( this, JDlgOpzLine.class);
               lineOpzIntent.putExtra("pCalcLineToPicc", plnCalcLine);
               lineOpzIntent.putExtra("iPickMode", NativeLibGmw4uclc.PICK_MODE_LINE);
               startActivityForResult( lineOpzIntent, 117);
            }
         }
         else {
            // must delete the plnCalcLine object
            NativeLibGmw4uclc.CalcLinePiccBase_Delete( plnCalcLine);
         }
      } else if( requestCode == 124) {

         Bundle extras = data.getExtras(); 
         long plnCalcLine = extras.getLong( "pCalcPolylineToPicc");

         if( resultCode == RESULT_OK) {           
            if( plnCalcLine != 0) {
               Intent lineOpzIntent = new Intent( this, JDlgOpzLine.class);

               lineOpzIntent.putExtra("pCalcLineToPicc", plnCalcLine );
               lineOpzIntent.putExtra("iPickMode", NativeLibGmw4uclc.PICK_MODE_POLYLINE );

               startActivityForResult( lineOpzIntent, 117);
            }
         }
         else {
            // must delete the plnCalcLine object
            NativeLibGmw4uclc.CalcLinePiccBase_Delete( plnCalcLine);
         }
      } else if( requestCode == 123) {

         Bundle extras = data.getExtras(); 
         long plnCalcLine = extras.getLong( "pCalcArcToPicc");

         if( resultCode == RESULT_OK) {           
            if( plnCalcLine != 0) {
               Intent lineOpzIntent = new Intent( this, JDlgOpzLine.class);

               lineOpzIntent.putExtra("pCalcLineToPicc", plnCalcLine );
               lineOpzIntent.putExtra("iPickMode", NativeLibGmw4uclc.PICK_MODE_ARC);

               startActivityForResult( lineOpzIntent, 125);
            }
         }
         else {
            if( plnCalcLine != 0) {
               // must delete the plnCalcLine object
               NativeLibGmw4uclc.CalcLinePiccBase_Delete( plnCalcLine);
            }
         }
      } else if( requestCode == 128) {

         Bundle extras = data.getExtras(); 
         long plnCalcPlane = extras.getLong( "pCalcPlaneToPicc");
         if( resultCode == RESULT_OK) {
            if( plnCalcPlane != 0) {
               Intent planeOpzIntent = new Intent( this, JDlgOpzPlane.class);
               planeOpzIntent.putExtra("pCalcPlaneToPicc", plnCalcPlane);
               startActivityForResult( planeOpzIntent, 129);
            }
         }
         else {
            if( plnCalcPlane != 0) {
               NativeLibGmw4uclc.CalcLinePiccBase_Delete( plnCalcPlane);
            }
         }
      } else if (requestCode == 117 || requestCode == 124 || requestCode == 125) {

         Bundle extras = data.getExtras();
         long plnCalcLine = extras.getLong("pCalcLineToPicc");

         if (resultCode == RESULT_OK) {

            // The pick mode comes back from the options dialog, because the 117 request code alone
            // does not tell an arc from a line.
            int pickMode = extras.getInt("iPickMode");

            if (plnCalcLine != 0) {

               int ptsCreateResult = 0;

               if (pickMode == NativeLibGmw4uclc.PICK_MODE_ARC) {

                  ptsCreateResult = NativeLibGmw4uclc.CalcArcPiccBase_CalcolaPunti( plnCalcLine);

               } else {

                  ptsCreateResult = NativeLibGmw4uclc.CalcLinePiccBase_CalcolaPunti( plnCalcLine);
               }
               if (ptsCreateResult != 0) {

                  if (pickMode == NativeLibGmw4uclc.PICK_MODE_ARC) {

                     double radius = NativeLibGmw4uclc.CalcArcPicc_GetArcRadius(plnCalcLine);
                     double arcLen = NativeLibGmw4uclc.CalcArcPicc_GetArcLen(plnCalcLine);

                     String msg = "";
                     // Result 1 reports the radius, 2 reports the arc length, and any other
                     // non-zero value reports both. Each number is formatted by
                     // formatDouble(value, 0, 4), and the text ends with "]".
                     switch (ptsCreateResult) {
                     case 1:
                        msg = getString(R.string.ErrorMsg_PicchArc_Rad) + NativeLibMercurio.formatDouble( radius, 0, 4) + new String("]");
                        break;
                     case 2:
                        msg = getString(R.string.ErrorMsg_PicchArc_Len) + NativeLibMercurio.formatDouble( arcLen, 0, 4) + new String("]");
                        break;
                     default:
                        msg = getString(R.string.ErrorMsg_PicchArc_RadLen1) + NativeLibMercurio.formatDouble( radius, 0, 4)
                        + getString(R.string.ErrorMsg_PicchArc_RadLen2) + NativeLibMercurio.formatDouble( arcLen, 0, 4)
                        + new String("]");
                        break;
                     }
                     CustomToast.makeInfoTextToast(this, msg, Toast.LENGTH_LONG).show();
                  }
                  // torno al dialogo per correggere i dati
                  Intent lineOpzIntent = new Intent(this, JDlgOpzLine.class);
                  lineOpzIntent.putExtra("pCalcLineToPicc", plnCalcLine);
                  lineOpzIntent.putExtra("iPickMode", pickMode);
                  // The reopened dialog gets the same pick mode and object. For an arc this means
                  // the next result arrives under 117 but is still computed as an arc.
                  startActivityForResult(lineOpzIntent, 117);
                  // Returning here skips super.onActivityResult for this result.
                  return;
               }

               if (getUserMode() == 0) {
                  Intent pickGps = new Intent(this, JDlgGpsPickMain.class);
                  pickGps.putExtra("PtDaSelezAr", plnCalcLine);
                  startActivityForResult(pickGps, 118);
               } else if (getUserMode() == 1) {
                  long scr = NativeLibGmw5ucsa.AcquisPtEx_New();
                  long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp());
                  Intent pickIntent = new Intent(this, JDlgTopoPickMain.class);
                  pickIntent.putExtra("pPtDaSelezAr", plnCalcLine);
                  pickIntent.putExtra("TargetSta", sta);
                  pickIntent.putExtra("PickAcquisPt", scr);
                  startActivityForResult(pickIntent, 119);
               }
            }
         } else {
            // Cancelling the options goes back to the selection dialog for the object's shape,
            // with the same object. The starter clears the object's point vector before reopening.
            if (plnCalcLine != 0) {
               if (NativeLibGmw4uclc.CPtSelezAr_IsOnArc(plnCalcLine)) {
                  startArcPicc(plnCalcLine); // se ho annullato svuoto i punti
               } else if (NativeLibGmw4uclc.CPtSelezAr_IsOnLine(plnCalcLine)) {
                  startLinePicc(plnCalcLine); // se ho annullato svuoto i punti
               } else if (NativeLibGmw4uclc.CPtSelezAr_IsOnPolyLine(plnCalcLine)) {
                  startPolylinePicc(plnCalcLine);
               }
            }
         }
      } else if( requestCode == 129) {
         Bundle extras = data.getExtras(); 
         long plnCalcPlane = extras.getLong( "pCalcPlaneToPicc");
         if( resultCode == RESULT_OK) {
            if( plnCalcPlane != 0) {

               int ptsCreateResult = NativeLibGmw4uclc.CalcPlanePiccBase_CalcolaPunti( plnCalcPlane );
               if( ptsCreateResult != 0) 
               {
                  String msg = "";
                  switch( ptsCreateResult) {
                  case 1: msg = getString( R.string.ErrorMsg_PicchPlane_Pnts);  break;
                  case 2: msg = getString( R.string.ErrorMsg_PicchPlane_MaxPnts);  break;
                  case 3: msg = getString( R.string.ErrorMsg_PicchPlane_Dtm); break;
                  }
                  CustomToast.makeInfoTextToast( this, msg, Toast.LENGTH_LONG).show();

                  // torno al dialogo per correggere i dati
                  Intent lineOpzIntent = new Intent( this, JDlgOpzPlane.class);
                  lineOpzIntent.putExtra("pCalcPlaneToPicc", plnCalcPlane);
                  startActivityForResult( lineOpzIntent, 129);
                  return;
               } 

               if( getUserMode() == 0) {
                  Intent pickGps = new Intent(this, JDlgGpsPickMain.class);
                  pickGps.putExtra("PtDaSelezAr", plnCalcPlane);
                  startActivityForResult( pickGps, 118);
               } else if( getUserMode() == 1) {
                  long scr = NativeLibGmw5ucsa.AcquisPtEx_New();
                  long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp());
                  Intent pickIntent = new Intent(this, JDlgTopoPickMain.class);
                  pickIntent.putExtra("pPtDaSelezAr", plnCalcPlane);
                  pickIntent.putExtra("TargetSta", sta);
                  pickIntent.putExtra("PickAcquisPt", scr);
                  startActivityForResult( pickIntent, 119);
               }
            }
         }
         else {
            if( plnCalcPlane != 0) {
               startPlanePicc( plnCalcPlane);  
            }
         }
      } else if( requestCode == 130) {

         Bundle extras = data.getExtras(); 
         long plnCalcLine = extras.getLong( "pCalcPrflPick");

         if( resultCode == RESULT_OK) {           
            if( plnCalcLine != 0) {

               Intent lineOpzIntent = new Intent( this, JDlgSelProfilePlaniMain.class);
               lineOpzIntent.putExtra("pCalcProfileToPicc", plnCalcLine);
               startActivityForResult( lineOpzIntent, 131);
            }
         }
         else {
            // must delete the plnCalcLine object
            if( plnCalcLine != 0) {
               NativeLibGmw4uclc.CCalcLinePiccPrflBase_Delete( plnCalcLine);
            }
         }
      } else if( requestCode == 131) {

         Bundle extras = data.getExtras(); 
         long plnCalcCurvedLine = extras.getLong( "pCalcProfileToPicc");

         if( resultCode == RESULT_OK) {           
            if( plnCalcCurvedLine != 0) {

               Intent lineOpzIntent = new Intent( this, JDlgSelProfileAltiMain.class);
               lineOpzIntent.putExtra("pCalcProfileToPicc", plnCalcCurvedLine);
               startActivityForResult( lineOpzIntent, 132);
            }
         }
         else {
            // must delete the plnCalcLine object
            if( plnCalcCurvedLine != 0) {
               NativeLibGmw4uclc.CCalcLinePiccPrflBase_Delete( plnCalcCurvedLine);
            }
         }
      } else if( requestCode == 133) {

         Bundle extras = data.getExtras(); 
         long plnCalcLine = extras.getLong( "pCalcPrflPick");

         if( resultCode == RESULT_OK) {           
            if( getUserMode() == 0) {
               Intent pickGps = new Intent(this, JDlgGpsPickMain.class);
               pickGps.putExtra("PtDaSelezAr", plnCalcLine);
               startActivityForResult( pickGps, 118);
            } else if( getUserMode() == 1) {
               long scr = NativeLibGmw5ucsa.AcquisPtEx_New();
               long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp());
               Intent pickIntent = new Intent(this, JDlgTopoPickMain.class);
               pickIntent.putExtra("pPtDaSelezAr", plnCalcLine);
               pickIntent.putExtra("TargetSta", sta);
               pickIntent.putExtra("PickAcquisPt", scr);
               startActivityForResult( pickIntent, 119);
            }
         }
         else {
            // must delete the plnCalcLine object
            if( plnCalcLine != 0) {
               NativeLibGmw4uclc.CCalcLinePiccPrflBase_Delete( plnCalcLine);
            }            	
         }
      } else if( requestCode == 118) { 
         new FileOpTask( data).execute( requestCode);
      } else if( requestCode == 119) { 
         setContinuous(true);
         new FileOpTask( data).execute( requestCode);
      } else if( requestCode == 122) {
         if( data != null) {
            Bundle extras = data.getExtras();
            long acquisPt = extras.getLong( "argAcquisPt");
            NativeLibGmw5ucsa.AcquisPtEx_Delete( acquisPt);
         }
         setContinuous(true);
         NativeLibGmw8flce.SalvaTmpFileFCE();
      } else if( requestCode == 121) {
         setContinuous( true);
         NativeLibGmw8flce.SalvaTmpFileFCE();
      } else if( requestCode == 106) { 
         new FileOpTask( "").execute( requestCode);

         long mainGps = NativeLibGmw8flce.GetLibGps();
         long grpGps = NativeLibGmw3dtgp.LibGps_GetCurrGrp( mainGps);
         if( grpGps != 0) {

            // One-element array used as an out parameter that receives the index of the current
            // group.
            int[] grpIndex = new int [1];  
            NativeLibGmw3dtgp.LibGps_GetIndiciDiGrp( mainGps, grpGps, grpIndex);

            NativeLibGmw5ucsa.CalcCoordGrpGps( mainGps, grpIndex[0]);
            NativeLibGmw3dtgp.GrpGps_doOnConvCoordChanged( grpGps);
         }

         // A station-mode calibration then checks that the job has a station.
         if( data !=null && data.getBooleanExtra( "bStaz", false) ) {
            checkStazOri();
         }
      } else if( requestCode == 107) { 
         new FileOpTask( "").execute( requestCode);
      } else if( requestCode == 150) {
         long mainGps = NativeLibGmw8flce.GetLibGps();
         long grpGps = NativeLibGmw3dtgp.LibGps_GetCurrGrp( mainGps);
         if( resultCode == RESULT_OK) {
            NativeLibGmw3dtgp.GrpGps_doOnConvCoordChanged( grpGps);  
            new FileOpTask( "").execute( requestCode);
         } else {
            // forget the CalibrationBase
            NativeLibGmw3dtgp.GrpGps_SetConvCoord( grpGps, 0);
            int ccCount = NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo( mainGps);
            if( ccCount > 0) {
               NativeLibGmw3dtgp.LibGpsListCC_DelConvCo( mainGps, ccCount -1);
            }
            checkConvCoord();
         }
      } else if( requestCode == 108) { 
      
         // The file is written into the job folder under the entered name. Only after a successful
         // save is the ini updated, the images moved (when the path changed) and the project
         // switched. Example: file "/jobs/a.dat" and name "b.dat" give "/jobs/b.dat", and the
         // images move.
         if( resultCode == RESULT_OK) {
            String lastJob = data.getStringExtra( "sNameProfile");

            String oldJobFile = ((BaseApplication)getApplication()).getProjectFileName();
            String jobFolder = NativeLibGdk1io.GetJobFolderNoSlash() + "/";
            String newJobFile = jobFolder + lastJob;

            if( NativeLibGmw8flce.SalvaFileFCE( newJobFile, true)) {
               NativeLibGdk1io.WriteStringValueInIni( "MeridCantiereParams", "LastJobUsed", lastJob);

               if( newJobFile.compareTo( oldJobFile) != 0) {
                  NativeLibGmw8flce.MoveAllImage( oldJobFile, newJobFile); // nomi file diversi aggiorna le immagini
               }
               setCurrentJob( newJobFile);

               refreshView( false);
            }
         }

      } else if( requestCode == 109) { 
         if( resultCode == 700) {
            switch(getUserMode()){
            case 0: showMenuPage(14); break;
            case 1: showMenuPage(6); break;
            case 2: showMenuPage(21); break;
            }
         } else if( resultCode == 701) {
            switch(getUserMode()){
            case 0: showMenuPage(15); break;
            case 1: showMenuPage(7); break;
            case 2: showMenuPage(22); break;
            }
         }
      } else if( requestCode == 110) {
         if( resultCode == RESULT_OK) {

            long gpsIntruments = NativeLibGmw8flce.GetStrumentiGps();
            long gpsUsrProfile = NativeLibGmw8flce.GetUserProf();
            if( gpsIntruments != 0) {
               NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( gpsIntruments);
               NativeLibGmw4cmsa.CEStrumentiGps_SetOpzSatFromRic( gpsIntruments, gpsUsrProfile);
               NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset( gpsIntruments, false);
               NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsIntruments);
            }
         }
      } else if( requestCode == 111) {
         if( resultCode == RESULT_OK) {

            long gpsIntruments = NativeLibGmw8flce.GetStrumentiGps();
            long gpsUsrProfile = NativeLibGmw8flce.GetUserProf();
            if( gpsIntruments != 0) {
               NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( gpsIntruments);
               NativeLibGmw4cmsa.CEStrumentiGps_SetOpzRicMsgRTK( gpsIntruments, gpsUsrProfile);
               NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset( gpsIntruments, false);
               NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsIntruments);
            }
         }
      } else if( requestCode == 112) {
         if( resultCode == RESULT_OK) {

            long gpsIntruments = NativeLibGmw8flce.GetStrumentiGps();
            long gpsUsrProfile = NativeLibGmw8flce.GetUserProf();
            if( gpsIntruments != 0) {
               NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( gpsIntruments);
               NativeLibGmw4cmsa.CEStrumentiGps_SetOpzFormatMsgRTK( gpsIntruments, gpsUsrProfile);
               NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset( gpsIntruments, false);
               NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsIntruments);
            }
         }
      } else if( requestCode == 113 || requestCode == 114 || requestCode == 115 || requestCode == 139) {   
         // nothing to do when these dialogs close
      } else if( requestCode == 140) {   

         NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( NativeLibGmw8flce.GetStrumentiGps());

      } else if( requestCode == 500) {

         // Bluetooth enable result. On OK, a receiver connection starts unless the service state
         // is already 3.
         if( resultCode == RESULT_OK) {

            CustomToast.makeInfoToast(this, R.string.BTCmdsInfoBTActiveMsg, Toast.LENGTH_LONG).show();
            if( m_oGmwsvBTCmdsService.get().getState() != 3) {
               connectRic();
            }
         } else {
            CustomToast.makeErrorToast(this, R.string.ToastMsgNoBtActivated, Toast.LENGTH_LONG).show();
         }
      } else if( requestCode == 141) {  
         if( resultCode == RESULT_OK) {

            Intent topoProfiles = new Intent(this, JDlgUserProfileSinglePage.class);
            topoProfiles.putExtra("nProfilePage", 23);
            startActivity(topoProfiles);
         }
      } else if( requestCode == 501) {

         // Same as 500, for the topog instrument.
         if( resultCode == RESULT_OK) {

            CustomToast.makeInfoToast(this, R.string.BTCmdsInfoBTActiveMsg, Toast.LENGTH_LONG).show();
            if( m_oGmwsvBTCmdsService.get().getState() != 3) {
               connectTop();
            }
         } else {
            CustomToast.makeErrorToast(this, R.string.ToastMsgNoBtActivated, Toast.LENGTH_LONG).show();
         }
      } else if( requestCode == 502) {

         // Device picked for the receiver. Connection type 0 uses the returned Bluetooth address
         // and secure-pairing flag; any other type connects over USB.
         if( resultCode == RESULT_OK) {

            int deviceType = NativeLibGmw2scom.UserProfile_GetGPSTypeConn( NativeLibGmw8flce.GetUserProf()); 
            if( deviceType == 0) {
               connectWithABTGpsDevice( data.getExtras().getString( JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS), 
                     data.getExtras().getBoolean( JBTDiscoverActivity.EXTRA_DEVICE_SECUREPAIR));
            }
            else {
               connectGpsUsb();
            }
         } else {
            CustomToast.makeErrorToast(this, R.string.ToastMsgNoDeviceConnect, Toast.LENGTH_LONG).show();
         }
      } else if( requestCode == 503) {

         // Device picked for the topog instrument. Connection type 0 uses Bluetooth, other types
         // use USB. The protocol type is set after either path.
         if( resultCode == RESULT_OK) {

            int deviceType = NativeLibGmw2scom.UserProfile_GetTopogTypeConn( NativeLibGmw8flce.GetUserProf());
            if( deviceType == 0) {
               connectWithABTTopoDevice(data.getExtras().getString( JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS), 
                     data.getExtras().getBoolean( JBTDiscoverActivity.EXTRA_DEVICE_SECUREPAIR)); 
            } else {
               connectTopoUsb();
            }
            // set the protocol 
            NativeLibGmw6cmsa.CEStrumentiTop_SetProtocolType( NativeLibGmw8flce.GetStrumentiTop());
         } else {
            CustomToast.makeErrorToast(this, R.string.ToastMsgNoDeviceConnect, Toast.LENGTH_LONG).show();
         }
      } else if( requestCode == 102) {

         if( resultCode == RESULT_OK) {
            startWizardOriSta( 0); 
         }
      } else if( requestCode == 120) {  
         if( resultCode == RESULT_OK) {

            boolean oriCme = NativeLibGmw6cmsa.CEStrumentiTop_SendUpdateConfigurationParam( NativeLibGmw8flce.GetStrumentiTop());

            if( oriCme == false) {
               CustomToast.makeInfoTextToast( this, getResources().getString( R.string.ToastMsgMotErr), Toast.LENGTH_LONG).show();
            }
         }
      } else if( requestCode == 126) {
         NativeLibGmw8flce.SalvaTmpFileFCE();

         Bundle extras = data.getExtras();

         long calcSezPtr = extras.getLong( "pCalcSezioni");
         long scanSezPtr = extras.getLong( "pScanSezOpz");
         long plnCalcLine = extras.getLong( "pCalcLinePicc");

         if( resultCode == RESULT_OK) {
            NativeLibGmw4uclc.CScanSezOption_SaveOpzInIni( scanSezPtr);
         }                 
         NativeLibGmw4uclc.CCalcSezioni_Delete( calcSezPtr);
         NativeLibGmw4uclc.CScanSezOption_Delete( scanSezPtr);
         NativeLibGmw4uclc.CCalcLinePiccTop_Delete( plnCalcLine);

         setContinuous( true);

      } else if( requestCode == 127) {
         // End of area scanning: the temporary file is saved and continuous mode resumes.
         NativeLibGmw8flce.SalvaTmpFileFCE();
         setContinuous( true);
      } else if( requestCode == 1753) {

         ModineManager modine = ModineManager.getInstance();	       	
         if( resultCode == RESULT_OK) {
            modine.openGraph( this, data.getExtras().getLong( "pParamData"));
         } else {
            modine.freeParamData();
            modine.release();
            setContinuous( true);
         }
      } else if( requestCode == 1754) {

         // Closing the graph releases the singleton and resumes continuous mode.
         ModineManager.getInstance().release();
         setContinuous( true);
      } else if( requestCode == 135) {
         NativeLibGmw8flce.SalvaTmpFileFCE();
      } else if( requestCode == 134) {
         // On OK, the about dialog asks about leaving. Yes saves under the current file name when
         // data exists and discards additions otherwise; No discards additions. Both answers
         // return to the profile chooser.
         if( resultCode == RESULT_OK) {
            setContinuous(false);
            new AlertDialog.Builder(viewContainer.getContext())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false)
            .setTitle(R.string.TitWarning)
            .setMessage( R.string.MsgExitCodeWarn)
            .setPositiveButton(R.string.MsgResYes, 
                  new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {

                  long dati = NativeLibGmw8flce.GetMeridDati();
                  if( dati != 0) {
                     NativeLibGmw8flce.SalvaFileFCE( NativeLibGmw8flce.GetNomeFileFCE(), true);
                  }
                  else {
                     NativeLibGmw8flce.AnnullaAggiunte();            		
                  } 
                  returnToProfiles(); 
                  dialog.dismiss();
               }} ).setNegativeButton(R.string.MsgResNo, 
                     new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                              NativeLibGmw8flce.AnnullaAggiunte();
                              returnToProfiles(); 
                              dialog.dismiss();
                           }}).show();
         }
      } else if( requestCode == 136 && resultCode == RESULT_OK) {
         String fileName = data.getStringExtra( "sFileName");
         boolean isNew = data.getBooleanExtra( "bNew", false);
         long cloudId = data.getLongExtra( "iCloudId", -1);
         new FileOpTask( isNew, fileName, cloudId, true, "").execute( requestCode);
      } else if( requestCode == 137) {
         if( resultCode == RESULT_OK && data !=null) {
            switch( data.getIntExtra( "sResult", -1)) {
            case 0: saveFileAs(); break;
            case 1: copyFileAs(); break;
            case 2: openFile(); break;               
            case 3: createNewFile(); break;
            }
         }
      } else if( requestCode == 138 && resultCode == RESULT_OK && data !=null) {
         long userProfile = NativeLibGmw8flce.GetUserProf();
         // If an extra is missing, 1.7E200 is stored in its place. The profile is updated first,
         // and AdvanceSetTask then pushes it to the receiver.
         NativeLibGmw2scom.UserProfile_SetAdvanceAFPeriod( userProfile, data.getDoubleExtra( "dRate", 1.7E200));
         NativeLibGmw2scom.UserProfile_SetAdvanceVrsOption( userProfile, data.getBooleanExtra( "bVrs", false)); 	
         NativeLibGmw2scom.UserProfile_SetAdvanceIFrBaseline( userProfile, data.getDoubleExtra( "dBaselineVal", 1.7E200)); 
         NativeLibGmw2scom.UserProfile_SetAdvancePdopMaxValue( userProfile, data.getDoubleExtra( "dPdopVal", 1.7E200)); 

         advanceTask = new AdvanceSetTask();
         advanceTask.execute();
      } else if( requestCode == 142) {

         // Frees the controller created by startDtm, whatever the result.
         NativeLibGmw3dtcl.CtrlDlgDtmPrj_Delete( dtmCtrlHandle);      

      } else if( requestCode == 146 && data !=null) { // codes manager
         // On OK, both handle arrays are zeroed and the edited clone is committed into the project
         // library. The temporary file is then saved in the background.
         if( resultCode == RESULT_OK) {
            if( this.egnListNew != null) {
               for( int i=0; i< egnListNew.length; ++i) {
                  this.egnListOrig[i] = 0;
                  this.egnListNew[i] = 0;
               }
            }
            NativeLibGmw2dtgn.LibCodes_DoCommitDlgModifies( NativeLibGmw8flce.GetLibCodes(), this.egnLibCodes);   
            new FileOpTask( "").execute( requestCode);
         }
         // The clone is deleted and the fields are cleared on OK or cancel, so the next
         // showCodeLibrary starts from an empty state.
         if( this.egnLibCodes != 0) {
            NativeLibGmw2dtgn.ListCodes_DeleteCodes( this.egnLibCodes);
            this.egnLibCodes = 0;
            this.egnListOrig = null;
            this.egnListNew = null;
         }
      }
      // Reached by every branch except the two early returns above.
      super.onActivityResult(requestCode, resultCode, data);
   }   

   /**
    * After a successful receiver connection, normal messages start and data goes to the client
    * receiver. The forced refresh lets StrumMenuAdapter swap Connect for Disconnect.
    */
   @Override
   protected void onGpsConnectionResult(boolean res) {
      super.onGpsConnectionResult(res);

      if( res) {
         long strumenti = NativeLibGmw8flce.GetStrumentiGps();
         NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( strumenti);
         NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver( strumenti, true, true);
      }
      refreshView( true);
   }

   protected boolean showLoadError( int iret) {

      boolean retfunc = false;
      // 0 means the profile loaded. Codes 1 to 6 each show their own error toast and return false.
      // Any other value returns false with no toast.
      switch ( iret) {
      case 0:           retfunc = true; break;
      case 1:           retfunc = false; CustomToast.makeErrorToast(this, R.string.JPrfl_LoadProfPsw, Toast.LENGTH_LONG).show(); break;
      case 2:           retfunc = false; CustomToast.makeErrorToast(this, R.string.JPrfl_LoadProfOld, Toast.LENGTH_LONG).show(); break;
      case 3:           retfunc = false; CustomToast.makeErrorToast(this, R.string.JPrfl_LoadProfBad, Toast.LENGTH_LONG).show(); break;
      case 4:           retfunc = false; CustomToast.makeErrorToast(this, R.string.JPrfl_LoadProfNew, Toast.LENGTH_LONG).show(); break;
      case 5:           retfunc = false; CustomToast.makeErrorToast(this, R.string.JPrfl_LoadProfMod, Toast.LENGTH_LONG).show(); break;
      case 6:           retfunc = false; CustomToast.makeErrorToast(this, R.string.JPrfl_LoadProfRic, Toast.LENGTH_LONG).show(); break;
      }               
      return retfunc;
   }

   /**
    * Ids come from onPrepareOptionsMenu; unknown ids go to super. Items 1757 to 1762 are consumed
    * without any action.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) { 
      switch (item.getItemId()) { 
         case 1734:            startRoverConnectionDlg(); break;
         // The action bar home button behaves like the Back key: one page up, or the exit prompt
         // on a home page.
         case android.R.id.home:
            if( currentView != 8 && currentView != 0 && currentView != 17) {
               goBack();
            } else {
               confirmExit( true);
            }
            break;
         case 1702:            saveFile(); break;
         case 1703:            saveFileAs(); break;
         case 1704:            copyFileAs(); break;
         case 1705:            {
            switch(getUserMode()){
            case 0: showMenuPage(14); break;
            case 1: showMenuPage(6); break;
            case 2: showMenuPage(21); break;
            }} break;
         case 1706:            {
            switch(getUserMode()){
            case 0: showMenuPage(15); break;
            case 1: showMenuPage(7); break;
            case 2: showMenuPage(22); break;
            }} break;
         case 1707:            confirmExit( true); break;
         case 1708:            showMeasUnits(); break;
         case 1710:            confirmExit( false); break;
         case 1711:            createNewFile(); break;
         case 1712:            openFile(); break;
         case 1722:            startManageStrumProfile(); break;
         case 1723:            setOpzMode(); break;
         case 1724:            setOpzModeAlt(); break;
         case 1727:            showSatellites(); break;
         case 1728:            showHeightAnt(); break;
         case 1730:            showRtkForm(); break;
         case 1731:            showRtkReceive(); break;
         case 1736:            showAlarmsRtk(); break;
         case 1737:            clearNvram(); break;
         case 1738:            showAlarmsPp(); break;
         case 1739:            showAdvance(); break;
         case 1740:            startOpzOri(); break;
         case 1741:            startAzzCerchio(); break;
         case 1742:            startSetTempPress(); break;
         case 1752:            connectRic(); break;
         case 1753:            disconnectRic(); break;
         case 1754:            dispatchFunction( this, 3); break;
         case 1755:            showAbout(); break;
         case 1756:            showRecPostProc(); break;
         case 1757:
         case 1758:
         case 1759:
         case 1760:
         case 1761:
         case 1762:
            break;
         case 1763:            showBubble(); break; 
         case 1772:            checkCloudAccount(); break;
         case 1773:            sendToCloud(); break;
         case 1774:            sendToNotCloud(); break;
         default:
            return super.onOptionsItemSelected(item); 
      }
      return true;
   }   

   /**
    * Returns true when the GPS (bGps) or topog connection is ready; otherwise shows the
    * not-connected toast.
    */
   private boolean checkConnected(boolean bGps) {
      if (isConnectionReady(bGps)) return true;
      CustomToast.makeErrorToast(this, R.string.ToastMsgNotConnected, Toast.LENGTH_LONG).show();
      return false;
   } 

   /**
    * Opens the station flow only when the current job has no stations.
    */
   private void checkStazOri() {
      long cpi = NativeLibGmw8flce.GetLibCmp();
      if( NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum( cpi, NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex( cpi)) == 0) {
         startStation();
      }
   }

   /**
    * Uses a non-forced refresh, so selecting the page already on screen does not rebuild the grid.
    */
   void showMenuPage(int pageId) {
      currentView = pageId;
      refreshView(false);
   }

   /**
    * Needs a topog connection and a current station. Continuous mode is stopped, and a new
    * AcquisPtEx is passed as "argAcquisPt"; request 122 deletes it from the returned extras.
    */
   final void startMeasure() {
      long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp());
      if( checkConnected( false)) {
         if( sta == 0) {
            CustomToast.makeErrorToast( this, R.string.ToastMsgNoStazForMeas, Toast.LENGTH_LONG).show();
         } else {
            setContinuous( false);

            long scr = NativeLibGmw5ucsa.AcquisPtEx_New();

            Intent topoOpenIntent = new Intent(this, JDlgTopoAcquisMain.class);
            topoOpenIntent.putExtra( "argStation", sta);
            topoOpenIntent.putExtra( "argAcquisPt", scr);

            startActivityForResult( topoOpenIntent, 122);
         }  
      }                                
   }

   /**
    * Needs a topog connection and a current station. It creates the scan options and a topog line
    * object; request 126 deletes both together with the sections object it returns.
    */
   private void startScanSez() {
      long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp());
      if( checkConnected( false) && sta != 0) {
         if( sta == 0) {
            CustomToast.makeErrorToast( this, R.string.ToastMsgNoStazForScan, Toast.LENGTH_LONG).show();
         } else {
            setContinuous( false);

            long scrOpz = NativeLibGmw4uclc.CScanSezOption_Create();

            NativeLibGmw8flce.GetCadEng();
            NativeLibGmw8flce.GetDisPtNome();

            long picc = NativeLibGmw4uclc.CCalcLinePiccTop_Create();

            Intent topoOpenIntent = new Intent(this, JDlgScanSez_Pg1.class);
            topoOpenIntent.putExtra( "pScanSezOpz", scrOpz);
            topoOpenIntent.putExtra( "pCalcLinePicc", picc);

            startActivityForResult( topoOpenIntent, 126);
         }  
      }
   }

   /**
    * Needs a topog connection and a current station. It stops continuous mode; result 127 saves
    * and resumes.
    */
   private void startScanArea() {
      long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp());
      if( checkConnected( false) && sta != 0) {

         setContinuous( false);

         startActivityForResult( new Intent(this, JDlgScanArea_Opz.class), 127);
      }
   }

   /**
    * Refused when the profile's receiver type is 0, the same check used by the other rover-only
    * starters.
    */
   final void startGroup() {
      if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( NativeLibGmw8flce.GetUserProf()) == 0) {
         CustomToast.makeErrorToast( this, R.string.ToastMsgErrRicIsBase, Toast.LENGTH_LONG).show();
         return;
      }
      startCreateGrpGps( false);
   }

   /**
    * The receiver type is checked first, then the connection, then that a current group exists.
    */
   final void startGpsMeasure() {
      if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( NativeLibGmw8flce.GetUserProf()) == 0) {
         CustomToast.makeErrorToast( this, R.string.ToastMsgErrRicIsBase, Toast.LENGTH_LONG).show();
         return;
      }
      long grpCur = NativeLibGmw3dtgp.LibGps_GetCurrGrp( NativeLibGmw8flce.GetLibGps());
      if( checkConnected( true)) {
         if( grpCur != 0) {
            startActivityForResult( new Intent(this, JDlgGpsAcquisMain.class), 135);
         } else {
            CustomToast.makeErrorToast( this, R.string.ToastMsgNoGrpForMeas, Toast.LENGTH_LONG).show();
         }
      }
   }

   private void startCapisaldi() {
      Intent topoOpen = new Intent( this, JDlgCrashInsCapisaldi.class);
      startActivity( topoOpen); 
   }

   /**
    * Opens the CAD view under 109; the result can jump to the import or export page.
    */
   final void startCad() {

      Intent intent = new Intent(this, JDlgMercurioCADView.class);
      intent.putExtra("CreateCadActivity", true);
      intent.putExtra("HelpMessageID", 0);
      startActivityForResult(intent, 109);

   }

   /**
    * Does nothing before a project is loaded or while a cloud HTTP transfer is running. On Yes,
    * continuous mode stops. With data and ask_for_save, FileOpTask 200 saves under the current
    * file name in the background and then returns to the profiles whatever the save result.
    * Without ask_for_save, additions are discarded and the profiles open.
    */
   final void confirmExit(final boolean ask_for_save) {
      
      if(viewContainer == null) return;      

      if(NativeLibGmw2dtgn.CCloudManager_IsHttpConnInProcess())
      {
         CustomToast.makeErrorToast(this, R.string.cloud_httpconninprocess, Toast.LENGTH_LONG).show();
         return;
      }
      
      new AlertDialog.Builder(viewContainer.getContext())
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setCancelable(false)
      .setTitle(R.string.TitWarning)
      .setMessage( ask_for_save ? R.string.MsgExitWarn : R.string.MsgExitNoSaveWarn )
      .setPositiveButton(R.string.MsgResYes, 
            new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) { 
            // When GetMeridDati returns 0, Yes only stops continuous mode and leaves the screen as
            // it is.
            setContinuous(false);
            long dati = NativeLibGmw8flce.GetMeridDati();
            if( dati != 0) {
               if( ask_for_save) {
                  String nomeF = NativeLibGmw8flce.GetNomeFileFCE();
                  new FileOpTask( nomeF).execute( 200);
               } else {
                  NativeLibGmw8flce.AnnullaAggiunte();
                  returnToProfiles(); 
               }
            } 
         }
      }).setNegativeButton(R.string.MsgResNo, null).show();

   }

   /**
    * A project with no jobs first gets the job parameters wizard, whose OK result leads to the
    * orientation wizard. Otherwise the orientation wizard opens directly.
    */
   final void startStation() {
      if( NativeLibGmw3dtlc.LibCmp_GetJobArSize( NativeLibGmw8flce.GetLibCmp()) == 0) {
         // apro common bar
         startJobParams();    		
      } else {
         // apro wizard ori sta
         startWizardOriSta( 0);    		 
      }
      // The forced rebuild runs right after the launch, not after the dialog returns.
      refreshView( true);
   }

   /**
    * Mode 0 needs a rover receiver type and a current group, then opens the conversion selection
    * under 107. Mode 1 needs a topog connection and a current station, then opens the orientation
    * wizard for that station. Mode 2 does nothing.
    */
   final void startOrientation() {
      if( getUserMode() == 0) {

         if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( NativeLibGmw8flce.GetUserProf()) == 0) {
            CustomToast.makeErrorToast( this, R.string.ToastMsgErrRicIsBase, Toast.LENGTH_LONG).show();
            return;
         }
         if( NativeLibGmw3dtgp.LibGps_GetCurrGrp( NativeLibGmw8flce.GetLibGps()) == 0) {
            CustomToast.makeErrorToast( this, R.string.ToastMsgNoGrpForOri, Toast.LENGTH_LONG).show();
         } else {
            Intent topoOpenIntent = new Intent(this, JDlgSelezConvCoord.class);
            topoOpenIntent.putExtra("bOnlySel", false);
            startActivityForResult( topoOpenIntent, 107);
         }			      
      }
      else if( getUserMode() == 1 && checkConnected(false)) {
         long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp());
         if( sta != 0) {
            startWizardOriSta( sta);
         }
         else {
            CustomToast.makeErrorToast( this, R.string.ToastMsgNoStazForOri, Toast.LENGTH_LONG).show();
         }
      }
   }

   /**
    * Archive page for each mode: 10, 2 or 18.
    */
   final void showArc() {
      switch(getUserMode()){
      case 0: showMenuPage( 10); break;
      case 1: showMenuPage( 2); break;
      case 2: showMenuPage( 18); break;
      }
   }

   /**
    * Calculate page for each mode: 24, 25 or 23. goBack returns from these to 8, 0 and 17.
    */
   private void showCalculate() {
      switch(getUserMode()){
      case 0: showMenuPage( 24); break;
      case 1: showMenuPage( 25); break;
      case 2: showMenuPage( 23); break;
      }
   }

   /**
    * Codes page for each mode: 27, 26 or 28.
    */
   private void showArchCode() {
      switch(getUserMode()){
      case 0: showMenuPage( 27); break;
      case 1: showMenuPage( 26); break;
      case 2: showMenuPage( 28); break;
      }
   }

   /**
    * Clones the project's code library for editing and passes the handle arrays and the clone to
    * JDlgEgnDis under 146. That result commits or discards the edits.
    */
   private void showCodeLibrary() {
      
      long symbMgr = NativeLibGmw8flce.GetDocSymMgr();
      
      // Resets the state from any earlier session before cloning.
      egnLibCodes = 0;
      this.egnListNew = null; 
      this.egnListOrig = null; 
      
      long pLibCodes = NativeLibGmw8flce.GetLibCodes();
      // The one-element array is created only when the library holds codes; otherwise null is
      // passed to the clone and to the dialog.
      if( NativeLibGmw2dtgn.LibCodes_GetNumCodes( pLibCodes) > 0) {
         this.egnListOrig = new long [1];  
      }
      
      this.egnLibCodes  = NativeLibGmw2dtgn.LibCodes_CloneCodes( pLibCodes, this.egnListOrig);
      
      Intent topoOpen = new Intent( this, JDlgEgnDis.class);
      topoOpen.putExtra( "EgnListOrig", this.egnListOrig);

      // egnListNew starts as an element-by-element copy, so the dialog receives two separate
      // arrays with the same handles.
      if( this.egnListOrig != null) {
         this.egnListNew = new long [this.egnListOrig.length];
         for( int i=0; i< this.egnListOrig.length; ++i) {
            this.egnListNew[i] = this.egnListOrig[i];
         }
      }

      topoOpen.putExtra( "EgnListNew", this.egnListNew);
      topoOpen.putExtra( "EgnSymbMgr", symbMgr);
      topoOpen.putExtra( "EgnLibCodes", this.egnLibCodes);
      
      startActivityForResult( topoOpen, 146); 
   }

   /**
    * Linework and area codes share one dialog, selected by "bArea".
    */
   private void showCodeLineworks() {
      Intent topoOpen = new Intent( this, JDlgLineworkAreaCode.class);
      topoOpen.putExtra( "bArea", false);
      startActivity( topoOpen);
   }

   private void showCodeArea() {
      Intent topoOpen = new Intent( this, JDlgLineworkAreaCode.class);
      topoOpen.putExtra( "bArea", true);
      startActivity( topoOpen);
   }

   /**
    * Every mode other than 0 opens page 3.
    */
   final void showOpz() { 
      showMenuPage( getUserMode() == 0 ? 11 : 3 );  
   }

   /**
    * Mode 0 needs a rover receiver type and a current group, then opens page 9. Mode 1 needs a
    * current station, then opens page 1. Other modes do nothing.
    */
   final void showPicchetta() {
      if( getUserMode() == 0) {
         if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( NativeLibGmw8flce.GetUserProf()) == 0) {
            CustomToast.makeErrorToast( this, R.string.ToastMsgErrRicIsBase, Toast.LENGTH_LONG).show();
         }
         else if( NativeLibGmw3dtgp.LibGps_GetCurrGrp( NativeLibGmw8flce.GetLibGps()) == 0) {
            CustomToast.makeErrorToast( this, R.string.ToastMsgNoGrpForPic, Toast.LENGTH_LONG).show();
         } else {
            showMenuPage(9);
         }
      }
      else if( getUserMode() == 1) {
         if( NativeLibGmw3dtlc.LibCmp_GetCurrSta( NativeLibGmw8flce.GetLibCmp()) == 0) {
            CustomToast.makeErrorToast( this, R.string.ToastMsgNoStazForPic, Toast.LENGTH_LONG).show();
         }
         else {
            showMenuPage(1);
         }
      }
   }

   /**
    * Creates a new CPtSelezAr when pt is 0 and otherwise reuses the one passed back after a pick.
    * Only the topog path stops continuous mode. The result arrives under 105.
    */
   void startPointSel(long pt) {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {
         if( !bGps) {
            setContinuous( false);
         }
         // apro il dialogo per selezionare il punto
         Intent wpiccLine = new Intent(this, JDlgSelPunMain.class);
         wpiccLine.putExtra( "pPtSelezAr", pt == 0 ? NativeLibGmw4uclc.CPtSelezAr_Create() : pt);
         wpiccLine.putExtra("iType", 0);
         startActivityForResult( wpiccLine, 105); 
      }
   }

   /**
    * The same creation pattern is used by the polyline, arc and plane starters.
    */
   void startLinePicc(long pt) {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {

         if( !bGps) {
            setContinuous( false);
         }
         NativeLibGmw8flce.GetCadEng();
         NativeLibGmw8flce.GetDisPtNome();

         // A reused object (pt != 0) keeps its GPS or topog type; a new one is created for the
         // current mode.
         if( pt == 0) {
            if( bGps) {
               pt = NativeLibGmw5ucsa.CalcLinePiccGps_New();  
            }
            else {
               pt = NativeLibGmw4uclc.CCalcLinePiccTop_Create();
            }
         }

         // Cleared on both new and reused objects, so the selection dialog starts without points
         // left from the previous stake-out.
         NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti( pt);

         // apro il dialogo per selezionare la linea da piccheggiare
         Intent wpiccLine = new Intent(this, JDlgSelLineMain.class);
         wpiccLine.putExtra( "pCalcLinePick", pt);
         startActivityForResult( wpiccLine, 116);
      }
   }

   /**
    * Same as startLinePicc, with polyline objects and "iDTMType" 0; the result arrives under 124.
    */
   private void startPolylinePicc(long pt) {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {

         if( !bGps) {
            setContinuous( false);
         }
         NativeLibGmw8flce.GetCadEng();
         NativeLibGmw8flce.GetDisPtNome();

         if( pt == 0) {
            if( bGps) {
               pt = NativeLibGmw5ucsa.CalcPolylinePiccGps_New();  
            }
            else {
               pt = NativeLibGmw4uclc.CCalcPolylinePiccTop_Create();
            }
         }

         NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti( pt);

         // apro il dialogo per selezionare la linea da piccheggiare
         Intent wpiccLine = new Intent(this, JDlgSelPolylineMain.class);
         wpiccLine.putExtra( "pCalcPolylineToPicc", pt);
         wpiccLine.putExtra( "iDTMType", 0);
         startActivityForResult( wpiccLine, 124);
      }
   }

   /**
    * Same as startLinePicc, with arc objects; the result arrives under 123.
    */
   void startArcPicc(long pt) {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {

         if( !bGps) {
            setContinuous( false);
         }
         NativeLibGmw8flce.GetCadEng();
         NativeLibGmw8flce.GetDisPtNome();
         if( pt == 0) {
            if( bGps) {
               pt = NativeLibGmw5ucsa.CalcArcPiccGps_New();  
            }
            else {
               pt = NativeLibGmw4uclc.CCalcArcPiccTop_Create();
            }               
         }

         NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti( pt);

         // apro il dialogo per selezionare l'arco da piccheggiare
         Intent wpiccLine = new Intent(this, JDlgSelArcMain.class);
         wpiccLine.putExtra( "pCalcArcToPicc", pt);
         startActivityForResult( wpiccLine, 123);
      }
   }

   /**
    * Same as startLinePicc, with plane objects; the result arrives under 128.
    */
   void startPlanePicc(long pt) {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {

         if( !bGps) {
            setContinuous( false);
         }
         NativeLibGmw8flce.GetCadEng();
         NativeLibGmw8flce.GetDisPtNome();
         if( pt == 0) {
            if( bGps) {
               pt = NativeLibGmw5ucsa.CalcPlanePiccGps_New();  
            }
            else {
               pt = NativeLibGmw4uclc.CCalcPlanePiccTop_Create();
            }               
         }

         NativeLibGmw4uclc.CPtSelezAr_AnnullaVettorePunti( pt);

         // apro il dialogo per selezionare il piano da piccheggiare
         Intent wpiccLine = new Intent(this, JDlgSelPlaneMain.class);
         wpiccLine.putExtra( "pCalcPlaneToPicc", pt);
         startActivityForResult( wpiccLine, 128);
      }
   }

   /**
    * Unlike the line, arc and plane starters, this one does not clear the point vector of a reused
    * object. The selection opens in wizard mode under 130.
    */
   private void startProfilePicc(long pt) {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {

         if( !bGps) {
            setContinuous( false);
         }
         NativeLibGmw8flce.GetCadEng();
         NativeLibGmw8flce.GetDisPtNome();
         if( pt == 0) {
            if( bGps) {
               pt = NativeLibGmw5ucsa.CalcLinePiccPrflGps_New();  
            }
            else {
               pt = NativeLibGmw4uclc.CCalcLinePiccPrflTop_New();
            }               
         }

         // apro il dialogo per selezionare il profilo
         Intent wpiccLine = new Intent(this, JDlgPickProfileSelPrfl.class);
         wpiccLine.putExtra( "pCalcPrflPick", pt);
         wpiccLine.putExtra( "bWizardPick", true);
         startActivityForResult( wpiccLine, 130);
      }
   }

   /**
    * Creates the same profile objects as startProfilePicc but opens road selection under 133,
    * whose OK goes straight to picking.
    */
   void startRoadPicc(long pt) {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {

         if( !bGps) {
            setContinuous( false);
         }
         NativeLibGmw8flce.GetCadEng();
         NativeLibGmw8flce.GetDisPtNome();
         if( pt == 0) {
            if( bGps) {
               pt = NativeLibGmw5ucsa.CalcLinePiccPrflGps_New();  
            }
            else {
               pt = NativeLibGmw4uclc.CCalcLinePiccPrflTop_New();
            }               
         }

         // apro il dialogo per selezionare il profilo
         Intent wpiccLine = new Intent(this, JDlgPickRoadSelPrfl.class);
         wpiccLine.putExtra( "pCalcPrflPick", pt);
         wpiccLine.putExtra( "bWizardPick", true);
         startActivityForResult( wpiccLine, 133);
      }
   }   

   final void startModine() {
      boolean bGps = getUserMode() == 0; 
      if( checkConnected( bGps)) {

         if( !bGps) {
            setContinuous( false);
         }

         // The ModineManager singleton is initialised and asked to open its parameter screen.
         // Requests 1753 and 1754 above release it again.
         ModineManager modine = ModineManager.getInstance();
         modine.init( true);        
         modine.openParams( this);
      }
   }

   /**
    * Maps each page to its parent; for example, 13 goes to 12, then 10, then 8. Pages not in the
    * table, including the home pages 0, 8 and 17, are left unchanged.
    */
   final void goBack() {
      switch(currentView){
      case 1:    showMenuPage(0); break;
      case 2:    showMenuPage(0); break;
      case 3:    showMenuPage(0); break;
      case 4:    showMenuPage(2); break;
      case 5:    showMenuPage(4); break;
      case 6:    showMenuPage(2); break;
      case 7:    showMenuPage(2); break;
      case 9:    showMenuPage(8); break;
      case 10:   showMenuPage(8); break;
      case 11:   showMenuPage(8); break;
      case 12:   showMenuPage(10); break;
      case 13:   showMenuPage(12); break;
      case 14:   showMenuPage(10); break;
      case 15:   showMenuPage(10); break;
      case 16:   showMenuPage(0); break;
      case 18:   showMenuPage(17); break;
      case 19:   showMenuPage(18); break;
      case 20:   showMenuPage(19); break;
      case 21:   showMenuPage(18); break;
      case 22:   showMenuPage(18); break;
      case 23:   showMenuPage(17); break;
      case 24:   showMenuPage(8); break;
      case 25:   showMenuPage(0); break;
      case 26:   showMenuPage(2); break;
      case 27:   showMenuPage(10); break;
      case 28:   showMenuPage(18); break;
      }		
   }

   /**
    * Opens the grid view without waiting for a result.
    */
   private void startGridView() {
      Intent topoOpen = new Intent( this, JDlgMercurioGridView.class);
      startActivity( topoOpen);       
   }

   /**
    * The controller handle is stored in a field because request 142 frees it when the dialog
    * closes.
    */
   private void startDtm() {
      Intent topoOpen = new Intent( this, JDlgDTM.class);
      this.dtmCtrlHandle = NativeLibGmw3dtcl.CtrlDlgDtmPrj_Create( NativeLibGmw8flce.GetLibDtm());

      topoOpen.putExtra( "iDtmCtrlDlg", this.dtmCtrlHandle);
      startActivityForResult( topoOpen, 142); 
   }

   /**
    * Opens the volume dialog under 143; no branch of onActivityResult handles that code.
    */
   private void startDtmVol() {
      NativeLibGmw3dtcl.LibDtm_GetDtmPrjActive( NativeLibGmw8flce.GetLibDtm());
      Intent topoOpen = new Intent( this, JDlgDTMVol.class);
      startActivityForResult( topoOpen, 143); 
   }

   /**
    * The angle and inverse point-to-point dialogs both use request 144, and the triangle dialog
    * uses 145; only super receives these results.
    */
   private void startCogoAngle() {
      Intent topoOpen = new Intent( this, JDlgCOGOAngle.class);
      startActivityForResult( topoOpen, 144);       
   }

   private void startCogoTriangle() {
      Intent topoOpen = new Intent( this, JDlgCOGOTriangle.class);
      startActivityForResult( topoOpen, 145);       
   }

   private void startCogoInversePtPt() {
      Intent topoOpen = new Intent( this, JDlgCOGOInversePtPt.class);
      startActivityForResult( topoOpen, 144);       
   }

   /**
    * Orientation options cannot be changed once the current job has a station, so in that case
    * only an info toast is shown.
    */
   private void startOpzOri() { 
      long cpi = NativeLibGmw8flce.GetLibCmp();
      int jb = NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex( cpi);
      if( jb >= 0 && NativeLibGmw3dtlc.LibCmp_GetStaArSizeNum( cpi, jb) > 0) {
         CustomToast.makeInfoTextToast( this, getResources().getString( R.string.ToastMsgStaIsOri), Toast.LENGTH_LONG).show();
      }
      else   {
         Intent topoOpen = new Intent( this, JDlgOrientOptions.class);
         startActivity( topoOpen);
      }
   }

   /**
    * Runs under pollLock like returnToProfiles. It stops continuous mode, drops all connections
    * and deletes both instrument protocols before opening the profile manager under 100. That
    * result sets the protocol again. Without a user profile, only the lock is taken and released.
    */
   private void startManageStrumProfile() { 

      try {
         pollLock.acquire();
      } catch (InterruptedException e) {
         e.printStackTrace();
         CustomToast.makeErrorToast(this, R.string.Mess_WaitUpdate, Toast.LENGTH_LONG);
         return;
      }

      long userProfile = NativeLibGmw8flce.GetUserProf();
      if( userProfile != 0) {

         setContinuous( false);
         resetConnection( false);
         // Both protocols are deleted here, and result 100 sets the GPS one again from the profile
         // model.
         NativeLibGmw4cmsa.CEStrumentiGps_DeleteProtocol( NativeLibGmw8flce.GetStrumentiGps());    // reset the protocol
         NativeLibGmw6cmsa.CEStrumentiTop_DeleteProtocol( NativeLibGmw8flce.GetStrumentiTop());    // reset the protocol

         String selProfile = NativeLibGmw2scom.UserProfile_GetProfileName( userProfile);

         Intent topoOpen = new Intent( this, JDlgManageStrumProfile.class);
         topoOpen.putExtra( "sNameProfile", selProfile);
         startActivityForResult( topoOpen, 100);
      }

      pollLock.release();
   }

   /**
    * Acts only in mode 0. It stops continuous mode, clears the override flag, moves to the
    * matching page of the other mode, then rebuilds the menu and the grid.
    */
   private synchronized void setOpzMode() { 
      if( getUserMode() != 0) {
         return;
      }
      setContinuous( false);
      setOverrideFlag( false);
      toggleViewMode();
      invalidateOptionsMenu();
      refreshView( false);
   }

   /**
    * The mirror of setOpzMode: acts only outside mode 0 and sets the override flag.
    */
   private synchronized void setOpzModeAlt() { 
      if( getUserMode() == 0) {
         return;
      }
      setContinuous( false);
      setOverrideFlag( true);
      toggleViewMode();
      invalidateOptionsMenu();
      refreshView( false);
   }

   private void showMotor() { 
      openMotorProfilePage();
   }

   // maps the current page to the matching page of the other instrument
   private void toggleViewMode() {
      // Page 26 is checked before the table and goes to 27. For example, page 3 maps to 11 and
      // page 11 back to 3, while page 16 maps to 8. Pages 17 to 25, 27 and 28 keep their value.
      if( currentView == 26) {
         currentView = 27;
         return;
      }
      switch(currentView){
      case 0:   currentView = 8;  break;
      case 1:   currentView = 9;  break;
      case 2:   currentView = 10; break;
      case 3:   currentView = 11; break;
      case 4:   currentView = 12; break;
      case 5:   currentView = 13; break;
      case 6:   currentView = 14; break;
      case 7:   currentView = 15; break;
      case 8:   currentView = 0;  break;
      case 9:   currentView = 1;  break;
      case 10:  currentView = 2;  break;
      case 11:  currentView = 3;  break;
      case 12:  currentView = 4;  break;
      case 13:  currentView = 5;  break;
      case 14:  currentView = 6;  break;
      case 15:  currentView = 7;  break;
      case 16:  currentView = 8;  break;
      }
   }

   /**
    * Picks the motor page from the profile's topog model. Models 3009 and 3010 get page 34, and
    * the long list gets page 32, both under 120, whose OK sends the configuration. Any other model
    * opens nothing.
    */
   protected void openMotorProfilePage( ) {

      switch( NativeLibGmw2scom.UserProfile_GetTopogModel( NativeLibGmw8flce.GetUserProf())) {
      case 3009:
      case 3010:
         {
            Intent topoProfiles = new Intent(this, JDlgUserProfileSinglePage.class);
            topoProfiles.putExtra("nProfilePage", 34);
            startActivityForResult( topoProfiles, 120);
            break;
         }
      case 111101:
      case 111106:
      case 111109:
      case 111113:
      case 111118:
      case 111122:
      case 111124:
      case 111125:
      case 111126:
      case 111128:
      case 111131:
      case 116102:
      case 116104:
      case 116112:
      case 116116:
      case 116119:
      case 116122:
      case 121051:
      case 121052:
      case 121104:
      case 121110:
      case 121117:
      case 121121:
      case 121127:
      case 121130:
      case 126101:
      case 126111:
      case 126115:
      case 126118:
      case 126121:
      case 131050:
      case 131102:
      case 131103:
      case 131105:
      case 131107:
      case 131108:
      case 131111:
      case 131112:
      case 131119:
      case 131120:
      case 131123:
      case 131129:
      case 131132:
      case 131133:
      case 136105:
      case 136113:
      case 136114:
      case 136117:
      case 136120:
      case 136123:
      case 136124:
         {
            Intent topoProfiles = new Intent(this, JDlgUserProfileSinglePage.class);
            topoProfiles.putExtra( "nProfilePage", 32);
            startActivityForResult( topoProfiles, 120);
            break;
         }
      }
   }            

   /**
    * Does nothing unless the instrument allows setting the horizontal angle. A current station is
    * required. When that station already has points, a warning asks for confirmation first, and
    * Cancel does nothing.
    */
   private void startAzzCerchio( ) {
      if( NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet( NativeLibGmw8flce.GetStrumentiTop())) {
         long cpi = NativeLibGmw8flce.GetLibCmp();
         long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta( cpi);
         if( sta != 0) {
            if( NativeLibGmw3dtlc.LibCmp_GetPunArSize( cpi, sta) > 0) {
               AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
               dlgAlert.setTitle(R.string.TitWarning);
               dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
               dlgAlert.setMessage(R.string.ToastMsg_AzzCerchio);
               dlgAlert.setPositiveButton(android.R.string.ok,
                     new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     Intent topoOpen = new Intent(MercurioMain.this, JDlgAzzCerchio.class);
                     startActivity( topoOpen);
                  }
               });
               dlgAlert.setNegativeButton(android.R.string.cancel, 
                     new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
               });
               dlgAlert.create().show();
            }
            else {
               startActivity (new Intent (this , JDlgAzzCerchio.class));
            }
         }
         else {
            CustomToast.makeErrorToast( this, R.string.ToastMsg_AzzNoValid, Toast.LENGTH_LONG).show();
         }
      }             
   }

   /**
    * Opens the temperature and pressure dialog only when the instrument supports it; otherwise an
    * info toast is shown.
    */
   private void startSetTempPress() {

      if( NativeLibGmw6cmsa.CEStrumentiTop_IsAbleToSetTempAndPress( NativeLibGmw8flce.GetStrumentiTop())) {
         startActivity( new Intent( this, JDlgSetTempPress.class));
      }
      else {
         CustomToast.makeInfoToast( this, R.string.ToastMsg_AzzNoValid, Toast.LENGTH_LONG).show();
      }

   }

   /**
    * The Pregeo row editors and archives open without waiting for a result.
    */
   private void startPregeoRiga0() {
      startActivity( new Intent(this, JDlgPregeoRiga0Edit.class));      
   }
   private void startPregeoRiga9() {
      startActivity( new Intent(this, JDlgPregeoRiga9Edit.class));      
   }
   private void startPregeoRiga3() {
      startActivity( new Intent(this, JDlgPregeoRiga3Archive.class));      
   }
   private void startPregeoRiga45() {
      startActivity( new Intent(this, JDlgPregeoRiga45Archive.class));      
   }
   private void startPregeoRiga7() {
      startActivity( new Intent(this, JDlgPregeoRiga7Archive.class));      
   }
   private void startPregeoRiga8() {
      startActivity( new Intent(this, JDlgPregeoRiga8Archive.class));      
   }
   private void startPregeoDist() {
      startActivity( new Intent( this, JDlgPregeoDistArchive.class));      
   }

   /**
    * Constructing the checker with this activity is the whole action; the object is not kept.
    */
   private void showPtAllCheck() {
      new TollAlignmentChecker( this);
   }
   /**
    * Each tolerance check opens its own activity without waiting for a result.
    */
   private void checkTraDist() {
      startActivity( new Intent( this, JControlloTollDistanze.class));      
   }
   private void checkSuSup() {
      startActivity( new Intent( this, JControlloTollSuperf.class));      
   }
   private void checkOggDist() {
      startActivity( new Intent( this, JControlloTollDistanzeObj.class));      
   }
   private void checkOggSup() {
      startActivity( new Intent( this, JControlloTollSuperfObj.class));      
   }
   private void checkOutTri() {
      startActivity( new Intent( this, JControlloTollSupTriObj.class));      
   }
   private void checkStaDist() {
      startActivity( new Intent( this, JControlloTollDistStaz.class));      
   }

   /**
    * FileType selects the format: 0 MM2, 1 MM3, 2 TXT, 3 CSV, 4 Imm, 5 DXF, 6 Prg, 7 copy-as. MM2,
    * MM3, TXT, CSV and DXF follow importMode. Imm is always import, while Prg and copy-as are
    * always export.
    */
   private void importExportMM2() {
      Intent in = new Intent(this, JDlgImportExport.class);
      in.putExtra("ImportMode", importMode);
      in.putExtra("FileType", 0);
      startActivity(in);
   }
   /**
    * MM3 also receives the app name and version strings.
    */
   private void importExportMM3() {
      Intent in = new Intent(this, JDlgImportExport.class);
      in.putExtra("ImportMode", importMode);
      in.putExtra("FileType", 1);
      in.putExtra("ProgName", getResources().getString( R.string.app_name));
      in.putExtra("ProgVers", getResources().getString( R.string.merc_version));
      startActivity(in);
   }
   private void importExportTxt() {
      Intent in = new Intent(this, JDlgImportExport.class);
      in.putExtra("ImportMode", importMode);
      in.putExtra("FileType", 2);
      startActivity(in);
   }
   private void importExportCsv() {
      Intent in = new Intent(this, JDlgImportExport.class);
      in.putExtra("ImportMode", importMode);
      in.putExtra("FileType", 3);
      startActivity(in);
   }
   private void importExportDxf() {
      Intent in = new Intent(this, JDlgImportExport.class);
      in.putExtra("ImportMode", importMode);
      in.putExtra("FileType", 5);
      startActivity(in);
   }
   private void importExportImm() {
      Intent in = new Intent(this, JDlgImportExport.class);
      in.putExtra("ImportMode", true);
      in.putExtra("FileType", 4);
      startActivity(in);
   }
   private void importExportPrg() {
      Intent in = new Intent(this, JDlgImportExport.class);
      in.putExtra("ImportMode", false);
      in.putExtra("FileType", 6);
      startActivity(in);
   }

   /**
    * When the receiver is not yet connected, GPS mark 2 starts the GPS task directly. Otherwise
    * connection type 0 goes through Bluetooth discovery under 502, and other types use USB. An
    * existing connection only shows a toast.
    */
   private void connectRic() {
      if( !isConnectionReady( true)) {
         long userProfile = NativeLibGmw8flce.GetUserProf();
         // Discovery opens only after ensureBluetoothReady returns true.
         if( NativeLibGmw2scom.UserProfile_GetGPSMark( userProfile) != 2) {
            if( NativeLibGmw2scom.UserProfile_GetGPSTypeConn( userProfile) == 0) {
               if( ensureBluetoothReady()) {
                  startActivityForResult( new Intent(this, JBTDiscoverActivity.class), 502);
               }
            } else {
               connectGpsUsb();
            }
         } else {
            startGpsTask();
         }
      } else {
         CustomToast.makeErrorToast(this, R.string.ToastMsgRicAlreadyConnect, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Topog counterpart of connectRic; Bluetooth discovery returns under 503.
    */
   private void connectTop() {
      if( !isConnectionReady( false)) {
         if( NativeLibGmw2scom.UserProfile_GetTopogTypeConn( NativeLibGmw8flce.GetUserProf()) == 0) {
            if( ensureBluetoothReady()) {
               startActivityForResult( new Intent(this, JBTDiscoverActivity.class), 503);
            }
         } else {
            connectTopoUsb();
         }
      } else {
         CustomToast.makeErrorToast(this, R.string.ToastMsgRicAlreadyConnect, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Disconnects only the receiver, because bGps is true. The toast appears when nothing was
    * connected.
    */
   private void disconnectRic() {
      if( resetConnection( true)) {
         refreshView( true);
      } else {
         CustomToast.makeErrorToast(this, R.string.ToastMsgRicAlreadyNoConnect, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Post-processing recording is refused in GPS mode 0.
    */
   private void showRecPostProc() {
      if( NativeLibGmw2scom.UserProfile_GetGPSMode( NativeLibGmw8flce.GetUserProf()) == 0) {
         CustomToast.makeErrorToast(this, R.string.ToastMsgErrRicIsRtk, Toast.LENGTH_LONG).show();
         return;
      }
      Intent recIntent = new Intent(this, JDlgConfRecPostProc.class);
      recIntent.putExtra("bShowSingol", true);
      startActivity(recIntent);
   }

   /**
    * Needs a rover receiver type, a ready receiver connection, a GPS mode other than 1 and
    * receiver type 1. The profile's RTK input device type then selects the dialog. Results 113,
    * 114, 115 and 139 trigger nothing further.
    */
   private void startRoverConnectionDlg() {			

      long gpsUsrProfile = NativeLibGmw8flce.GetUserProf();
      if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( gpsUsrProfile) == 0) {
         CustomToast.makeErrorToast(this, R.string.ToastMsgErrRicIsBase, Toast.LENGTH_LONG).show();
         return;
      }

      if( checkConnected( true) && NativeLibGmw2scom.UserProfile_GetGPSMode( gpsUsrProfile) != 1
            && NativeLibGmw2scom.UserProfile_GetGPSTypeRic( gpsUsrProfile) == 1) {     		    	    	

         int iDevice = NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType( gpsUsrProfile);
         NativeLibGmw2scom.eExtDeviceType device = NativeLibGmw2scom.eExtDeviceType.ValtoEnum( iDevice);

         switch( device) {
         case eDispGprsCel:
         case eDispGprsPalm:
            startActivityForResult( new Intent(this, JDlgStartStopNtrip.class).putExtra("bShowSingol" , true), 113); 
            break;
         case eDispGprsGsmRicI:
         case eDispGprsGsmRicE:
            startActivityForResult( new Intent(this, JDlgStartStopGprs.class).putExtra("bShowSingol" , true), 114); 
            break;
         case eDispGsmRicInt:
         case eDispGsmRicExt:
            
            // The listed model values use the JDlgConnGsmGR3 dialog, and every other model uses
            // JDlgConnTelefono.
            int model = NativeLibGmw2scom.UserProfile_GetGPSModel( gpsUsrProfile);
            
            if( model == 9 || model == 10 || model == 24 || model == 25 || model == 22 || model == 23 ||
                  model == 26 || model == 1004 || model == 31 || model == 1005 || model == 32 ||
                  model == 1008 || model == 1001 || model == 1002 || model == 28 || model == 1003 ||
                  model == 29) {

               startActivityForResult( new Intent(this, JDlgConnGsmGR3.class), 115);
            }
            else {
               startActivityForResult( new Intent(this, JDlgConnTelefono.class), 115);
            }

            break;
         case eDispRadioRicInt:
         case eDispRadioRicExt:
         case eDispRadioPalmExt:

            // The radio page is refused while a valid protocol is recording on the computer.
            // Otherwise messages stop first, and request 140 restarts them when the page closes.
            long strumGps = NativeLibGmw8flce.GetStrumentiGps();
            if( NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid( strumGps) && 
                  NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer( strumGps)) {
               CustomToast.makeErrorToast(this, R.string.ToastMsgErrRecActive, Toast.LENGTH_LONG).show();
               return;
            }
            NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( strumGps);

            startActivityForResult( new Intent(this, JDlgUserProfileSinglePage.class).
                  putExtra("nProfilePage", 31).
                  putExtra("bSingolMode", true), 140);
            break;
         case eDispLongLink:

            startActivityForResult( new Intent(this, JDlgStartStopLongLink.class), 139);
            break;
         default:
            break;
         }        				
      }	
   }  

   /**
    * The satellite page returns under 110, which pushes the satellite options to the receiver.
    */
   private void showSatellites() {
      if( checkConnected( true)) {
         Intent topoOpen = new Intent(this, JDlgUserProfileSinglePage.class);
         topoOpen.putExtra("nProfilePage", 13);
         startActivityForResult( topoOpen, 110);
      }
   }

   /**
    * The antenna height page opens without waiting for a result.
    */
   private void showHeightAnt() {
      if( checkConnected( true)) {
         Intent topoOpen = new Intent(this, JDlgUserProfileSinglePage.class);
         topoOpen.putExtra("nProfilePage", 14);
         startActivity( topoOpen);
      }
   }

   /**
    * The RTK format page returns under 112; the RTK receive page below returns under 111.
    */
   private void showRtkForm() {
      if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( NativeLibGmw8flce.GetUserProf()) == 0) {
         CustomToast.makeErrorToast(this, R.string.ToastMsgErrRicIsBase, Toast.LENGTH_LONG).show();
         return;
      }
      if( checkConnected( true)) {
         Intent topoOpen = new Intent(this, JDlgUserProfileSinglePage.class);
         topoOpen.putExtra("nProfilePage", 21);
         startActivityForResult( topoOpen, 112);
      }
   }

   private void showRtkReceive() {
      if( NativeLibGmw2scom.UserProfile_GetGPSTypeRic( NativeLibGmw8flce.GetUserProf()) == 0) {
         CustomToast.makeErrorToast(this, R.string.ToastMsgErrRicIsBase, Toast.LENGTH_LONG).show();
         return;
      }
      if( checkConnected( true)) {
         Intent topoOpen = new Intent(this, JDlgUserProfileSinglePage.class);
         topoOpen.putExtra("nProfilePage", 20);
         startActivityForResult( topoOpen, 111);
      }
   }

   /**
    * The NVRAM init flag is set before disconnecting. The grid is refreshed only when a connection
    * was actually closed.
    */
   private void clearNvram() {
      if( checkConnected( true)) {
         NativeLibGmw4cmsa.CEStrumentiGps_SetInitNvram( NativeLibGmw8flce.GetStrumentiGps());
         if( resetConnection( true)) {
            refreshView( true);
         }
      }
   }

   /**
    * The four current advanced values are passed in one bundle; request 138 writes the edited
    * values back to the profile.
    */
   private void showAdvance() {
      if( checkConnected( true)) {
         long userProfile = NativeLibGmw8flce.GetUserProf();
         Bundle bundle = new Bundle();
         bundle.putDouble( "dRate", NativeLibGmw2scom.UserProfile_GetAdvanceAFPeriod( userProfile));
         bundle.putBoolean( "bVrs", NativeLibGmw2scom.UserProfile_GetAdvanceVrsOption( userProfile));
         bundle.putDouble( "dBaselineVal", NativeLibGmw2scom.UserProfile_GetAdvanceIFrBaseline( userProfile));
         bundle.putDouble( "dPdopVal", NativeLibGmw2scom.UserProfile_GetAdvancePdopMaxValue( userProfile));
         Intent advIntent = new Intent(this, JDlgAdvanceMain.class);
         advIntent.putExtra( "pBundle", bundle);
         startActivityForResult( advIntent, 138);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) { 
      return super.onCreateOptionsMenu(menu); 
   }

   /**
    * Back goes up one page, and on a home page (8, 0 or 17) asks to exit with saving. The key is
    * always consumed.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if( keyCode == KeyEvent.KEYCODE_BACK) {
         if( currentView != 8 && currentView != 0 && currentView != 17) {
            goBack();
         } else {
            confirmExit( true);
         }
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void updateGpsStatus() {
      super.updateGpsStatus();
   }

   // File Menu
   public void createNewFile() {
      // Both file menu entries open the wizard and ask about saving the current job first.
      saveOrLoadProjectWizard( true, true);
   }

   public void openFile() {
      saveOrLoadProjectWizard( false, true);
   }

   /**
    * Refused while a cloud HTTP transfer runs. Receiver messages stop unless the profile is topo
    * or visualization. The wizard returns under 136, and bAskSave is sent as bSave.
    */
   private void saveOrLoadProjectWizard( boolean newFile, boolean bAskSave) {

      if(NativeLibGmw2dtgn.CCloudManager_IsHttpConnInProcess())
      {
         CustomToast.makeErrorToast(this, R.string.cloud_httpconninprocess, Toast.LENGTH_LONG).show();
         return;
      }
      // Receiver messages stop before the wizard, because loading replaces the project data.
      long userProfile = NativeLibGmw8flce.GetUserProf();
      // spengo receiver
      if( !( NativeLibGmw2scom.UserProfile_IsProfileTopog( userProfile) ||  NativeLibGmw2scom.UserProfile_IsProfileVisualization( userProfile) )) {
         NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( NativeLibGmw8flce.GetStrumentiGps());
      }
      Intent openFileIntent = new Intent(this, JWizardOpenFile.class);
      openFileIntent.putExtra( "bNew", newFile );
      openFileIntent.putExtra( "bSave", bAskSave );
      startActivityForResult( openFileIntent, 136);
   }   

   /**
    * Saves under the current file name on the UI thread and reports the result in a toast.
    */
   public void saveFile() {

      String nomeF = NativeLibGmw8flce.GetNomeFileFCE();
      if( NativeLibGmw8flce.SalvaFileFCE( nomeF, true)) {
         CustomToast.makeInfoToast( this, R.string.toastMsgFileSaved, Toast.LENGTH_LONG).show();                         
      } else {
         CustomToast.makeErrorToast( this, R.string.toastMsgFileNotSaved, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks only for a file name; request 108 saves into the job folder and switches the project.
    */
   public void saveFileAs() {
      Intent newfileIntent = new Intent(this, JDlgNewFileName.class);
      newfileIntent.putExtra( "OnlyNameFile", true);
      startActivityForResult( newfileIntent, 108);
   }

   /**
    * Copy-as runs through the export dialog with FileType 7.
    */
   private void copyFileAs() {
      Intent importMode = new Intent(MercurioMain.this, JDlgImportExport.class);
      importMode.putExtra("ImportMode", false);
      importMode.putExtra("FileType", 7);
      startActivity(importMode);
   }

   private void showMeasUnits() {
      startActivity(new Intent(this, JDlgOpzMeasUnitSheet.class)); 
   }

   /**
    * The RTK alarm page returns under 141, whose OK opens profile page 23.
    */
   private void showAlarmsRtk() {
      Intent topoOpen = new Intent(this, JDlgUserProfileSinglePage.class);
      topoOpen.putExtra("nProfilePage", 22);
      startActivityForResult( topoOpen, 141);
   }

   /**
    * Post-processing alarms are refused in GPS mode 0.
    */
   private void showAlarmsPp() {
      if( NativeLibGmw2scom.UserProfile_GetGPSMode( NativeLibGmw8flce.GetUserProf()) == 0) {
         CustomToast.makeErrorToast(this, R.string.ToastMsgErrRicIsRtk, Toast.LENGTH_LONG).show();
         return;
      }
      Intent topoOpen = new Intent(this, JDlgUserProfileSinglePage.class);
      topoOpen.putExtra("nProfilePage", 24);
      startActivity(topoOpen);
   }

   /**
    * Starts calibration on the application's orientation tracker, if one exists.
    */
   private void showBubble() {
      OrientationTracker bubble = ((BaseApplication)this.getApplicationContext()).getOrientationTracker();
      if( bubble != null)
      {
         bubble.startCalibration( this);
      }
   }

   /**
    * Opens the about dialog under 134, whose OK leads to the exit prompt.
    */
   private void showAbout() {
      startActivityForResult (new Intent(this, JDlgAbout.class), 134);
   }

   /**
    * A project that already has a cloud id is asked whether to update it; otherwise a name is
    * asked for a new cloud project.
    */
   private void sendToCloud()
   {
      if( NativeLibGmw2dtgn.CCloudProject_GetPrjId( NativeLibGmw8flce.GetCloudProject()) > 0) {
         changeCloudProject();
      }
      else {
         createCloudProject();
      }
   }   

   /**
    * Yes uploads to the existing cloud id with newVer false. No asks for a name and creates a new
    * cloud project with newVer true.
    */
   private void changeCloudProject() {      	
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      adb.setTitle(R.string.app_name);
      adb.setIcon(android.R.drawable.ic_dialog_alert);
      adb.setMessage(R.string.tocloud_changeprj);
      adb.setPositiveButton(R.string.MsgResYes,new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            long cloudId = NativeLibGmw2dtgn.CCloudProject_GetPrjId( NativeLibGmw8flce.GetCloudProject());
            uploadToCloud( getApplicationContext(), cloudId, "", false);
         }
      });
      adb.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            createCloudProjectNew();
         }
      });
      AlertDialog ambf = adb.create();
      ambf.show();
   }   

   /**
    * Uploads under the typed name with newVer false; an empty name ends in the creation-failed
    * toast.
    */
   private void createCloudProject() {
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      adb.setTitle(R.string.app_name);
      adb.setIcon(android.R.drawable.ic_dialog_alert);
      adb.setMessage(R.string.tocloud_getname);
      final EditText input = new EditText(this);
      adb.setView(input);
      adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            String value = input.getText().toString();
            uploadToCloud( getApplicationContext(), 0, value, false);
         }
      });
      AlertDialog ambf = adb.create();
      ambf.show();
   }
   
   private void createCloudProjectNew() {
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      adb.setTitle(R.string.app_name);
      adb.setIcon(android.R.drawable.ic_dialog_alert);
      adb.setMessage(R.string.tocloud_getname);
      final EditText input = new EditText(this);
      adb.setView(input);
      adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            String value = input.getText().toString();
            uploadToCloud( getApplicationContext(), 0, value, true);
         }
      });
      AlertDialog ambf = adb.create();
      ambf.show();
   }
   
   /**
    * A cloud id of 0 or less creates a project from sPrjName, when the name is not empty. If the
    * id is still 0 or less, only the failure toast is shown. For example, id 0 with the name ""
    * shows the toast and uploads nothing.
    */
   public static void uploadToCloud( Context context, long cloudId, String sPrjName, boolean newVer) {

      if( cloudId <= 0) {  
         // check we have the project name for the new project...
         if( !sPrjName.isEmpty()) {
            cloudId = NativeLibGmw2dtgn.CCloudManager_CreatePrj( sPrjName);
         }
      }
      if(cloudId <= 0) {
         CustomToast.makeErrorToast( context, R.string.tocloud_createfailed, Toast.LENGTH_LONG).show();
      } else {
         NativeLibGmw2dtgn.CCloudManager_ToCloud( NativeLibGmw8flce.GetCloudProject(), cloudId, newVer);
      }
   }

   /**
    * Takes the current project out of the cloud through the cloud manager.
    */
   private void sendToNotCloud( )
   {
      NativeLibGmw2dtgn.CCloudManager_ToNotCloud( NativeLibGmw8flce.GetCloudProject());
   }

   /**
    * The receiver is disconnected whenever it is connected. The topog link and the BLE link are
    * disconnected only when bGps is false. Returns true if anything was disconnected; for example,
    * disconnectRic passes true and closes only the receiver.
    */
   private boolean resetConnection( boolean bGps) {
      boolean bRet = false;
      long strumGps = NativeLibGmw8flce.GetStrumentiGps();
      long strumTop = NativeLibGmw8flce.GetStrumentiTop();
      if( isConnectionReady( true) && strumGps != 0) {
         bRet = true;
         disconnectGpsProtocol();
      }
      if( !bGps && isConnectionReady( false) && strumTop != 0) {
         bRet = true;
         disconnectTopoProtocol( false);              	
      }
      if( !bGps && isBleReady() && strumTop != 0) {
         bRet = true;
         disconnectTopoProtocol( true);              	
      }
      return bRet;              
   }

   /**
    * Unregisters from the CAD engine, then resets and drops the activity registry that onCreate
    * installed, before super.onExit.
    */
   @Override
   protected void onExit() {
      Cad_UnregMySelf( cadRegHandle);
      cadRegHandle = 0;
      
      JCommandApplication myApp = (JCommandApplication)getApplication();

      myApp.getActivityRegistry().reset();
      myApp.setActivityRegistry(( ActivityRegistry ) null);
      super.onExit();
   }

   /**
    * Follow-up of task 101. On success the chosen profile is loaded, and a load error returns to
    * the profile dialog. Profiles that can use GPS get the receiver protocol, the job becomes the
    * current project and the mode's home page is shown. Outside mode 2 the receiver wizard follows (103).
    */
   public void setCurrentJobFromSave( String prjFile, String selProfile, boolean retfunc) {
      if( retfunc) {
         long userProfile = NativeLibGmw8flce.GetUserProf();
         long gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();
         NativeLibGmw2scom.UserProfile_SetProfileName( userProfile, selProfile);
         // The load result code is passed to showLoadError, and any code other than 0 sends the
         // user back to the profile chooser.
         if( !showLoadError( NativeLibGmw2scom.UserProfile_LoadProfile( userProfile, false))) {
            returnToProfiles();
            return;
         }
         // The GPS protocol follows the profile model only in mode 0 or for a profile that is both
         // GPS and topog.
         if( getUserMode() == 0 || NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog( userProfile)) {
            NativeLibGmw4cmsa.CEStrumentiGps_SetProtocolType( gpsInstruments, NativeLibGmw2scom.UserProfile_GetGPSModel( userProfile));
         }
         setCurrentJob( prjFile);
         viewContainer = (RelativeLayout)findViewById(R.id.MainView_RelLayout);
         switch(getUserMode()) {
         case 0: currentView = 8; break;
         case 1: currentView = 0; break;
         case 2: currentView = 17; break;
         }
         invalidateOptionsMenu();
         
         // Mode 2 only needs a forced grid rebuild. The other modes rebuild without forcing and
         // then run the receiver wizard.
         if( getUserMode() == 2) {
            refreshView(true);
         }
         else {
            refreshView(false);
            startAutoConfigRic();
         }   
      } else {
         returnToProfiles();
      }
   }

   /**
    * On success, the job becomes current and the same follow-up as wizard result 100 runs: rover
    * profiles start messages and open the group dialog, and topog profiles check for a station. On
    * failure, the dialog offers Retry, which reopens the wizard without the save question, or Exit
    * to the profile chooser.
    */
   public void onFileOpened(String fileName, final boolean isNew,  boolean retfunc) {
      if(retfunc) {
         setCurrentJob(fileName);
         refreshView(false);
         long userProfile = NativeLibGmw8flce.GetUserProf();
         boolean topoMode = NativeLibGmw2scom.UserProfile_IsProfileTopog( userProfile);
         if( !topoMode && !NativeLibGmw2scom.UserProfile_IsProfileVisualization( userProfile)) {
            boolean staz = NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog( userProfile);
            long gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();
            NativeLibGmw3dtgp.LibGps_EnableBaseCoordChange( NativeLibGmw8flce.GetLibGps(), false);
            NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( gpsInstruments);
            NativeLibGmw4cmsa.CEStrumentiGps_SetSendDataToClientReceiver( gpsInstruments, true, true);

            startCreateGrpGps( staz);
         }
         else if( topoMode) {
            checkStazOri();
         }      	 
      } else {
         AlertDialog.Builder adb = new AlertDialog.Builder(this);
         adb.setIcon(android.R.drawable.ic_dialog_alert)
         .setCancelable(false)
         .setTitle(R.string.TitWarning)
         .setMessage(R.string.fileOpen_msgAskRetry)
         .setNegativeButton(R.string.GenBtnExit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { 
               returnToProfiles();
            }
         })
         .setPositiveButton(R.string.GenBtnRetry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {        		  
               saveOrLoadProjectWizard(isNew, false);
            }
         });
         adb.show();
      }
   }

   /**
    * Called after a GPS pick. It restarts the stake-out that the returned "PtDaSelezAr" object
    * belongs to, testing line, polyline, profile, arc and plane in that order, and falls back to
    * point selection. Without data, a new point selection starts; a zero handle starts nothing.
    */
   protected void handlePickResult( Intent data) {

      if( data != null) {
         long pt = data.getLongExtra( "PtDaSelezAr", 0);
         if( pt != 0) {

            if( NativeLibGmw4uclc.CPtSelezAr_IsOnLine( pt)) {
               startLinePicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnPolyLine( pt)) {
               startPolylinePicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnPrfl( pt)) {
               // A profile object restarts the road selection, not the planimetric profile flow.
               startRoadPicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnArc( pt)) {
               startArcPicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnPlane( pt)) {
               startPlanePicc( pt);
            }
            else {
               startPointSel( pt);
            }
         }
      }
      else {
         startPointSel( 0);
      }
   }

   /**
    * Topog version of handlePickResult. It reads the object from "pPtDaSelezAr" and dispatches the
    * same way.
    */
   protected void handlePickResultAlt( Intent data) {

      if( data != null) {
         data.getLongExtra( "PickAcquisPt", 0);
         long pt = data.getLongExtra( "pPtDaSelezAr", 0);

         if( pt != 0) {
            if( NativeLibGmw4uclc.CPtSelezAr_IsOnLine( pt)) {
               startLinePicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnPolyLine( pt)) {
               startPolylinePicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnPrfl( pt)) {
               startRoadPicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnArc( pt)) {
               startArcPicc( pt);
            }
            else if( NativeLibGmw4uclc.CPtSelezAr_IsOnPlane( pt)) {
               startPlanePicc( pt);
            }
            else {
               startPointSel( pt);
            }
         }
      }
      else {
         startPointSel( 0);
      }
   }

   private void showArchTree() {
   }

   private void showArchStra( ) {
   }

   private void showDat( ) {
   }

   private void importExportGis() {
   }

   private void importExportShp() {
   }

   /**
    * Native registration that receives this activity's hashCode and returns the handle kept in
    * cadRegHandle.
    */
   public native long Cad_RegMySelf(int notifyInvalidate);
   public native void Cad_UnregMySelf(long pWraper);

   /**
    * Runs a save or load off the UI thread behind a wait dialog. The request code passed to
    * execute selects the work, and onPostExecute continues the flow. Each constructor sets only
    * the fields its callers use.
    */
   public class FileOpTask extends AsyncTask<Integer, Integer, Boolean> {

      private int taskType = -1;
      private boolean newFile = false;
      private String filePath = "";
      private long cloudId = -1;
      private boolean loadMode = false;
      private String profileName = "";
      private String fileNameArg = "";      
      /**
       * Replaced by the pick result for 118 and 119, and that result may be null.
       */
      private Intent resultIntent = new Intent();
      private CancelableProgressDialog waitDialog = null;

      /**
       * Used for the pick results 118 and 119, which only save the temporary file.
       */
      public FileOpTask( Intent data) {
         resultIntent = data;
      }

      /**
       * Used for 200 (confirmExit) with the file to save, and with an empty name for 106, 107, 146
       * and 150, which save only the temporary file.
       */
      public FileOpTask( String fileName) {
         fileNameArg = fileName;
      }   

      /**
       * Used for 101 and 136, which go through saveOrLoadProject.
       */
      public FileOpTask( boolean isNew, String prjFile, long cloudId, boolean loadMode, String selProfile) {
         this.newFile = isNew;
         this.filePath = prjFile;
         this.cloudId = cloudId;
         this.loadMode = loadMode;
         this.profileName = selProfile;
      }

      @Override
      protected Boolean doInBackground(Integer... params) {

         taskType = params[0];
         // 200 comes only from confirmExit and saves fileNameArg in full.
         if( taskType == 200) {
            return NativeLibGmw8flce.SalvaFileFCE( fileNameArg, true);
         }
         // Codes 118, 119, 146, 107, 150 and 106 save the temporary file; every other code goes
         // through saveOrLoadProject with the constructor fields.
         return taskType == 118 ||
               taskType == 119 ||
               taskType == 146 ||
               taskType == 107 ||
               taskType == 150 ||
               taskType == 106 ? NativeLibGmw8flce.SalvaTmpFileFCE() :
                  saveOrLoadProject( newFile, filePath, cloudId, loadMode);
      }      

      @Override
      protected void onPostExecute( Boolean retfunc) {

         // waitDialog is created in onPreExecute on the UI thread before the background work, so
         // it is set here.
         waitDialog.dismiss();

         // 200 returns to the profile chooser whether or not the save succeeded. Codes 106, 107,
         // 146 and 150 have no follow-up.
         if( taskType == 200) {
            returnToProfiles();
         } else if( taskType == 118) {
            handlePickResult( resultIntent);
         } else if( taskType == 119) {
            handlePickResultAlt( resultIntent);
         } else if( taskType == 101) {
            setCurrentJobFromSave( filePath, profileName, retfunc);
         } else if( taskType == 136) {
            onFileOpened( filePath, newFile,  retfunc);
         }
      }

      @Override
      protected void onPreExecute() {

         // Built on the UI thread before doInBackground starts.
         waitDialog = new CancelableProgressDialog(MercurioMain.this);
         waitDialog.setTitle( R.string.app_name);
         waitDialog.setMessage( MercurioMain.this.getResources().getString( R.string.GenMsgWait));
         waitDialog.show();
      }
   }

   /**
    * Home page 17 for mode 2, with only CAD, archive and exit.
    */
   public class CadArchExitMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menucad,
            R.drawable.mer_menuarch,
            R.drawable.mer_menuexit
      };

      private Integer[] titles = {
            R.string.MainMenu_Cad,
            R.string.MainMenu_Arc,
            R.string.MainMenu_Exi
      };

      public CadArchExitMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }		
   }

   /**
    * Page 16, reached only from the Scan tile of StazMenuAdapter.
    */
   public class ScanMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menuscansez,
            R.drawable.mer_menuscanarea,
            R.drawable.mer_menuback
      };

      private Integer[] titles = {
            R.string.MainMenu_ScanSez,
            R.string.MainMenu_ScanArea,
            R.string.MainMenu_Back
      };

      public ScanMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Export pages 7, 15 and 22. The Prg entry is added only when IsLanguageIta() returns true, so
    * the arrays are built in the constructor instead of as field initialisers.
    */
   public class FileMenuAdapter extends IconMenuAdapter {

      private Integer[] icons;

      private Integer[] titles;

      public FileMenuAdapter(Context context) {
         super(context);
         if( NativeLibGdk0lang.IsLanguageIta()) {
            icons = new Integer[] {
                  R.drawable.mer_menufilemm2,
                  R.drawable.mer_menufilemm3,
                  R.drawable.mer_menufiletxt,
                  R.drawable.mer_menufilecsv,
                  R.drawable.mer_menufiledat,
                  R.drawable.mer_menufiledxf,
                  R.drawable.mer_menuback
            };
            titles = new Integer[] {
                  R.string.MainMenu_FileMM2,
                  R.string.MainMenu_FileMM3,
                  R.string.MainMenu_FileTXT,
                  R.string.MainMenu_FileCSV,
                  R.string.MainMenu_FilePrg,
                  R.string.MainMenu_FileDXF,
                  R.string.MainMenu_Back
            };
         } else {
            icons = new Integer[] {
                  R.drawable.mer_menufilemm2,
                  R.drawable.mer_menufilemm3,
                  R.drawable.mer_menufiletxt,
                  R.drawable.mer_menufilecsv,
                  R.drawable.mer_menufiledxf,
                  R.drawable.mer_menuback
            }; 
            titles = new Integer[] {
                  R.string.MainMenu_FileMM2,
                  R.string.MainMenu_FileMM3,
                  R.string.MainMenu_FileTXT,
                  R.string.MainMenu_FileCSV,
                  R.string.MainMenu_FileDXF,
                  R.string.MainMenu_Back
            };
         }		
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Import pages 6, 14 and 21: the export list minus Prg, plus Imm.
    */
   public class FileImmMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menufilemm2,
            R.drawable.mer_menufilemm3,
            R.drawable.mer_menufiletxt,
            R.drawable.mer_menufilecsv,
            R.drawable.mer_menufiledxf,
            R.drawable.mer_menufileimm,
            R.drawable.mer_menuback
      };

      private Integer[] titles = {
            R.string.MainMenu_FileMM2,
            R.string.MainMenu_FileMM3,
            R.string.MainMenu_FileTXT,
            R.string.MainMenu_FileCSV,
            R.string.MainMenu_FileDXF,
            R.string.MainMenu_FileImm,
            R.string.MainMenu_Back
      };

      public FileImmMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Tolerance-check pages 5, 13 and 20.
    */
   public class CalcMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menuptall,
            R.drawable.mer_menutradist,
            R.drawable.mer_menususup,
            R.drawable.mer_menuoggdist,
            R.drawable.mer_menuoggsupl,
            R.drawable.mer_menufuoritri,
            R.drawable.mer_menustadist,
            R.drawable.mer_menuback
      };

      private Integer[] titles = {
            R.string.MainMenu_CalcPtAll,
            R.string.MainMenu_CalcTraDist,
            R.string.MainMenu_CalcSuSup,
            R.string.MainMenu_CalcOggDist,
            R.string.MainMenu_CalcOggSup,
            R.string.MainMenu_CalcOutTri,
            R.string.MainMenu_CalcStaDist,
            R.string.MainMenu_Back
      };

      public CalcMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Pregeo pages 4, 12 and 19. Its calculation entry opens the tolerance-check page of the same
    * mode.
    */
   public class PregeoMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menuriga0,
            R.drawable.mer_menuriga9,
            R.drawable.mer_menuriga3,
            R.drawable.mer_menuriga45,
            R.drawable.mer_menuriga7,
            R.drawable.mer_menuriga8,
            R.drawable.mer_menudist,
            R.drawable.mer_menucalc,
            R.drawable.mer_menuback
      };

      private Integer[] titles = {
            R.string.MainMenu_PregRig0,
            R.string.MainMenu_PregRig9,
            R.string.MainMenu_PregRig3,
            R.string.MainMenu_PregRig45,
            R.string.MainMenu_PregRig7,
            R.string.MainMenu_PregRig8,
            R.string.MainMenu_PregDist,
            R.string.MainMenu_PregCalc,
            R.string.MainMenu_Back
      };

      public PregeoMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Receiver page 11. The arrays hold ten entries, but only nine are shown.
    */
   public class StrumMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menuconn,
            R.drawable.mer_menuexdev,
            R.drawable.mer_menusats,
            R.drawable.mer_menuhant,
            R.drawable.mer_menurtkf,
            R.drawable.mer_menurtkr,
            R.drawable.mer_menunvram,
            R.drawable.mer_menustrum,
            R.drawable.mer_menuback,
            R.drawable.mer_menudisc
      };

      private Integer[] titles = {
            R.string.MainMenu_OpzConn,
            R.string.MainMenu_OpzExtDev,
            R.string.MainMenu_OpzSats,
            R.string.MainMenu_OpzHAnt,
            R.string.MainMenu_OpzRTKFor,
            R.string.MainMenu_OpzRTKRic,
            R.string.MainMenu_OpzClrNVRAM,
            R.string.MainMenu_OpzStru,
            R.string.MainMenu_Back,
            R.string.MainMenu_OpzDisc
      };

      public StrumMenuAdapter(Context context) {
         super(context);
      }

      // the last entry (disconnect) replaces the first one when the receiver is connected
      @Override
      public int itemCount() {
         return icons.length - 1;
      }

      @Override
      public int titleIdAt(int index) {
         // Position 0 shows Disconnect while the receiver is connected, so its tag routes the tap
         // to disconnectRic instead of connectRic. The check runs each time a view is filled, so
         // the forced refresh after a connection change updates it.
         return index == 0 && isConnectionReady( true) ?
               titles[titles.length -1] : 
                  titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return index == 0 && isConnectionReady( true) ?
               icons[icons.length -1] : 
                  icons[index];
      }
   }

   /**
    * Options page 3. The motor entry is present only when the instrument reports motor
    * capabilities.
    */
   public class OrientMenuAdapter extends IconMenuAdapter {

      /**
       * Field initialisers run before the constructor body, so the instrument handle is read when
       * the adapter is created.
       */
      long strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
      boolean hasMotor;

      private Integer[] motorIcons;
      private Integer[] noMotorIcons;
      private Integer[] icons;
      private Integer[] motorTitles;
      private Integer[] noMotorTitles;
      private Integer[] titles;

      public OrientMenuAdapter(Context context) {
         super(context);
         hasMotor = strumentiTop != 0 && NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(strumentiTop);
         motorIcons = new Integer[] {
               R.drawable.mer_menuopzori,
               R.drawable.mer_menustrum,
               R.drawable.mer_menuopzmot,
               R.drawable.mer_menuback
         };
         noMotorIcons = new Integer[] {
               R.drawable.mer_menuopzori,
               R.drawable.mer_menustrum,
               R.drawable.mer_menuback
         };
         icons = hasMotor ? motorIcons : noMotorIcons;
         motorTitles = new Integer[] {
               R.string.MainMenu_OpzOri,
               R.string.MainMenu_OpzStru,
               R.string.MainMenu_OpzMot,
               R.string.MainMenu_Back
         };
         noMotorTitles = new Integer[] {
               R.string.MainMenu_OpzOri,
               R.string.MainMenu_OpzStru,
               R.string.MainMenu_Back
         };
         titles = hasMotor ? motorTitles : noMotorTitles;
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Codes pages 26, 27 and 28.
    */
   public class CodesMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_codes_library,
            R.drawable.mer_codes_line,
            R.drawable.mer_codes_area,
            R.drawable.mer_menuback
      };

      private Integer[] titles = {
            R.string.MainMenu_CodeLibrary,
            R.string.MainMenu_CodeLineworks,
            R.string.MainMenu_CodeArea,
            R.string.MainMenu_Back
      };

      public CodesMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Calculate pages 23, 24 and 25.
    */
   public class DtmCogoMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menucalcvol,
            R.drawable.mer_menucogoangle,
            R.drawable.mer_menucogotriang,
            R.drawable.mer_menucogoline,
            R.drawable.mer_menuback
      };

      private Integer[] titles = {
            R.string.MainMenu_DtmVol,
            R.string.MainMenu_CogoAngle,
            R.string.MainMenu_CogoTriangle,
            R.string.MainMenu_CogoInversePtPt,
            R.string.MainMenu_Back
      };

      public DtmCogoMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Archive pages 2, 10 and 18. The Pregeo entry is present only when IsLanguageIta() returns
    * true.
    */
   public class ArchiveMenuAdapter extends IconMenuAdapter {

      private Integer[] icons;

      private Integer[] titles;

      public ArchiveMenuAdapter(Context context) {
         super(context);
         if( NativeLibGdk0lang.IsLanguageIta()) {
            icons = new Integer[] {
                  R.drawable.mer_menugrid,
                  R.drawable.mer_menudtm,
                  R.drawable.mer_menupregeo,
                  R.drawable.mer_menuimp,
                  R.drawable.mer_menuexp,
                  R.drawable.mer_codes,
                  R.drawable.mer_menuback
            };
            titles = new Integer[] {
                  R.string.MainMenu_ArchGrid,
                  R.string.MainMenu_ArchDTM,
                  R.string.MainMenu_ArchPreg,
                  R.string.MainMenu_ArchImp,
                  R.string.MainMenu_ArchExp,
                  R.string.MainMenu_ArchCode,
                  R.string.MainMenu_Back
            };
         } else {
            icons = new Integer[] {
                  R.drawable.mer_menugrid,
                  R.drawable.mer_menudtm,
                  R.drawable.mer_menuimp,
                  R.drawable.mer_menuexp,
                  R.drawable.mer_codes,
                  R.drawable.mer_menuback
            };
            titles = new Integer[] {
                  R.string.MainMenu_ArchGrid,
                  R.string.MainMenu_ArchDTM,
                  R.string.MainMenu_ArchImp,
                  R.string.MainMenu_ArchExp,
                  R.string.MainMenu_ArchCode,
                  R.string.MainMenu_Back
            };
         }
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Stake-out pages 1 and 9; each title maps to its starter in itemClickListener.
    */
   public class PicchettaMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menucaps,
            R.drawable.mer_menupiccline,
            R.drawable.mer_menupiccpolyline,
            R.drawable.mer_menupiccarc,
            R.drawable.mer_menupiccpiano,
            R.drawable.mer_menupiccstra,
            R.drawable.mer_menupiccmod,
            R.drawable.mer_menuback
      };

      private Integer[] titles = {
            R.string.MainMenu_PiccPnt,
            R.string.MainMenu_PiccLin,
            R.string.MainMenu_PiccPolyLine,
            R.string.MainMenu_PiccArc,
            R.string.MainMenu_PiccPia,
            R.string.MainMenu_PiccStra,
            R.string.MainMenu_PiccMod,
            R.string.MainMenu_Back
      };

      public PicchettaMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Home page 8 for mode 0.
    */
   public class MainMenuAdapter extends IconMenuAdapter {

      private Integer[] icons = {
            R.drawable.mer_menugrp,
            R.drawable.mer_menuori,
            R.drawable.mer_menugpsmis,
            R.drawable.mer_menupicc,
            R.drawable.mer_menucad,
            R.drawable.mer_menuarch,
            R.drawable.mer_menucalculate,
            R.drawable.mer_menuopz,
            R.drawable.mer_menuexit
      };

      private Integer[] titles = {
            R.string.MainMenu_Grp,
            R.string.MainMenu_Ori,
            R.string.MainMenu_GpsMis,
            R.string.MainMenu_Pic,
            R.string.MainMenu_Cad,
            R.string.MainMenu_Arc,
            R.string.MainMenu_Calculate,
            R.string.MainMenu_Opz,
            R.string.MainMenu_Exi
      };

      public MainMenuAdapter(Context context) {
         super(context);
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }		
   }   

   /**
    * Home page 0 for mode 1. The Scan entry, which opens page 16, is present only with a motorised
    * instrument.
    */
   public class StazMenuAdapter extends IconMenuAdapter {

      long strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
      boolean hasMotor;

      private Integer[] noMotorIcons;
      private Integer[] motorIcons;
      private Integer[] icons;
      private Integer[] noMotorTitles;
      private Integer[] motorTitles;
      private Integer[] titles;

      public StazMenuAdapter(Context context) {
         super(context);
         hasMotor = strumentiTop != 0 && NativeLibGmw6cmsa.CEStrumentiTop_HasMotorCapabilities(strumentiTop);
         noMotorIcons = new Integer[] {
               R.drawable.mer_menustaz,
               R.drawable.mer_menuori,
               R.drawable.mer_menutopomis,
               R.drawable.mer_menupicc,
               R.drawable.mer_menucad,
               R.drawable.mer_menuarch,
               R.drawable.mer_menucalculate,
               R.drawable.mer_menuopz,
               R.drawable.mer_menuexit
         };
         motorIcons = new Integer[] {
               R.drawable.mer_menustaz,
               R.drawable.mer_menuori,
               R.drawable.mer_menutopomis,
               R.drawable.mer_menupicc,
               R.drawable.mer_menuscan,
               R.drawable.mer_menucad,
               R.drawable.mer_menuarch,
               R.drawable.mer_menucalculate,
               R.drawable.mer_menuopz,
               R.drawable.mer_menuexit
         };
         icons = hasMotor ? motorIcons : noMotorIcons;
         noMotorTitles = new Integer[] {
               R.string.MainMenu_Sta,
               R.string.MainMenu_Ori,
               R.string.MainMenu_Mis,
               R.string.MainMenu_Pic,
               R.string.MainMenu_Cad,
               R.string.MainMenu_Arc,
               R.string.MainMenu_Calculate,
               R.string.MainMenu_Opz,
               R.string.MainMenu_Exi
         };
         motorTitles = new Integer[] {
               R.string.MainMenu_Sta,
               R.string.MainMenu_Ori,
               R.string.MainMenu_Mis,
               R.string.MainMenu_Pic,
               R.string.MainMenu_Scan,
               R.string.MainMenu_Cad,
               R.string.MainMenu_Arc,
               R.string.MainMenu_Calculate,
               R.string.MainMenu_Opz,
               R.string.MainMenu_Exi
         };
         titles = hasMotor ? motorTitles : noMotorTitles;
      }

      @Override
      public int itemCount() {
         return icons.length;
      }

      @Override
      public int titleIdAt(int index) {
         return titles[index];
      }

      @Override
      public int iconIdAt(int index) {
         return icons[index];
      }
   }

   /**
    * Base class for the grid pages. Subclasses supply parallel title and icon id arrays of
    * itemCount entries. getView fills every view it hands out, new or reused, and tags it with the
    * title id that itemClickListener dispatches on.
    */
   public abstract class IconMenuAdapter extends BaseAdapter {

      private Context context;

      public IconMenuAdapter(Context context) {
         this.context = context;
      }

      @Override
      public int getCount() {
         return itemCount();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // A reused view is filled again below, so recycled views get the title, icon and tag of
         // their new position.
         if (convertView == null) { 
            convertView = MercurioMain.this.getLayoutInflater().inflate(R.layout.mer_main_icon, parent, false);
         }
         ((TextView)convertView.findViewById(R.id.menuicon_text)).setText(titleIdAt(position));
         ((ImageView)convertView.findViewById(R.id.menuicon_image)).setImageResource(iconIdAt(position));
         // This tag is the value itemClickListener switches on.
         convertView.setTag(titleIdAt(position));
         return convertView;				
      }

      @Override
      public long getItemId(int position) {
         // The icon resource id serves as the row id.
         return iconIdAt(position);
      }

      abstract int itemCount();
      abstract int titleIdAt(int index);
      abstract int iconIdAt(int index);

      @Override
      public Object getItem(int position) {
         // No item objects are exposed; taps are dispatched through the view tag instead.
         return null;
      }
   } 

   /**
    * Pushes the profile's advanced settings to the receiver off the UI thread, behind a wait
    * dialog. Messages are stopped, the options are set, the RTK reset is cleared and normal
    * messages restart.
    */
   public class AdvanceSetTask extends AsyncTask<Void, Integer, Boolean> {

      private CancelableProgressDialog waitDialog;

      @Override
      protected Boolean doInBackground(Void... params) {
         long pStrumenti = NativeLibGmw8flce.GetStrumentiGps();

         NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( pStrumenti);
         NativeLibGmw4cmsa.CEStrumentiGps_SetOpzAdvance( pStrumenti, NativeLibGmw8flce.GetUserProf());
         NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset( pStrumenti, false);
         NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( pStrumenti);
         return true;
      }

      @Override
      protected void onPreExecute() {

         waitDialog = new CancelableProgressDialog(MercurioMain.this);
         waitDialog.setTitle( R.string.app_name);
         waitDialog.setMessage( MercurioMain.this.getResources().getString(R.string.Mess_SetAdvance));
         waitDialog.show();          
      }      

      @Override
      protected void onPostExecute( Boolean resp) {
         // Closes the wait dialog opened in onPreExecute; the result value is not read.
         waitDialog.dismiss();
      }

      @Override
      protected void onProgressUpdate(Integer... values) {
      }
   } 
}
