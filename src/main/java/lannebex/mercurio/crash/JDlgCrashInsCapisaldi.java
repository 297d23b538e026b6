package lannebex.mercurio.crash;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw7crsh;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the points of the last group in the point library, with the code and note fields of theme
 * "Caposaldo". Each add creates a new point and opens JDlgCrashNewCapisaldi for it.
 */
public class JDlgCrashInsCapisaldi extends ActionBarActivity {
	ListView table;
	Button addButton;
	Button deleteButton;
	long calcPoint;
	
	ArrayAdapter<String> spinnerAdapter;
	String   []constraints;
	ArrayList<String> labels ;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcr_activity_crash_capisaldiins);
		
        addButton = (Button)findViewById(R.id.CapInsBtn_Add);
		deleteButton = (Button)findViewById(R.id.CapInsBtn_Del);
		table = (ListView)findViewById(R.id.CapInsTable);

    	// setto l'activity
		addButton.setOnClickListener(addListener);
		deleteButton.setOnClickListener(deleteListener);
		
		// apro il punto di calcolo
		calcPoint = NativeLibGmw7crsh.CalcPoint_New();
		
		// setto dove creare il nuovo punto
		NativeLibGmw7crsh.AutoGisOp_SetCreateTheme(300, "Caposaldo");
		
        fillList();
    }
    
	@Override
	protected void onDestroy() {
		
		// calcPoint is created in onCreate and released here. JDlgCrashNewCapisaldi receives the
		// same handle as an extra and never deletes it.
		NativeLibGmw7crsh.CalcPoint_Delete(calcPoint);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the point added before JDlgCrashNewCapisaldi opened is listed and counted from now on
		fillList();
	}
    
  //////////////////////////////////////////////////////////////////////////////////////////////////

	protected void fillList ()
	{
		long GIS = NativeLibGmw8flce.GetLibGis();
		long PNT = NativeLibGmw8flce.GetLibPnt();
		
		// prendo i nomi dei campi
		long aField = NativeLibGmw2dtgis.LibGis_GetFieldFromThemeAt(GIS, "Caposaldo", 0);
		// Field indexes 0 and 1 of theme "Caposaldo" feed the code and note columns. Index 0 also
		// supplies the code spinner's choices.
		long bField = NativeLibGmw2dtgis.LibGis_GetFieldFromThemeAt(GIS, "Caposaldo", 1);
		
		String aFieldName = NativeLibGmw2dtgis.LibGis_GetFieldName(GIS, aField);
		String bFieldName = NativeLibGmw2dtgis.LibGis_GetFieldName(GIS, bField);
		
		// preparo l'adapter per lo spinner   	
		labels = new ArrayList<String>();
		
		// The constraint list of field 0 is the only source of spinner entries. An empty array
		// leaves every code spinner empty.
		constraints = NativeLibGmw2dtgis.LibGis_GetFieldContraints(GIS, aField);
		for(int i=0; i<constraints.length; i++)
			labels.add(constraints[i]);
		
		spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels); 
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
		// guardo quanti punti ci sono nell'ultimo gruppo
		int lastGroup = NativeLibGmw3dtpn.LibPnt_GetNoGrps(PNT) - 1;
		
		// Only the last group is shown, which is the same group that createPoint appends new
		// points to.
		int noPointsToShow = NativeLibGmw3dtpn.LibPnt_GetNoPtns(PNT, lastGroup);
		
		ArrayList<Map<String, ?>>   list = new ArrayList<Map<String,?>>();

		// per ogni punto di rete...
		for(int ptn=0; ptn<noPointsToShow; ptn++)
		{
			long aPnun = NativeLibGmw3dtpn.LibPnt_GetPtnAt(PNT, lastGroup, ptn);
			
			Map<String, Object> row = new HashMap<String, Object>();
			
			// immagine di stato (validità)
			int image = 0;
			NativeLibGmw3dtpn.PunPnt_EstValidoXY(aPnun);
			
			row.put("image", image);
			
			// imposto il nome del punto
			String name = NativeLibGmw2dtgn.Egn_GetNome(aPnun);
			row.put("name", name);
			
			// imposto il primo spinner
			String aFieldValue = NativeLibGmw2dtgis.LibGis_GetRowListValueFromPoint(GIS, aPnun, 0);
			// Row values are read by column position 0 and 1, matching the field indexes used for
			// the labels above.
			row.put("code", aFieldValue);
			
			// imposto il secondo spinner
			String bFieldValue = NativeLibGmw2dtgis.LibGis_GetRowListValueFromPoint(GIS, aPnun, 1);
			row.put("note", bFieldValue);
			
			// imposto le labels dei due spinner
			row.put("lblCode", aFieldName);
			row.put("lblNote", bFieldName);
			
			// aggiungo la riga
			list.add(row);
		}
		
		// per dire quale cella inserire nell'adapter
		String[] from = new String[] { "image", "name", "lblCode", "code", "lblNote", "note" };
		
		// nelle corrispondenti celle di ogni riga di layout
		int[] to = new int[] { R.id.CapsTblRow_ImgValid, R.id.CapsTblRow_TxtName, R.id.CapsTblRow_TxtCode, R.id.CapsTblRow_SpnCode, R.id.CapsTblRow_TxtNote, R.id.CapsTblRow_EdtNote };
		
		// lego l'adapter allo schema
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.lcr_listrow_capisaldi_table, from, to);
		
		// lo spinner del codice usa l'adapter dei vincoli e seleziona il valore della riga
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

		    @Override
		    public boolean setViewValue(View view, Object data, String textRepresentation) {
		        // Only the code spinner is bound by hand. Returning false lets SimpleAdapter bind
		        // the other views in its default way.
		        switch (view.getId()) {
		             case R.id.CapsTblRow_SpnCode:
						Spinner spinner = (Spinner)view;
						spinner.setAdapter(spinnerAdapter);
				
						// getPosition returns -1 when the row's value is not among the
						// constraints, null included.
						spinner.setSelection(spinnerAdapter.getPosition((String) data));
					
						return (true);
					
				  	default: return (false);
		        }
		    }
		});
		
		// lego l'adapter alla ListView vera e propria
		table.setAdapter(adapter);
	}
	
	/**
	 * Makes sure a group exists, finds a free name, appends a point to the last group and links a
	 * drawing entity of theme "Caposaldo" to it. Returns the new point handle.
	 */
	private long createPoint ()
	{
		long GIS = NativeLibGmw8flce.GetLibGis();
		long PNT = NativeLibGmw8flce.GetLibPnt();
		
		// se non ci sono gruppi, ne creo uno nuovo nella libreria di rete
		
		// guardo quanti gruppi ci sono prima di aggiungere (ent -> grp)
		int noGroups = NativeLibGmw3dtpn.LibPnt_GetNoGrps(PNT);
		
		// With no groups one is created and the count is re-read, so idtPnunToCreate below is 0
		// rather than -1.
		if(noGroups == 0)	// (!)
		{
			// default
			String nameConn = "";
			String descrConn = "";
			String noteConn = "";
			
			// inserisco un nuovo gruppo di punti nella libreria di rete
			NativeLibGmw3dtpn.GrpPnt_SetLabels(NativeLibGmw3dtpn.LibPnt_AddGrp(PNT, true), "Capisaldi", nameConn, descrConn, noteConn);
			
			// hack (il gruppo è stato aggiunto, quindi otterrò un valore in più)
			noGroups = NativeLibGmw3dtpn.LibPnt_GetNoGrps(PNT);
	 	} 		
	 	
	 	// prendo l'ultimo gruppo
	 	int idtPnunToCreate = noGroups - 1;
	 	
		// cerco un nome non ancora usato da nessun punto di rete
	 	boolean bGoodName = false;
	 	// The name search starts at "A" and steps the first character on every clash, compared
	 	// ignoring case. For example, with "A" and "b" already used the result is "C". bGoodName
	 	// is true while the candidate clashes.
	 	String nameCalcPoint = "A";
	 	char n = nameCalcPoint.charAt(0);
	 	
	 	do
	 	{
		 	if(bGoodName)
		 	{
		 		bGoodName = false;
		 		
		 		n = (char)(n + 1);
		 		nameCalcPoint = n + nameCalcPoint.substring(1);
		 	}
		 	
		 	// per ogni gruppo di rete...
			for(int grp = 0; grp < noGroups; grp++)
			{
				// per ogni punto all'interno di quel gruppo...
				int noPnuns = NativeLibGmw3dtpn.LibPnt_GetNoPtns(PNT, grp);
				
				for(int pnun = 0; pnun < noPnuns; pnun++)
				{
					// prendo il nome dal punto di rete
					long aPnetPoint = NativeLibGmw3dtpn.LibPnt_GetPtnAt(PNT, grp, pnun);
					String aNamePointConn = NativeLibGmw2dtgn.Egn_GetNome(aPnetPoint);
					
					int comparison = nameCalcPoint.compareToIgnoreCase(aNamePointConn);
					
					if (comparison == 0)
					{
						bGoodName = true;
						break;
					}					
				}
			}
		} while (bGoodName);	
	 	
	 	// il punto si aggiunge alla fine
	 	// aggiungo un nuovo punto di rete
	 	long pnun = NativeLibGmw3dtpn.LibPnt_AddPtn(PNT, idtPnunToCreate, true);
	 	
	 	// collego un punto del disegno al nuovo punto di rete
	 	NativeLibGmw2dtgn.CreateEntAndLinkToEgn(pnun, "Caposaldo");
	 	
		// se la tabella è vuota, imposto il valore 100 nel terzo campo del punto
		if(table.getCount() == 0)	
		{
			// The first point, added while the table is empty, gets 100 in field index 2 and is
			// not renamed. The name found above is applied only when the table already has rows.
			NativeLibGmw2dtgis.LibGis_SetRowIntValueFromPoint(GIS, pnun, 2, 100);
		}	
		else
		{
		 	// imposto il nome al punto (le coordinate sono inutili)
		 	NativeLibGmw2dtgn.Egn_SetNomCoord(pnun, nameCalcPoint, "", 1.7e200, 1.7e200, 1.7e200);	
		}
	 	
		return (pnun);
	}
	
	public void openNewCapisaldo(long punToCalc, boolean bIsSecond){
   		// The extra keys must match the ones read in JDlgCrashNewCapisaldi.onCreate.
   		Intent intent = new Intent(this, JDlgCrashNewCapisaldi.class);
   		intent.putExtra ("PunToCalc", punToCalc);
   		intent.putExtra ("bIsSecond", bIsSecond);
   		intent.putExtra ("CalcPoint", calcPoint);
		startActivityForResult(intent, 0);
   	}

    // Listeners ///////////////////////////////////////////////////////////////////////////////////
    
    ThrottledClickListener addListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View v) {
			// The point must exist before its name is read and used to set up the triangle in
			// calcPoint.
			long pnun = createPoint();
			
			String name = NativeLibGmw2dtgn.Egn_GetNome(pnun);
			
			NativeLibGmw7crsh.CalcPoint_CreateTriang(calcPoint, name);
			
			// The list is built only in fillList, so the count excludes the point just
			// added. bIsSecond is true when exactly one point existed before this add.
			boolean bIsSecond = table.getCount() == 1;
			
			openNewCapisaldo(pnun, bIsSecond);
			
		}
	};
    
    ThrottledClickListener deleteListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View v) {
		}
	};
	
	  // Menu support ///////////////////////////////////////////////////////////	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back and the home button both close with RESULT_OK.
		case KeyEvent.KEYCODE_BACK:{
    		setResult(RESULT_OK);
			finish();
			
			return(false);
		}
		default: return(super.onKeyDown(keyCode, event));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	    		setResult(RESULT_OK);
	    		finish();
	    		
	    		return(true);

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	} 
    
}
