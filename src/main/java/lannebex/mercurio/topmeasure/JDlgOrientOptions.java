/*
 * Lets the user choose where a scale value comes from and writes that choice into the native comp
 * library. The choices are none, two unnamed types, a GPS group, a calibration file or a typed
 * value. onCreate fills the type list from a string array and the group spinner with names read
 * from the native GPS library. It then restores the chosen type, either from the library's stored
 * type plus one or from saved instance state. selectType is the central switch: on each change it
 * clears the file name and scale and shows only that type's widgets. The spinner and file-picker
 * listeners then fill the scale field from native conversion objects. Accept checks the scale
 * field, stores the type minus one and the value, then finishes.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.FileBrowserDialog;
import lannebex.mercurio.basesupport.SpinnerImageTextAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class JDlgOrientOptions extends ActionBarActivity
{
    // bild support
    protected ListView     scaleList;
    protected LinearLayout gpsLayout, fileLayout, valueLayout;
    protected TextView     gpsLabel, fileLabel, scaleLabel;
    protected Spinner      gpsGroupSpinner;
    protected GEditTxt     calFileEdit;
    protected Button       selectFileButton;
    protected GEditScale   scaleEdit;
    protected Button       acceptButton;
    
    /**
     * Index of the chosen row in the type list; set to -1 in onCreate so the first selectType call
     * is never skipped by its same-value check.
     */
    protected int          selectedType;
    /**
     * These are positions in the type list. The library stores them minus one, so typeNone is kept
     * as -1 and typeScaleValue as 4.
     */
    final int              typeNone = 0,
                           typeFirst = 1, typeSecond = 2, // not specified
                           typeGpsGroup = 3,
                           typeCalFile = 4,
                           typeScaleValue = 5;
    
    
    ThrottledClickListener acceptClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick (View v)
        {
            // The adapter's selected position is kept equal to selectedType by selectType, so
            // either could drive this check.
            int selType = ((SpinnerImageTextAdapter) scaleList.getAdapter()).getSelectedPosition();
            String errMsg = "";
            boolean error = false;
            
            //--------------------------------------------------------------
            // accettazione GPS Group
            //--------------------------------------------------------------
            if (selType == typeGpsGroup)
            {
                errMsg = getResources().getString(R.string.ToastMsgNoValidGrpGpsSel);
                // For each type only the scale field is tested, with that type's message handed to
                // checkNotEmpty; for the GPS and file types that field is filled by their
                // listeners. Types 0 to 2 skip every check, so error stays false.
                error  = !scaleEdit.checkNotEmpty(errMsg);
            }
            
            
            //--------------------------------------------------------------
            // accettazione file di calibrazione
            //--------------------------------------------------------------
            else if (selType == typeCalFile) 
            {
                errMsg  = getResources().getString(R.string.ToastMsgNoValidFileCalSel);
                error   = !scaleEdit.checkNotEmpty(errMsg);
            }
            
            
            //--------------------------------------------------------------
            // acccettazione valore fisso
            //--------------------------------------------------------------
            else if (selType == typeScaleValue)
            {
                errMsg = getResources().getString(R.string.ToastMsgNoValidScaleValue);
                error  = !scaleEdit.checkNotEmpty(errMsg);
            }
            
            // applico settaggio
            if (! error) {
                // The type is written minus one (typeScaleValue 5 becomes 4) and onCreate adds one
                // back when reading. The scale is written for every type, including types 0 to 2,
                // where the field is hidden and holds the value selectType cleared it to.
                long pLibCmp = NativeLibGmw8flce.GetLibCmp ();
                NativeLibGmw3dtlc.LibCmp_SetTypeScala(pLibCmp, selType-1);
                NativeLibGmw3dtlc.LibCmp_SetValScala (pLibCmp, scaleEdit.getValue());
                
                // closing
                JDlgOrientOptions.this.setResult(RESULT_CANCELED, null);
                JDlgOrientOptions.this.finish ();
            }
        }
    };

    
    
    /*
     * Activity Registering
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //-----------------------------------------------------------------------
        // inizializzazioni
        //-----------------------------------------------------------------------
        super.onCreate(savedInstanceState);

        // interfaccia
        setContentView(R.layout.ltm_activity_mercurio_orientoptions);
        
        // get views
        scaleList     = (ListView)     this.findViewById(R.id.OriOpz_ListScale);
        gpsLayout     = (LinearLayout) this.findViewById(R.id.OriOpz_LayoutGps);
        gpsLabel      = (TextView)     this.findViewById(R.id.OriOpz_LblGpsGrp);
        gpsGroupSpinner  = (Spinner)  this.findViewById(R.id.OriOpz_SpnGpsGrp);
        fileLayout       = (LinearLayout) this.findViewById(R.id.OriOpz_LayoutFile);
        fileLabel        = (TextView)     this.findViewById(R.id.OriOpz_LblFileCal);
        calFileEdit      = (GEditTxt)     this.findViewById(R.id.OriOpz_EdtFileCal);
        selectFileButton = (Button)       this.findViewById(R.id.OriOpz_BtnSelFileCal);
        valueLayout      = (LinearLayout) this.findViewById(R.id.OriOpz_LayoutValue);
        scaleLabel       = (TextView)     this.findViewById(R.id.OriOpz_LblScale);
        scaleEdit        = (GEditScale)   this.findViewById(R.id.OriOpz_EdtScale);
        acceptButton     = (Button)       this.findViewById(R.id.OriOpz_BtnAccept);
        
        
        //-----------------------------------------------------------------------
        // initialize widgets
        //-----------------------------------------------------------------------
                
        // get gps library
        long pLibGps = NativeLibGmw8flce.GetLibGps ();
        
        // generate list of group names
        ArrayList<String> arGrpNames = new ArrayList<String> ();
        // Names are added in library order, so a spinner position equals the group index that
        // gpsSelectedListener later passes to LibGps_GetGrpAt.
        for (int i=0, iSiz = NativeLibGmw3dtgp.LibGps_GetGrpArSize(pLibGps); i<iSiz; ++i)
        {
            long pGrp = NativeLibGmw3dtgp.LibGps_GetGrpAt (pLibGps, i);
            arGrpNames.add(NativeLibGmw3dtgp.GrpGps_GetNomeGrp (pGrp));
        }
        
        // generate scale type array
        ArrayList<String> listItems = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.OriOpz_scaleType)));
        SpinnerImageTextAdapter listAdapter = new SpinnerImageTextAdapter(this, listItems, null);
        scaleList.setAdapter(listAdapter);
        
        // generate list of group names
        ArrayAdapter<String> pSelGrpGpsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, arGrpNames);
        gpsGroupSpinner.setAdapter(pSelGrpGpsAdapter);

        
        //-----------------------------------------------------------------------
        // assign prepared listeners
        //-----------------------------------------------------------------------
        acceptButton.setOnClickListener(acceptClickListener);
        selectFileButton.setOnClickListener(selectFileClickListener);
        gpsGroupSpinner.setOnItemSelectedListener(gpsSelectedListener);
        scaleList.setOnItemClickListener(scaleItemClickListener);
        
        //-----------------------------------------------------------------------
        // generate widgets
        //-----------------------------------------------------------------------
        selectedType = -1;
        // On a fresh start the type comes from the library and is checked against the list size: a
        // stored 4 gives 5 (typed value), a stored -1 gives 0, and anything outside 0 to count-1
        // falls back to 0. The stored scale value is not read on this path, and selectType resets
        // the field.
        if (savedInstanceState == null)
        {
            long pLibSrc = NativeLibGmw8flce.GetLibCmp();
            int iSelTyp = NativeLibGmw3dtlc.LibCmp_GetTypeScala(pLibSrc) + 1;
            if (iSelTyp >= 0 && iSelTyp < scaleList.getCount())
                 selectType (iSelTyp);
            else selectType (0);
        }
        else
        {
            // selectType runs before the widget values are restored because it clears the file
            // name and the scale; restoring first would lose them. selectedType is still -1 here,
            // so the call is never skipped.
            int iSelTyp = savedInstanceState.getInt("nTypeCalc");
            scaleList.setSelection(iSelTyp);
            selectType (iSelTyp);
            if (iSelTyp == 3) {
                gpsGroupSpinner.setSelection (savedInstanceState.getInt("nGrpGps"));
                scaleEdit.setTextValue(savedInstanceState.getString("sScaleFactor"));
            }
            else if (iSelTyp == 4) {
                calFileEdit.setText (savedInstanceState.getString("sFileCalib"));
                scaleEdit.setTextValue(savedInstanceState.getString("sScaleFactor"));
            }
            else if (iSelTyp == 5) {
                scaleEdit.setTextValue(savedInstanceState.getString("sScaleFactor"));
            }
        }
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle lpBun)
    {
        // Saves the type and only the widgets that type shows; the keys must match those onCreate
        // reads back. Types 0 to 2 save only the type.
        int selTyp = selectedType;
        lpBun.putInt("nTypeCalc", selTyp);
        if (selTyp == 3) {
            lpBun.putInt   ("nGrpGps", gpsGroupSpinner.getSelectedItemPosition());
            lpBun.putString("sScaleFactor", scaleEdit.getTextValue());
        }
        else if (selTyp == 4) {
            lpBun.putString("sFileCalib", calFileEdit.getText().toString());
            lpBun.putString("sScaleFactor", scaleEdit.getTextValue());
        }
        else if (selTyp == 5) {
            lpBun.putString("sScaleFactor", scaleEdit.getTextValue());
        }
        super.onSaveInstanceState(lpBun); 
    }

    
    

    
    /*
     * Listeners
     */
    ThrottledClickListener selectFileClickListener = new ThrottledClickListener ()
    {
        @Override
        public void onThrottledClick (View vSelFiles)
        {
            //--------------------------------------------------------------
            // get calibration folder
            //--------------------------------------------------------------
            String dataRoot = NativeLibGdk1io.GetCalFolderNoSlash();      
            // The browser starts in the calibration folder, picks files rather than folders, and
            // lists only .cal entries.
            String[] microInclusList = { ".cal" };
    
            // file browser
            File sdCardDirectory = new File(dataRoot);
            FileBrowserDialog FlPkEstrDialog = new FileBrowserDialog (JDlgOrientOptions.this, sdCardDirectory);
            FlPkEstrDialog.setDirectoryMode (false);
            FlPkEstrDialog.setExtensions(microInclusList);
            FlPkEstrDialog.loadEntries(sdCardDirectory);
            FlPkEstrDialog.addFileListener(new FileBrowserDialog.OnFileChosen () {
                @Override
                public void onChosen (File chosenFile)
                {
                    // A chosen file that is missing or unreadable is ignored with no message.
                    if (chosenFile.exists() && chosenFile.canRead()) {
                        // rende disponibile il path completo
                        String szNameFileCal = chosenFile.getAbsolutePath();
                        
                        // visualizza
                        long pConvCoord = NativeLibGc2cogr.ConvCoord_NewInstance(0);
                        // A native ConvCoord is created just to read the file. On success only the
                        // bare file name is shown and saved, and the scale is taken from its local
                        // conversion. On failure an error toast appears and the fields are left as
                        // they were. The instance is deleted in both cases, so the scale must be
                        // read before that.
                        if (NativeLibGc2cogr.ConvCoord_LeggeDaFile(pConvCoord, szNameFileCal))
                        {
                            // ricavo solo Filename per la stampa
                            calFileEdit.setText (chosenFile.getName());
                            
                            // richiede a convocal il valore
                            double dScala = NativeLibGc2cogr.ConvLocal_GetScala (NativeLibGc2cogr.ConvCoord_GetConvLocal(pConvCoord));
                            scaleEdit.setValue (dScala);
                        }
                        else CustomToast.makeErrorToast(JDlgOrientOptions.this, R.string.ToastMsgErrOpenFileCal, Toast.LENGTH_LONG).show ();
                        
                        // destroy conv coord
                        NativeLibGc2cogr.ConvCoord_DeleteInstance(pConvCoord);
                    }
                }
            });
            FlPkEstrDialog.show ();
        }
    };
    
    /**
     * callback gps selected
     */
    AdapterView.OnItemSelectedListener gpsSelectedListener = new AdapterView.OnItemSelectedListener ()
    {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View pView, int iSel,
                long arg3)
        {
            // ricavo scala da gruppo selezionato
            long pLibGps = NativeLibGmw8flce.GetLibGps ();
            // iSel is a spinner position, matching the group index because of how the names list
            // was built. A zero handle puts the same value into the scale field that selectType
            // uses when clearing it.
            long pGrpGps = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGps, iSel);
            if (pGrpGps != 0)
            {
                long pCoord  = NativeLibGmw3dtgp.GrpGps_GetConvCoord(pGrpGps);
                double dSca  = NativeLibGc2cogr.ConvLocal_GetScala(NativeLibGc2cogr.ConvCoord_GetConvLocal(pCoord));
                scaleEdit.setValue (dSca);
            } else scaleEdit.setValue (1.7e200);
        }

        // Losing the selection leaves the scale field as it is.
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    
    /**
     * callback per selezioni elementi della lista di tipi scala
     */
    AdapterView.OnItemClickListener scaleItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick (AdapterView<?> arg0, View view, int iSel, long arg3)
        {
            // Every click on a type row goes through selectType; clicking the row already chosen
            // changes nothing.
            selectType (iSel);
        }
    };
    
    
    /*
     * apply operation to selected
     */
    public void selectType (int iSelType)
    {
        // same as the selected - ignore
        if (this.selectedType == iSelType) return;
        // The early return above keeps entered values when the same type is picked again. Any real
        // change clears the file name and resets the scale below.
        this.selectedType = iSelType;
        // select
        ((SpinnerImageTextAdapter) scaleList.getAdapter()).setSelectedPosition(iSelType);
        calFileEdit.setText("");
        scaleEdit.setValue (1.7e200);
        // hide info (types 0/1/2)
        if (iSelType == typeNone || iSelType == typeFirst || iSelType == typeSecond)
        {
            // Types 0 to 2 have no source and no value, so every source widget and label is
            // hidden.
            gpsGroupSpinner.setVisibility(View.GONE);
            calFileEdit   .setVisibility(View.GONE);
            selectFileButton.setVisibility(View.GONE);
            scaleEdit     .setVisibility(View.GONE); // nascondo completamente
            gpsLabel      .setVisibility(View.GONE);
            fileLabel     .setVisibility(View.GONE);
            scaleLabel    .setVisibility(View.GONE);
            
            gpsLayout     .setVisibility(View.GONE);
            fileLayout    .setVisibility(View.GONE);
        }
        // show GPS Group info
        else if (iSelType == typeGpsGroup)
        {
            gpsGroupSpinner.setVisibility(View.VISIBLE);
            calFileEdit   .setVisibility(View.GONE);
            selectFileButton.setVisibility(View.GONE);
            scaleEdit     .setVisibility(View.VISIBLE); // mosto no modificabile
            // The scale is shown read-only because it is taken from the chosen group.
            scaleEdit     .setEnabled (false);
            gpsLabel      .setVisibility(View.VISIBLE);
            fileLabel     .setVisibility(View.GONE);
            scaleLabel    .setVisibility(View.VISIBLE);
            
            gpsLayout     .setVisibility(View.VISIBLE);
            fileLayout    .setVisibility(View.GONE);
            
            // workaround per adattatore
            SpinnerAdapter old = gpsGroupSpinner.getAdapter();
            // The same adapter is set again. Then the first group, if there is one, is selected,
            // so gpsSelectedListener can put that group's scale into the field.
            gpsGroupSpinner.setAdapter(old);
            
            // seleziona primo gruppo
            if (gpsGroupSpinner.getCount() > 0) gpsGroupSpinner.setSelection(0);
        }
        // show file calibration info
        else if (iSelType == typeCalFile)
        {
            gpsGroupSpinner.setVisibility(View.GONE);
            calFileEdit   .setVisibility(View.VISIBLE);
            selectFileButton.setVisibility(View.VISIBLE);
            scaleEdit     .setVisibility(View.VISIBLE);
            // Read-only here too; the value comes from the calibration file picked with the select
            // button.
            scaleEdit     .setEnabled (false);
            gpsLabel      .setVisibility(View.GONE);
            fileLabel     .setVisibility(View.VISIBLE);
            scaleLabel    .setVisibility(View.VISIBLE);
            
            gpsLayout     .setVisibility(View.GONE);
            fileLayout    .setVisibility(View.VISIBLE);
        }
        // show scale value
        else if (iSelType == typeScaleValue)
        {
            gpsGroupSpinner.setVisibility(View.GONE);
            calFileEdit   .setVisibility(View.GONE);
            selectFileButton.setVisibility(View.GONE);
            scaleEdit     .setVisibility(View.VISIBLE);
            // Only the typed-value type lets the user edit the scale.
            scaleEdit     .setEnabled (true);
            gpsLabel      .setVisibility(View.GONE);
            fileLabel     .setVisibility(View.GONE);
            scaleLabel    .setVisibility(View.VISIBLE);
            
            gpsLayout     .setVisibility(View.GONE);
            fileLayout    .setVisibility(View.GONE);
        }
    }

    
    /*
     * terminaione
     */
    public void closeCancelled ()
    {
        // Leaves without writing anything to the library; only the accept button stores a type and
        // scale.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent pEvt)
    {
        // super is not called for back, so closing always goes through closeCancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
            // Back is consumed and routed to closeCancelled, so the library is left as it was.
            closeCancelled ();
            return false;
        }
        
        // other events
        return super.onKeyDown(keyCode, pEvt);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar home button cancels the same way as back and is consumed by returning
            // true.
            case android.R.id.home:
                closeCancelled ();
                return true;                
        }

        return super.onOptionsItemSelected(item);
    }
}
