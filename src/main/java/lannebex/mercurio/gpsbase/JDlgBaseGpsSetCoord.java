/*
 * Edits the GPS base station coordinates (name, latitude, longitude, terrain altitude and epoch
 * count) and fills the fields from one of five sources: the RIC configuration, a stored base
 * chosen by name, a point or group picked in another activity, or an average of live GPS fixes.
 * Angles are shown as unsigned degrees, minutes and seconds, with the sign held by the hemisphere
 * spinners. Coordinates travel between the screen and native handles: the base list instance is
 * created per activity, saved to by the save button and deleted in onExit. The confirm button
 * writes the fields into the RIC configuration and closes with RESULT_OK. Acquisition sums valid
 * fixes in onEpochEnd until the requested count is reached, then averages them.
 */
package lannebex.mercurio.gpsbase;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.RangeInputFilter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/** Define a lista de coordenadas da boise gps
 * 
 *
 */
public class JDlgBaseGpsSetCoord extends BaseCommActivity {
	/**
	 * acquireButton both starts and stops acquisition; its label and the acquiring flag switch
	 * together.
	 */
	protected Button acquireButton;
	protected Button ricButton;
	protected Button punButton;
	protected Button saveButton;
	protected Button confButton;
	/**
	 * Dropdown of base names read from the coordinate list; filled in onCreate and extended by the
	 * save button when a new name is added.
	 */
	ArrayAdapter<String> nameAdapter;
	
	protected AutoCompleteTextView nameView;
		
	/**
	 * Degree and minute fields hold unsigned whole values; the hemisphere spinner next to them
	 * carries the sign, with index 0 meaning north and 1 south (index 0 east and 1 west for
	 * longitude).
	 */
	protected GEditInt latDegrees;
	protected GEditInt latMinutes;
	protected GEditDouble latSeconds;
	protected Spinner latHemisphere;
	
	protected GEditInt lonDegrees;
	protected GEditInt lonMinutes;
	protected GEditDouble lonSeconds;
	protected Spinner lonHemisphere;
	
	/**
	 * antennaHeight is disabled for editing and is derived as terrain altitude plus the user
	 * profile's antenna height.
	 */
	protected GEditQuote antennaHeight;
	protected GEditQuote terrainAltitude;
	protected GEditInt epochCount;
	
	/**
	 * Fills every coordinate field from the stored base whose name exactly matches the picked
	 * dropdown entry.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    	// The dropdown position refers to the filtered list, so the chosen name is looked up
	    	// in the base list.
	    	String selName = (String) parent.getItemAtPosition(position);
	    	// Linear scan of the native list; only the first entry with an equal name is used.
	    	final int itemNumbe = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataArSize(coordListHandle);
	    	long bci = 0;
	    	for (int i=0; i<itemNumbe; i++)
	    	{
	    		long cur = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataAt(coordListHandle, i);
	    		if (selName != null && selName.equals(NativeLibGmw5ucsa.BaseCoord_GetNomeBase(cur)))
	    		{
	    			bci = cur;
	    			break;
	    		}
	    	}
	    	// No base with that name leaves all fields untouched.
	    	if (bci == 0)
	    	{
	    		return;
	    	}
			double res[] = new double[3];
			
			// AngSesgFromRadi writes degrees, minutes and seconds into res; Math.abs drops the
			// sign because the hemisphere spinner set below carries it.
			NativeLibGc2cogr.AngSesgFromRadi(NativeLibGmw5ucsa.BaseCoord_GetLatRadi(bci),res);
			latDegrees.setValue(Math.abs(res[0]));
			latMinutes.setValue(Math.abs(res[1]));
			latSeconds.setValue(Math.abs(res[2]));

			NativeLibGc2cogr.AngSesgFromRadi(NativeLibGmw5ucsa.BaseCoord_GetLonRadi(bci),res);
			lonDegrees.setValue(Math.abs(res[0]));
			lonMinutes.setValue(Math.abs(res[1]));
			lonSeconds.setValue(Math.abs(res[2]));
			
			double altitude = NativeLibGmw5ucsa.BaseCoord_GetElevaz(bci);
			terrainAltitude.setValue(altitude);
	    	// Example: a stored elevation of 120.0 and a profile antenna height of 1.8 show 120.0
	    	// as terrain and 121.8 as antenna height.
	    	altitude += NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfileHandle);
	    	antennaHeight.setValue(altitude);
			
			// A base that is not north selects index 1; not east also selects index 1.
			latHemisphere.setSelection(NativeLibGmw5ucsa.BaseCoord_IsNord(bci) ? 0 : 1);
			lonHemisphere.setSelection(NativeLibGmw5ucsa.BaseCoord_IsEst(bci) ? 0 : 1);
	    }
	};
	
	/**
	 * Shared by the name view and the terrain altitude field; the view id chooses what happens.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	
        	if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
        	{
        		if (v.getId() == R.id.gpsbase_setcoord_edtAltTerr)
        		{
            		double altitude = terrainAltitude.getValue();
            		double height = lannebex.mercurio.wrapper.NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfileHandle);
            		
	        		// A terrain value equal to 1.7E200 makes the antenna height fall back to the
	        		// profile height alone.
	        		if (altitude != 1.7E200)
	        		{
	    				antennaHeight.setValue(altitude + height);
	        		}
	        		else
	        		{
	        			// Não tem altitude... zera
	        			antennaHeight.setValue(height);
	        		}
        		}
        		else if (v.getId() == R.id.gpsbase_setcoord_cmbName)
        		{
        	   		// After the name is entered, focus moves on to the latitude degrees field.
        	   		latDegrees.setFocusable(true);
        	   		latDegrees.requestFocus();
        		}        		
        	}
        	// Returning false leaves the action to the view's default handling as well.
        	return false;
        }

    };
	
	/**
	 * Start and stop of GPS averaging, chosen by the acquiring flag.
	 */
	ThrottledClickListener acquireClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(final View view) {
			if (acquiring)
			{
				// Nesse caso queremos fazer STOP
				stopAcquisition();
			}
			else
			{
				// A count of zero or below starts nothing, even though the epoch filter lets
				// negative numbers be typed.
				final int epochValue = (int)epochCount.getValue();
				
				if (epochValue > 0)
				{
					// Nesse caso queremos fazer START
		 			sumLatitude = 0.0;
		 			sumLongitude = 0.0;
		 			sumHeight = 0.0;
		 			sampleCount = 0;
		 			totalSamples = epochValue;
		 			
		 			acquireButton.setText(getResources().getString(R.string.GpsBaseSetCoord_btnInter));
		 			// Count, save and RIC buttons stay disabled while samples accumulate;
		 			// stopAcquisition enables them again.
		 			epochCount.setEnabled(false);
		 			saveButton.setEnabled(false);
		 			ricButton.setEnabled(false);
		 			
		 			// Samples then arrive through onEpochEnd.
		 			NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstrumentsHandle);
		 			
		 			// The flag is set only after the start message, and onEpochEnd ignores epochs
		 			// until it is true.
		 			acquiring = true;
				}
			}
        }
	};
	
	
    /**
     * Reads the base from the RIC into the configuration handle and copies it into the fields.
     */
    ThrottledClickListener ricClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(final View view) {
			// Pede para Atualizar da configuração RIC
			boolean res =  NativeLibGmw4cmsa.CEStrumentiGps_GetDataFromRic(gpsInstrumentsHandle,configRicHandle);
			
			// A failed read leaves every field as it was.
			if (res == true)
			{
				// Acabamos de ler do RIC...
				latDegrees.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiGra(configRicHandle)));
				latMinutes.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiPri(configRicHandle)));
				latSeconds.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiSec(configRicHandle)));
				
				lonDegrees.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLongGra(configRicHandle)));
				lonMinutes.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLongPri(configRicHandle)));
				lonSeconds.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLongSec(configRicHandle)));
				
				double altitude = NativeLibGmw3dtsa.ConfigRic_GetBaseElevazn(configRicHandle);
				
				// Hemisphere indices are used as read; the confirm button writes them back with
				// the same convention.
				latHemisphere.setSelection(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiNoS(configRicHandle));
				lonHemisphere.setSelection(NativeLibGmw3dtsa.ConfigRic_GetBaseLongEoW(configRicHandle));
				
				terrainAltitude.setValue(altitude);
				// The RIC elevation is the terrain elevation, as in onCreate; the antenna height
				// adds the profile antenna height.
				altitude += NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfileHandle);
				antennaHeight.setValue(altitude);
			}
		}
	};

	/**
	 * Opens the point selector; the request code 1000 is the one onActivityResult checks.
	 */
	ThrottledClickListener punClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(final View view) {
			// Abre o editor de Pontos...
			Intent i = new Intent(JDlgBaseGpsSetCoord.this, JDlgSelPunGps.class);
			startActivityForResult(i, 1000);
		}
	};
	
    /**
     * Stores the fields as a base under the typed name, adding a new entry or updating an existing
     * one, then saves the whole list.
     */
    ThrottledClickListener saveClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(final View view) {
			// Salva caso tenha um NomeBase
			if (nameView.getText().toString().length() > 0)
			{
	    		String sName = nameView.getText().toString();
	        	// bAdd stays true unless a case-insensitive name match is found.
	        	boolean bAdd = true;
	        	long bci = 0;
				final int itemNumbe = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataArSize(coordListHandle);
				int i = 0;

				// Verifica se o nome da rete está entre a lista...
				for (i=0; i<itemNumbe; i++ )
				{
					bci = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataAt(coordListHandle, i);
					
					// Verifica se o nome digitado já existe!
					if (sName.compareToIgnoreCase(NativeLibGmw5ucsa.BaseCoord_GetNomeBase(bci)) == 0)
					{
						// Acho a coordenada da ID, não inclui na lista
						bAdd = false;
						// Breaking keeps i at the matching index, which the else branch below uses
						// to fetch the entry again.
						break;
					}
				}
				
	        	if (bAdd)
	        	{
	        		// Não tem, mas como tem nome, vamos adicionar...
	        		bci = NativeLibGmw5ucsa.NomiCoordStaGps_AddData(coordListHandle);
					NativeLibGmw5ucsa.BaseCoord_SetNomeBase(bci, sName);

					// Lista de Drop Down
					nameAdapter.add(sName);
					// The adapter is set again so the dropdown shows the newly added name.
					nameView.setAdapter(nameAdapter);
  				}
	        	else
	        	{
			        // Acho a coordenada da ID, atualiza somente a informação
	        		// Pegou coordenada...
	        		bci = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataAt(coordListHandle, i);
	        	}
	        	
    	    	// Agora atualizamos os dados...
        		if (bci != 0)
        		{
        	       	// The name is written even for an existing entry, so typing "BASE1" over a
        	       	// stored "Base1" updates that entry and renames it to "BASE1".
        	       	NativeLibGmw5ucsa.BaseCoord_SetNomeBase(bci, sName);
					// Degrees and minutes are cast to int, and the three parts are converted back
					// to radians.
					NativeLibGmw5ucsa.BaseCoord_SetLatRadi(bci, NativeLibGc2cogr.AngRadiFromSesg((int)latDegrees.getValue(), (int)latMinutes.getValue(), latSeconds.getValue()));
					NativeLibGmw5ucsa.BaseCoord_SetLonRadi(bci, NativeLibGc2cogr.AngRadiFromSesg((int)lonDegrees.getValue(), (int)lonMinutes.getValue(), lonSeconds.getValue()));
					// Any spinner position other than 1 is stored as north (or east).
					NativeLibGmw5ucsa.BaseCoord_SetNord(bci,  latHemisphere.getSelectedItemPosition() != 1);
					NativeLibGmw5ucsa.BaseCoord_SetEst(bci, lonHemisphere.getSelectedItemPosition() != 1);
        	       	// The terrain altitude is stored, not the antenna height.
        	       	NativeLibGmw5ucsa.BaseCoord_SetElevaz(bci, terrainAltitude.getValue());

        	       	// E finalmente atualiza a lista de bases...
					NativeLibGmw5ucsa.NomiCoordStaGps_SaveData(coordListHandle);
        		}
			}
        }
	};

	
	
    /**
     * Copies the fields into the RIC configuration and closes the screen with RESULT_OK.
     */
    ThrottledClickListener confClickListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(final View view) {
			// Configura base
    		// Levando para as configuracoes...
    		NativeLibGmw3dtsa.ConfigRic_SetBaseNomeSta(configRicHandle, nameView.getText().toString()); 
    		
    		NativeLibGmw3dtsa.ConfigRic_SetBaseLatiGra(configRicHandle, (int)latDegrees.getValue());
			NativeLibGmw3dtsa.ConfigRic_SetBaseLatiPri(configRicHandle, (int)latMinutes.getValue());
			NativeLibGmw3dtsa.ConfigRic_SetBaseLatiSec(configRicHandle, latSeconds.getValue());
			NativeLibGmw3dtsa.ConfigRic_SetBaseLatiNoS(configRicHandle, latHemisphere.getSelectedItemPosition());
			
			NativeLibGmw3dtsa.ConfigRic_SetBaseLongGra(configRicHandle, (int)lonDegrees.getValue());
			NativeLibGmw3dtsa.ConfigRic_SetBaseLongPri(configRicHandle, (int)lonMinutes.getValue());
			NativeLibGmw3dtsa.ConfigRic_SetBaseLongSec(configRicHandle, lonSeconds.getValue());
			NativeLibGmw3dtsa.ConfigRic_SetBaseLongEoW(configRicHandle, lonHemisphere.getSelectedItemPosition());
			
			NativeLibGmw3dtsa.ConfigRic_SetBaseElevazn(configRicHandle, terrainAltitude.getValue());
			// During acquisition this field shows the remaining count, so that value is what gets
			// stored if confirm is pressed mid-run.
			NativeLibGmw3dtsa.ConfigRic_SetBaseMedEpoc(configRicHandle, (int)epochCount.getValue());
			
			setResult(RESULT_OK);
			finish();
		}
		
		};

    /**
     * Handles obtained from NativeLibGmw8flce are used but not deleted by this activity.
     */
    long userProfileHandle = NativeLibGmw8flce.GetUserProf();
	long gpsInstrumentsHandle = NativeLibGmw8flce.GetStrumentiGps();
	long configRicHandle = NativeLibGmw8flce.GetConfigRic();
	/**
	 * Created for this activity and released by NomiCoordStaGps_DeleteInstance in onExit.
	 */
	long coordListHandle = NativeLibGmw5ucsa.NomiCoordStaGps_NewInstance();
		
	/**
	 * Acquisition state: running flag, running sums of latitude, longitude and height, valid
	 * samples taken and samples requested.
	 */
	boolean acquiring = false;
	double sumLatitude = 0;
	double sumLongitude = 0;
	double sumHeight = 0;
	int sampleCount = 0;
	int totalSamples = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lgb_activity_mercurio_gpsbase_setcoord);
        
    	// The soft keyboard stays hidden when the screen opens.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
        // This uses AutoCompleteTextView instead of a Spinner
		// TextOnly 
    	nameView = (AutoCompleteTextView)findViewById(R.id.gpsbase_setcoord_cmbName);
		
  		// Gra inteiro
  		latDegrees = (GEditInt)findViewById(R.id.gpsbase_setcoord_edtLatGra);
  		// Range filters bound typed values: latitude degrees to 0..90, longitude degrees to
  		// 0..180, minutes and seconds to 0..60.
  		latDegrees.setFilters(new InputFilter[] { new RangeInputFilter(0.0, 90.0) });
  		
		// Pri Inteiro
		latMinutes = (GEditInt)findViewById(R.id.gpsbase_setcoord_edtLatPri);
		latMinutes.setFilters(new InputFilter[] { new RangeInputFilter(0.0, 60.0) });
		
		// Sec Double 1,4
		latSeconds = (GEditDouble)findViewById(R.id.gpsbase_setcoord_edtLatSec);
		latSeconds.setFilters(new InputFilter[] { new RangeInputFilter(0.0, 60.0) });
		
		// Hemisfério Norte Sul
		latHemisphere = (Spinner)findViewById(R.id.gpsbase_setcoord_cmbNordSud);

  		// Gra inteiro
  		lonDegrees = (GEditInt)findViewById(R.id.gpsbase_setcoord_edtLonGra);
  		lonDegrees.setFilters(new InputFilter[] { new RangeInputFilter(0.0, 180.0) });
  		
		// Pri Inteiro
		lonMinutes = (GEditInt)findViewById(R.id.gpsbase_setcoord_edtLonPri);
		lonMinutes.setFilters(new InputFilter[] { new RangeInputFilter(0.0, 60.0) });
		
		// Sec Double 1,4
		lonSeconds = (GEditDouble)findViewById(R.id.gpsbase_setcoord_edtLonSec);
		lonSeconds.setFilters(new InputFilter[] { new RangeInputFilter(0.0, 60.0) });
		
		// Hemisfério Est Oest
		lonHemisphere = (Spinner)findViewById(R.id.gpsbase_setcoord_cmbEstOvest);

		// Altitude Cf
		antennaHeight = (GEditQuote)findViewById(R.id.gpsbase_setcoord_edtAltCf);
		// Disabled because it is always computed from terrain altitude.
		antennaHeight.setEnabled(false);

		// Altitude Terreno
		terrainAltitude = (GEditQuote)findViewById(R.id.gpsbase_setcoord_edtAltTerr);
		
		// Num Epocas
		epochCount = (GEditInt)findViewById(R.id.gpsbase_setcoord_edtNuEpoch);
		// The epoch filter spans -1000000..1000000; values of zero or below are rejected when
		// acquisition starts.
		epochCount.setFilters(new InputFilter[] { new RangeInputFilter(-1000000.0, +1000000.0) });

		
        acquireButton = (Button) findViewById(R.id.gpsbase_setcoord_btnAcquis);
        ricButton = (Button) findViewById(R.id.gpsbase_setcoord_btnRic);
        punButton = (Button) findViewById(R.id.gpsbase_setcoord_btnPun);
        saveButton = (Button) findViewById(R.id.gpsbase_setcoord_btnSave);
        confButton = (Button) findViewById(R.id.gpsbase_setcoord_btnConf);

        nameView. setOnItemClickListener(itemClickListener);
        nameView. setOnEditorActionListener(editorActionListener);
        acquireButton.setOnClickListener(acquireClickListener);
        ricButton.setOnClickListener(ricClickListener);
        punButton.setOnClickListener(punClickListener);
        saveButton.setOnClickListener(saveClickListener);
        confButton.setOnClickListener(confClickListener);
        terrainAltitude. setOnEditorActionListener(editorActionListener);
        
        // Configurar o Spinner
        nameAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line);

        // A fresh start reads the RIC configuration; a recreated activity restores the typed text
        // from the bundle instead.
        if (savedInstanceState == null)
        {
    		String network = NativeLibGmw3dtsa.ConfigRic_GetBaseNomeSta(configRicHandle);
        	// Ic da lista de ID's das bases
    		final int itemNumbe = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataArSize(coordListHandle);
    		long bci = 0;
    	
        	for (int i=0; i<itemNumbe; i++)
        	{
       			bci = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataAt(coordListHandle, i);
        		String name = NativeLibGmw5ucsa.BaseCoord_GetNomeBase(bci);
    			nameAdapter.add(name);
    			
    			// The name matching the configured station, compared without case, is put in the
    			// name view; with several matches the last one wins.
    			if (network.compareToIgnoreCase(name) == 0)
    			{
    				nameView.setText(name);
    			}
        	}
    	
			nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	nameView.setAdapter(nameAdapter);
			
    		// Pega dados configuração atual
    		latDegrees.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiGra(configRicHandle)));
    		latMinutes.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiPri(configRicHandle)));
    		latSeconds.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiSec(configRicHandle)));
	
    		lonDegrees.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLongGra(configRicHandle)));
    		lonMinutes.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLongPri(configRicHandle)));
    		lonSeconds.setValue(Math.abs(NativeLibGmw3dtsa.ConfigRic_GetBaseLongSec(configRicHandle)));
	
    		double altitude = NativeLibGmw3dtsa.ConfigRic_GetBaseElevazn(configRicHandle);
    		epochCount.setValue(NativeLibGmw3dtsa.ConfigRic_GetBaseMedEpoc(configRicHandle));
	
    		latHemisphere.setSelection(NativeLibGmw3dtsa.ConfigRic_GetBaseLatiNoS(configRicHandle));
    		lonHemisphere.setSelection(NativeLibGmw3dtsa.ConfigRic_GetBaseLongEoW(configRicHandle));
    		
    		antennaHeight.setValue(altitude + NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfileHandle));
    		// Negative elevations show as 0 in the terrain field.
    		altitude = altitude < 0 ? 0 : altitude;
    		terrainAltitude.setValue(altitude);
        }  else {
            // Keys here must match the ones written in onSaveInstanceState.
            nameView.setText(savedInstanceState.getString("sName"));
            final int itemNumbe = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataArSize(coordListHandle);
            for (int i=0; i<itemNumbe; i++)
            {
            	long bci = NativeLibGmw5ucsa.NomiCoordStaGps_GetDataAt(coordListHandle, i);
            	nameAdapter.add(NativeLibGmw5ucsa.BaseCoord_GetNomeBase(bci));
            }
            nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            nameView.setAdapter(nameAdapter);
			latDegrees.setTextValue(savedInstanceState.getString("sLatGra"));
			latMinutes.setTextValue(savedInstanceState.getString("sLatPri"));
			latSeconds.setTextValue(savedInstanceState.getString("sLatSec"));
			
			latHemisphere.setSelection(savedInstanceState.getInt("nNS"));
			lonDegrees.setTextValue(savedInstanceState.getString("sLonGra"));
			lonMinutes.setTextValue(savedInstanceState.getString("sLonPri"));
			lonSeconds.setTextValue(savedInstanceState.getString("sLonSec"));
			lonHemisphere.setSelection(savedInstanceState.getInt("nEO"));
			
			antennaHeight.setTextValue(savedInstanceState.getString("sAltCf"));
			terrainAltitude.setTextValue(savedInstanceState.getString("sAltTerr"));
			epochCount.setTextValue(savedInstanceState.getString("sEpoch"));
        }
	}
 
	
    /**
     * Saves the raw text of each field, so partly typed values survive recreation unchanged.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("sName",nameView.getText().toString()); 
		savedInstanceState.putString("sLatGra",latDegrees.getText().toString()); 
		savedInstanceState.putString("sLatPri",latMinutes.getText().toString()); 
		savedInstanceState.putString("sLatSec",latSeconds.getText().toString()); 
		savedInstanceState.putInt("nNS",latHemisphere.getSelectedItemPosition()); 
		
		savedInstanceState.putString("sLonGra",lonDegrees.getText().toString()); 
		savedInstanceState.putString("sLonPri",lonMinutes.getText().toString());
		savedInstanceState.putString("sLonSec",lonSeconds.getText().toString());
		savedInstanceState.putInt("nEO",lonHemisphere.getSelectedItemPosition()); 
		
		savedInstanceState.putString("sAltCf",antennaHeight.getText().toString());
		savedInstanceState.putString("sAltTerr",terrainAltitude.getText().toString());
		savedInstanceState.putString("sEpoch",epochCount.getText().toString());

    	super.onSaveInstanceState(savedInstanceState);
   }

    
	/**
	 * Stops GPS messages and restores the idle button and field states.
	 */
	public void stopAcquisition() {
		acquiring = false;
		NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstrumentsHandle);
		acquireButton.setText(getResources().getString(R.string.GpsBaseSetCoord_btnDaRic));
		// The count field showed the countdown during acquisition; it is reset to the requested
		// total.
		epochCount.setValue(totalSamples);
   		epochCount.setEnabled(true);
   		saveButton.setEnabled(true);
		ricButton.setEnabled(true);
	}

	/**
	 * Shows the averaged fix; the sums must already have been divided by the sample count.
	 */
	public void applyAverage() {
		double res[] = new double[3];
		
		NativeLibGc2cogr.AngSesgFromRadi(sumLatitude,res);
		latDegrees.setValue(Math.abs(res[0]));
		latMinutes.setValue(Math.abs(res[1]));
		latSeconds.setValue(Math.abs(res[2]));

		NativeLibGc2cogr.AngSesgFromRadi(sumLongitude,res);
		lonDegrees.setValue(Math.abs(res[0]));
		lonMinutes.setValue(Math.abs(res[1]));
		lonSeconds.setValue(Math.abs(res[2]));

		// A value of exactly zero selects index 1 (south or west).
		latHemisphere.setSelection(sumLatitude > 0 ? 0 : 1);
		lonHemisphere.setSelection(sumLongitude > 0 ? 0 : 1);

		antennaHeight.setValue(sumHeight);
		// Example: heights 10, 11 and 12 average to 11; with a profile antenna height of 1.5 the
		// terrain altitude shows 9.5.
		terrainAltitude.setValue(sumHeight - NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfileHandle));
	}

    /**
     * Adds one valid fix per epoch to the sums while acquiring and finishes the run once the
     * requested count is reached.
     */
    @Override
    public void onEpochEnd() {
    	super.onEpochEnd();
    	
		if (acquiring)
		{
			// Epochs without a valid coordinate are not counted, so a run lasts until totalSamples
			// valid fixes arrive.
			if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(m_hSatData) == true)
			{
				// Adiciona os dados...
				sumLatitude+=NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(m_hSatData);
				sumLongitude+=NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(m_hSatData);
				sumHeight+=NativeLibGmw3dtsa.ISatAllGpsData_GetHeightMis(m_hSatData);
				sampleCount++;
				// Example: with 5 requested and 2 taken, the count field shows 3.
				int left = (totalSamples-sampleCount);
				epochCount.setValue(left);
				
				if (sampleCount >= totalSamples)
				{
					// Terminou...
					stopAcquisition();
					// Averaging happens only on completion; an interrupted run leaves the fields
					// unchanged and its sums unused.
					sumLatitude /= sampleCount;
					sumLongitude /= sampleCount;
					sumHeight /= sampleCount;
					applyAverage();
				}
			}
		}
    }
	
	/**
	 * Loads the coordinates of the point or group chosen in the selector started by the point
	 * button.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// A missing extra reads as 0 and is treated as no selection.
					long theEgnSel = data.getLongExtra("pEgnSel", 0);
					
					if (theEgnSel != 0)
					{
						String sName;
						double c_latitudeRad;
						double c_longitudeRad;
						double c_BaseElevaz;
						
						// Atualiza a baseGPS com o novo Ponto
						int ittyp = NativeLibGmw2dtgn.Egn_GetEgnType(theEgnSel);
						
						// Grp pega baseLat baseLong baseElevaz
						if (ittyp == NativeLibGmw2dtgn.enumEgnType.eEtPunGps.m_iValue) {
							// A GPS point gives its own name and position; any other type is read
							// as a group's base.
							sName = NativeLibGmw2dtgn.Egn_GetNome(theEgnSel);
							c_latitudeRad  = NativeLibGmw3dtgp.PunGps_GetLat(theEgnSel);
						    c_longitudeRad = NativeLibGmw3dtgp.PunGps_GetLong(theEgnSel);
						    // Subtracting the antenna altitude from the stored elevation gives the
						    // terrain elevation shown below.
						    c_BaseElevaz   = NativeLibGmw3dtgp.PunGps_GetElev(theEgnSel) - NativeLibGmw3dtgp.PunGps_GetAltAnt(theEgnSel);
						}
						else
						{
							sName = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(theEgnSel);
							c_latitudeRad = NativeLibGmw3dtgp.GrpGps_GetBaseLat(theEgnSel);
							c_longitudeRad = NativeLibGmw3dtgp.GrpGps_GetBaseLong(theEgnSel);
							c_BaseElevaz = NativeLibGmw3dtgp.GrpGps_GetBaseElev(theEgnSel) - NativeLibGmw3dtgp.GrpGps_GetBaseAltAnt(theEgnSel);
						}
						
				 		// Agora é preciso pegar as coordenadas do Ponto e atualizar a base...
				 		nameView.setText(sName);
			    		double[] res = new double[3];
			
			    		NativeLibGc2cogr.AngSesgFromRadi(c_latitudeRad,res);
			    		latDegrees.setValue(Math.abs(res[0]));
			    		latMinutes.setValue(Math.abs(res[1]));
			    		latSeconds.setValue(Math.abs(res[2]));
						
						NativeLibGc2cogr.AngSesgFromRadi(c_longitudeRad,res);
						lonDegrees.setValue(Math.abs(res[0]));
						lonMinutes.setValue(Math.abs(res[1]));
						lonSeconds.setValue(Math.abs(res[2]));
						
						// Hemisphere comes from the sign of the radian value, with zero selecting
						// index 1.
						latHemisphere.setSelection(c_latitudeRad > 0 ? 0 : 1);
						lonHemisphere.setSelection(c_longitudeRad > 0 ? 0 : 1);
						
						terrainAltitude.setValue(c_BaseElevaz);
						antennaHeight.setValue(c_BaseElevaz + NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHEff(userProfileHandle));
			    	}
				}
			}
		}
		// The base class also receives every result, handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Stops GPS messages so no epochs arrive after exit, and frees the per-activity base list.
	 */
	@Override
	protected void onExit() {
		NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstrumentsHandle);
		NativeLibGmw5ucsa.NomiCoordStaGps_DeleteInstance(coordListHandle);
		super.onExit();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
    		// Back leaves without RESULT_OK, so nothing typed reaches the configuration unless
    		// confirm was pressed.
    		case KeyEvent.KEYCODE_BACK:
            setResult(RESULT_CANCELED, null);
        	    finish();
           	return false;
         }
        return super.onKeyDown(keyCode, event);
    }	
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button cancels the same way as Back.
		if (id == android.R.id.home) {
			setResult(RESULT_CANCELED, null);
     	    finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
