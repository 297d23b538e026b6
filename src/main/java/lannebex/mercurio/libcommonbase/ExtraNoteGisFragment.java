/*
 * Shows the GIS attributes of the dialog's point as a theme spinner above a list of editable field
 * rows built from the point's table row. onCreateView fills the spinner with loadThemes,
 * initialises the entity's fields, and then builds the rows with reloadFieldAdapter. Picking a
 * different theme moves the point to that table with FChangeGisTable and rebuilds the rows.
 * canGoBack writes changed values back through saveRowValues and keeps the user on the tab while a
 * required field is empty. Every lookup starts from the GetLibGis handle and the point's vertex
 * entity, and a zero entity handle yields an empty list.
 */
package lannebex.mercurio.libcommonbase;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.List;

public class ExtraNoteGisFragment extends ExtraPointNotationFragment{
	Spinner themeSpinner;
	ListView propListView;
	/////////////////////////////////////////////////////
	AdapterView.OnItemSelectedListener themeSelectedListener = new  AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View arg1, int pos,long id) {
			String sLayer = (String) themeSpinner.getItemAtPosition(pos);
			long hPoint = dialog.getEgn();
			if (hPoint!=0){
				long hEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(hPoint);
				String sLayerEnt = NativeLibGmw2dtgis.LibGis_GetThemeNameFromEntVert(NativeLibGmw8flce.GetLibGis(), hEntVert);
				// A change happens only when the chosen theme differs from the entity's current
				// one. The blank first entry also passes this test against any non-empty theme
				// name.
				if (sLayer.compareTo(sLayerEnt)!=0){
					// A -1 result shows a failure toast, but the rows are rebuilt anyway from
					// whatever table the point now has.
					if (NativeLibGmw2dtgn.FChangeGisTable(hPoint,sLayer)==-1){
						CustomToast.makeToastPlain(dialog,R.string.ToastMsg_CheckTableFail, Toast.LENGTH_LONG).show();
					}
					reloadFieldAdapter();
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	///////////////////////////////////////////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Here the container check comes before super.onCreateView, so super is skipped when there
		// is no container.
		if (container == null) {
	        return null;
	    }
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View root = inflater.inflate(R.layout.lcb_fragment_mercurio_extranote_gis, container, false);
		themeSpinner = (Spinner) root.findViewById(R.id.extranote_spnTheme);
		propListView = (ListView) root.findViewById(R.id.extranote_listprop);
		themeSpinner.setOnItemSelectedListener(themeSelectedListener);
		
		propListView.setBackgroundColor(Color.DKGRAY);
		
		//intestazione
		loadThemes();

		// Field initialisation runs before reloadFieldAdapter, which reads the row values
		// afterwards; with no vertex entity it is skipped.
		final long hGisWin = NativeLibGmw8flce.GetLibGis();
		long hEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(dialog.getEgn());
		if (hEntVert!=0){
			long hEnt = NativeLibGmw2dtgis.LibGis_GetEnt(hGisWin,hEntVert);
			NativeLibGmw2dtgis.LibGis_InitializeFields(hGisWin,
					NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(hGisWin, hEnt),
					hEnt,
					true
			);
		}
		
		reloadFieldAdapter();
		updateEditability();
		//con la softkeyboard aperta la finestra scorre invece di ridimensionarsi
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		//mostro lo schermo pienozza
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


		return root;
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	///////////////////////////////////////////////////
    @Override
    public boolean canGoBack(){
    	// Since bConfirm is true, this returns false while any required field is empty, which
    	// keeps the dialog on this tab.
    	return saveRowValues(true);
    }
    @Override
    public void storePageData(){
    	if (dialog!=null){
    		// Choosing the blank first spinner entry stores an empty theme name on the dialog.
    		dialog.setTheme(themeSpinner.getSelectedItem().toString());
    	}
    }

	//Salva lo stato di ogni riga.
	//Se il parametro bConfirm è a true dopo il salvataggio controlla anche i campi obbligatori:
	private boolean saveRowValues(boolean bConfirm){
		final long hGisWin = NativeLibGmw8flce.GetLibGis();
		long hPoint = dialog.getEgn();
		
		long hEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(hPoint);
		if (hEntVert!=0){
			long hEnt = NativeLibGmw2dtgis.LibGis_GetEnt(hGisWin,hEntVert);
			long hTable = NativeLibGmw2dtgis.LibGis_GetTable(hGisWin,NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(hGisWin, hEnt));
			long hRow = NativeLibGmw2dtgis.LibGis_GetRow(hGisWin, hEnt);
			// A zero table handle leaves nothing to save, so leaving is allowed.
			if (hTable==0){
				return true;	
			}
			
			// Adapter row i is read as field i, the order in which reloadFieldAdapter adds rows.
			RowFieldAdapter adp = (RowFieldAdapter) propListView.getAdapter();	//recupero i dati inseriti dall'adattatore
			int nFieldCount = NativeLibGmw2dtgis.LibGis_GetNumFields(hGisWin,hTable); //recupero il numero di campi
			/////////////////////////////////////////////
			boolean bFieldEdited = false;
			for (int i=0;i<nFieldCount;i++){
				final long hField = NativeLibGmw2dtgis.LibGis_GetField(hGisWin,hTable,i);
				String strValueForm = adp.getRow(i).value;
				String strValueDb = NativeLibGmw2dtgis.LibGis_GetRowValue(hGisWin,hRow,i);
				//se sono diversi modifico il databse 
				if ((strValueForm.compareTo(strValueDb)!=0)||(NativeLibGmw2dtgis.LibGis_IsFieldPredefined(hGisWin,hField))){
					final int nFieldType = NativeLibGmw2dtgis.LibGis_GetFieldFormat(hGisWin, hField);
					NativeLibGmw2dtgis.LibGis_SetRowStrValueFromPoint(hGisWin, hPoint,i,nFieldType,strValueForm);
					if (!bFieldEdited){
						bFieldEdited = (strValueForm.compareTo(strValueDb)!=0);
					}
				}
			}
			// checkRequiredFields reads the values back from the native row, so it sees the values
			// just written above.
			if (bConfirm){
				return checkRequiredFields();
			}
		}
		return true;
	}
	
	//controllo che tutti i campi obbligatori siano pieni
	private boolean checkRequiredFields(){
		// Stops at the first required field whose stored value is the empty string, names it in a
		// toast and returns false. Only the empty string counts as missing, so a value of spaces
		// passes.
		final long hGisWin = NativeLibGmw8flce.GetLibGis();
		long hPoint = dialog.getEgn();
		long hEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(hPoint);
		if (hEntVert!=0){
			long hEnt = NativeLibGmw2dtgis.LibGis_GetEnt(hGisWin,hEntVert);
			long hTable = NativeLibGmw2dtgis.LibGis_GetTable(hGisWin,NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(hGisWin, hEnt));
			long hRow = NativeLibGmw2dtgis.LibGis_GetRow(hGisWin, hEnt);
			
			int nFieldCount = NativeLibGmw2dtgis.LibGis_GetNumFields(hGisWin,hTable); //recupero il numero di campi
			///////////////////////////////////////////////
			for (int i=0;i<nFieldCount;i++){
				final long hField = NativeLibGmw2dtgis.LibGis_GetField(hGisWin,hTable,i);
				if (NativeLibGmw2dtgis.LibGis_IsFieldRequested(hGisWin,hField)){
					//se è obbligatorio controllo di trovare dei contenuti
					String strValue = NativeLibGmw2dtgis.LibGis_GetRowValue(hGisWin,hRow,i);
					if (strValue.isEmpty()){
						String s = NativeLibGmw2dtgis.LibGis_GetFieldName(hGisWin, hField);
						s = String.format(getResources().getString(R.string.ToastMsg_MsgRowNoData),s);
						CustomToast.makeTextToastPlain(dialog,s, Toast.LENGTH_LONG).show();
						return false;
					}	
				}
			}
		}
		return true;
	}
	///////////////////////////////////////////////////
	private void loadThemes(){
	     //Inizializzo le cartografie
        List<String> lstStrTheme = new ArrayList<String>();
        // The blank entry at position 0 shifts every theme by one position in the spinner.
        lstStrTheme.add("");
        long pPoint = dialog.getEgn();
        String sCurrLayer = dialog.getThemeName();
        final long hGisWin = NativeLibGmw8flce.GetLibGis();
        
        int theme_n = NativeLibGmw2dtgis.LibGis_GetNumThemes(hGisWin);
        // The point is moved to the dialog's current theme table before the list is built; on -1 a
        // toast shows and the list is still built.
        if (NativeLibGmw2dtgn.FChangeGisTable(pPoint,sCurrLayer)==-1){
            CustomToast.makeToastPlain(dialog,R.string.ToastMsg_CheckTableFail, Toast.LENGTH_LONG).show();
        }
        int iSel=-1;
        int iSelEnt=-1;
        // The current theme matches case-insensitively and is listed whatever its entity type;
        // other themes are listed only when their type is 1. For example, themes A (type 1), B
        // (type 2, current) and C (type 3) give ["", A, B], select position 2 and disable the
        // spinner.
        for(int i=0;i<theme_n;i++){
        	long hTheme = NativeLibGmw2dtgis.LibGis_GetThemeFromIndex(hGisWin, i);
        	int nEntType = NativeLibGmw2dtgis.LibGis_GetEntType(hGisWin, hTheme,true);
			String sTheme = NativeLibGmw2dtgis.LibGis_GetThemeNameFromTheme(hGisWin,hTheme);
            if (sTheme.equalsIgnoreCase(sCurrLayer)){
                lstStrTheme.add(sTheme);
                iSel=lstStrTheme.size()-1;
                iSelEnt = nEntType;
            }else{
            	//aggiungo al combo box soltanto i layer con tipo di entità 1
            	if (nEntType==1){
            		 lstStrTheme.add(sTheme);
            	}
            }
        }
        //creo l'adapter
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(dialog, 
                android.R.layout.simple_spinner_dropdown_item,lstStrTheme);
        //Aggancio al layer l'adapter
        themeSpinner.setAdapter(dataAdapter);
        //se esiste già una corrispondenza nei layer catalogati seleziona automaticamente
        if (iSel>=0){
            // Without a matching theme the spinner stays on the blank entry and stays enabled.
            themeSpinner.setSelection(iSel);
            themeSpinner.setEnabled(iSelEnt==1); //la selezione del layer resta abilitata solo se il layer individuato ha tipo di entità 1
        }
	}
	
	public void reloadFieldAdapter(){
		// A new adapter is always installed and filled from the values stored in the native row,
		// so edits not yet written by saveRowValues are dropped; with a zero entity handle it
		// stays empty.
		final RowFieldAdapter rowAdapt = new RowFieldAdapter(dialog);
		final long hGisWin = NativeLibGmw8flce.GetLibGis();
		long hPoint = dialog.getEgn();
		long hEntVert = NativeLibGmw2dtgn.Egn_GetEntVert(hPoint);
		if (hEntVert!=0){
			long hEnt = NativeLibGmw2dtgis.LibGis_GetEnt(hGisWin,hEntVert);
			long hTable = NativeLibGmw2dtgis.LibGis_GetTable(hGisWin,NativeLibGmw2dtgis.LibGis_GetThemeFromEnt(hGisWin, hEnt));
			long hRow = NativeLibGmw2dtgis.LibGis_GetRow(hGisWin, hEnt);
			
			int nFieldCount = NativeLibGmw2dtgis.LibGis_GetNumFields(hGisWin,hTable); //recupero il numero di campi
			///////////////////////////////////////////////
			for (int i=0;i<nFieldCount;i++){
				long hField = NativeLibGmw2dtgis.LibGis_GetField(hGisWin,hTable,i);
				String strFieldName = NativeLibGmw2dtgis.LibGis_GetFieldName(hGisWin, hField);
				int nFieldType = NativeLibGmw2dtgis.LibGis_GetFieldFormat(hGisWin, hField);
				String strFieldValue = NativeLibGmw2dtgis.LibGis_GetRowValue(hGisWin,hRow,i);
				boolean bFieldIsPredefined = NativeLibGmw2dtgis.LibGis_IsFieldPredefined(hGisWin,hField);
				boolean bFieldIsRequested = NativeLibGmw2dtgis.LibGis_IsFieldRequested(hGisWin,hField);
				
				double dMinVal = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_MinValue(hGisWin,hField);
				double dMaxVal = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_MaxValue(hGisWin,hField);
				
				int iNoDec = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_NoDec(hGisWin,hField);
				String strDefault = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_Default(hGisWin,hField);
				String[] arrStrSpinnerCst = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_ListValues(hGisWin,hField);
				boolean bIsActualDate = NativeLibGmw2dtgis.LibGis_GetFieldConstraints_IsActualDate(hGisWin,hField);
				
				// The field format picks the row kind: 0 text, 1 check, 2 number with min and max,
				// 3 decimal with iNoDec places, 4 a list of constraint values, 5 date. Any other
				// format adds no row.
				switch (nFieldType){
				case 0:	
					rowAdapt.addTextRow(strFieldName,strFieldValue,strDefault,bFieldIsRequested,bFieldIsPredefined);
				break;
				case 1:
					rowAdapt.addCheckRow(strFieldName,strFieldValue,strDefault,bFieldIsRequested,bFieldIsPredefined);
				break;
				case 2:
					rowAdapt.addNumberRow(strFieldName,strFieldValue,strDefault,dMinVal,dMaxVal,bFieldIsRequested,bFieldIsPredefined);
				break;
				case 3:
					rowAdapt.addDecimalNumberRow(strFieldName,strFieldValue,strDefault,iNoDec,dMinVal,dMaxVal,bFieldIsRequested,bFieldIsPredefined);
				break;
				case 4:
					rowAdapt.addSpinnerRow(strFieldName,arrStrSpinnerCst,strFieldValue,strDefault,bFieldIsRequested,bFieldIsPredefined);
				break;
				case 5:
					rowAdapt.addDateRow(strFieldName,strFieldValue,strDefault,bIsActualDate,bFieldIsRequested,bFieldIsPredefined);
				break;
				}
			}
		}
		propListView.setAdapter(rowAdapt);
	}
	
	/**
	 * Controls are only disabled here; an editable cloud item leaves them as inflated.
	 */
	private void updateEditability(){
		boolean bIsEditable = NativeLibGmw2dtgn.CCloudManager_IsEditable(dialog.getCloudItem());
    	if (bIsEditable){
    		return;
    	}
		themeSpinner.setEnabled(bIsEditable);
    	propListView.setEnabled(bIsEditable);
	}
}
