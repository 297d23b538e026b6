/*
 * Edits the angle, distance and lat/lon display units of a native measurement-unit system, each
 * paired with a spinner for its decimal precision. loadOptions fills the unit lists from native
 * option queries, setEditable selects the system's current values (or default precisions when
 * clearing), and isReady writes every spinner choice back through the handle obtained from sheet.
 * Picking a unit fires a listener that rebuilds that unit's precision list and selects a default
 * in it. The angle list must be filled before onRefresh(false) runs, because its last step reads
 * the angle selection.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayAngleUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumDisplayDistUnits;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumInchDecPrec;

/**
 * Each unit spinner drives one precision spinner; unit adapters store the native enum value of
 * each unit, so a selected value can go straight to the native setters.
 */
public class MeasUnitPageFragment extends MeasUnitOptionsFragment 
{
	/**
	 * Unit spinners list native unit values; each paired precision spinner lists the choices for
	 * the unit currently selected in its partner.
	 */
	private GSpinner angleSpinner;
	private GSpinner anglePrecSpinner;
	private GSpinner distSpinner;
	private GSpinner distPrecSpinner;
	private GSpinner latLonSpinner;
	private GSpinner latLonPrecSpinner;

	/**
	 * Adapters pair a display label with an integer; getItemValue(position) returns that integer
	 * for a spinner's current position.
	 */
	private PairArrayAdapter<Integer> angleAdapter;
	private PairArrayAdapter<Integer> anglePrecAdapter;
	private PairArrayAdapter<Integer> distAdapter;
	private PairArrayAdapter<Integer> distPrecAdapter;
	private PairArrayAdapter<Integer> latLonAdapter;
	private PairArrayAdapter<Integer> latLonPrecAdapter;

//-------------------------------------------------------------------
//				 INITIALIZATION
//-------------------------------------------------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  // Fragment
	{		
		// With no parent there is nothing to attach to, so no view is built and the spinner fields
		// stay unset.
		if (container == null) // DESC: if parent is null then return
			return null;	  
		 	  
	  // DESC: recupera root view
		View rootView = inflater.inflate(R.layout.lcb_fragment_mercurio_opzmeasunit_pagemeas, container, false);		   

	  // DESC: recupera controlli
		angleSpinner = (GSpinner) rootView.findViewById(R.id.opzmeasunit_pagemeas_cmbAngle);
		anglePrecSpinner = (GSpinner) rootView.findViewById(R.id.opzmeasunit_pagemeas_cmbPrecAngle);

		
		distSpinner = (GSpinner) rootView.findViewById(R.id.opzmeasunit_pagemeas_cmbDist);
		distPrecSpinner = (GSpinner) rootView.findViewById(R.id.opzmeasunit_pagemeas_cmbPrecDist);
		
		latLonSpinner = (GSpinner) rootView.findViewById(R.id.opzmeasunit_pagemeas_cmbLatLon);
		latLonPrecSpinner = (GSpinner) rootView.findViewById(R.id.opzmeasunit_pagemeas_cmbPrecLatLon);
			
		
	    //  DESC: crea i propedutici adattatori per i controlli
        angleAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        anglePrecAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        
        distAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        distPrecAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        
        latLonAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        latLonPrecAdapter = new PairArrayAdapter<Integer>(rootView.getContext(), android.R.layout.simple_spinner_item);
        
        // Only the three unit spinners get listeners; the precision spinners are read only when
        // isReady saves.
        angleSpinner.setOnItemSelectedListener(angleListener);
        distSpinner.setOnItemSelectedListener(distListener);
        latLonSpinner.setOnItemSelectedListener(latLonListener);
        
        // The base class runs once the spinners and adapters exist; setEditable(false) then
        // selects the values stored in the native system.
        super.onCreateView(inflater, container, savedInstanceState);
        setEditable(false);
                
        return rootView;
	}
   

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
	}
	
	//-------------------------------------------------------------------
	//	 INTERFACE FOR CONTAINER
	//-------------------------------------------------------------------
	@Override
 	public boolean isReady()
 	{
		// The handle is fetched from sheet on each call; every spinner choice is copied into it
		// before the base class decides readiness.
		long handle = sheet.getMeasUnitSystem();
		
//------------------------------------------------
	// ROLE: Salva le scelte nell'oggetto handle
//------------------------------------------------
		NativeLibGdk0lang.MeasUnitSystem_SetTSAngleUnits(handle, angleAdapter.getItemValue(angleSpinner.getSelectedItemPosition()));	
	
		NativeLibGdk0lang.MeasUnitSystem_SetTSDistUnits(handle, distAdapter.getItemValue(distSpinner.getSelectedItemPosition()));

		NativeLibGdk0lang.MeasUnitSystem_SetLatLonAngleUnits(handle, latLonAdapter.getItemValue(latLonSpinner.getSelectedItemPosition()));
		
		// Angle and lat/lon precision are saved as the spinner position, so item i of those lists
		// must mean i decimals: position 3 stores 3 decimals.
		NativeLibGdk0lang.MeasUnitSystem_SetNumTSAngleDec(handle, anglePrecSpinner.getSelectedItemPosition());
		// When inchFlags marks the distance precision spinner, the chosen item's value is stored
		// as an inch precision instead of a decimal count taken from the position.
		if(inchFlags.get(distPrecSpinner)) 
		{
			NativeLibGdk0lang.MeasUnitSystem_SetTSDistInchDecPrec(handle, distPrecAdapter.getItemValue(distPrecSpinner.getSelectedItemPosition()));
		}
		else 
		{
			NativeLibGdk0lang.MeasUnitSystem_SetNumTSDistDec(handle, distPrecSpinner.getSelectedItemPosition());
		}
		NativeLibGdk0lang.MeasUnitSystem_SetNumLatLonAngleDec(handle, latLonPrecSpinner.getSelectedItemPosition());
				
		// The native setters above have already run whatever the base class returns.
		return super.isReady();
	 }

 	@SuppressWarnings("deprecation")
 	@Override
	public void loadOptions(boolean refresh) 
 	{
		long handle = sheet.getMeasUnitSystem();
		
	//DESC: empties and refills display units combos (angle, distance e lat/lon)
		
		
		angleAdapter.clear();
		// Each list is filled by two native calls: the count sizes the array and the fill call
		// writes the option values into it; a count of zero leaves the list empty.
		int count = NativeLibGdk0lang.MeasUnitSystem_GetNoTSAngleOptions(handle);
        int[] result = new int [count];
        NativeLibGdk0lang.MeasUnitSystem_GetAllTSAngleOptions(handle, result);
        enumDisplayAngleUnits element;

        for(int i =0; i < count; i++)
        {
        	element = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(result[i]);
			// The stored value is the enum's m_iValue, which isReady later passes back to the
			// native setter unchanged.
			angleAdapter.addItem(angleUnitLabel(element),element.m_iValue);
        }
		angleSpinner.setAdapterItemValue(angleAdapter);

	    // The distance list is rebuilt here, after the angle list, because onRefresh ends with
	    // onAngleUnitChanged, which reads the angle adapter at the current angle selection.
	    onRefresh(false);

		// Lat/lon uses the same angle enum as the angle list but its own native option set.
		latLonAdapter.clear();
		count = NativeLibGdk0lang.MeasUnitSystem_GetNoLatLonAngleOptions(handle);
        result = new int [count];
        NativeLibGdk0lang.MeasUnitSystem_GetAllLatLonAngleOptions(handle, result);
        for(int i =0; i < count; i++)
        {
        	element = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(result[i]);
			latLonAdapter.addItem(angleUnitLabel(element),element.m_iValue);
        }
		latLonSpinner.setAdapterItemValue(latLonAdapter);

		
		// Precision lists are built from the units stored in the system, not from the spinners, so
		// they match what setEditable(false) selects afterwards.
		element = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(NativeLibGdk0lang.MeasUnitSystem_GetTSAngleUnits(handle));
		fillAngleChoices(anglePrecAdapter, element);
		anglePrecSpinner.setAdapterItemValue(anglePrecAdapter);


		enumDisplayDistUnits element2 = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(NativeLibGdk0lang.MeasUnitSystem_GetTSDistUnits(handle));
		// The spinner is passed too; it is the key isReady uses when looking up inchFlags.
		setDistUnitChoices(distPrecSpinner, distPrecAdapter, element2);
		distPrecSpinner.setAdapterItemValue(distPrecAdapter);

 		
		enumDisplayAngleUnits element3 = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(NativeLibGdk0lang.MeasUnitSystem_GetLatLonAngleUnits(handle));
		fillAngleChoices(latLonPrecAdapter, element3);
		latLonPrecSpinner.setAdapterItemValue(latLonPrecAdapter);        
      }
    
	 @SuppressWarnings("deprecation")
	 @Override
 	public void setEditable(boolean clear)
 	 {
		// With clear false the stored precisions are restored; with clear true the stored units
		// are kept but default precisions are chosen for them.
		long handle = sheet.getMeasUnitSystem();	
  
		selectValue(angleSpinner, angleAdapter, NativeLibGdk0lang.MeasUnitSystem_GetTSAngleUnits(handle));
		selectValue(distSpinner, distAdapter, NativeLibGdk0lang.MeasUnitSystem_GetTSDistUnits(handle));
		selectValue(latLonSpinner, latLonAdapter, NativeLibGdk0lang.MeasUnitSystem_GetLatLonAngleUnits(handle));
		
		// Units are read back from the spinners after selection, so the defaults below follow the
		// unit actually shown.
		enumDisplayAngleUnits element = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(angleAdapter.getItemValue(angleSpinner.getSelectedItemPosition()));
		enumDisplayDistUnits element2 = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(distAdapter.getItemValue(distSpinner.getSelectedItemPosition()));
		enumDisplayAngleUnits element3 = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(latLonAdapter.getItemValue(latLonSpinner.getSelectedItemPosition()));

		if(!clear)
		{
			selectIndex(anglePrecSpinner, NativeLibGdk0lang.MeasUnitSystem_GetNumTSAngleDec(handle));
			
			// The inch precision is read for every unit; selectDistValue receives it together with
			// the decimal count and the unit.
			enumInchDecPrec inchPrec = NativeLibGdk0lang.enumInchDecPrec.ValtoEnum(NativeLibGdk0lang.MeasUnitSystem_GetTSDistInchDecPrec(handle));
			
	        selectDistValue(distPrecSpinner, distPrecAdapter, element2, NativeLibGdk0lang.MeasUnitSystem_GetNumTSDistDec(handle),inchPrec);
			
			selectIndex(latLonPrecSpinner, NativeLibGdk0lang.MeasUnitSystem_GetNumLatLonAngleDec(handle));
		}
		else
		{
			// These defaults, angleDecimals, getAreaDecimals with getFinePrecision, and
			// angleWidth, are the same ones the unit-change handlers apply.
			selectIndex(anglePrecSpinner, angleDecimals(element));
			
	        selectDistValue(distPrecSpinner, distPrecAdapter, element2, getAreaDecimals(), getFinePrecision());
			
			selectIndex(latLonPrecSpinner, angleWidth(element3));
		}
  }

	/**
	 * The sheet reloads the page this way after Load config or Load defaults: the lists are
	 * refilled and the units now in the system selected, the angle unit included.
	 */
	@Override
	public void onRefresh()
	{
		refresh();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRefresh(boolean clear)
	{
		// With clear true the unit shown in the distance spinner survives the rebuild; with clear
		// false the unit stored in the native system is reselected.
		long handle = sheet.getMeasUnitSystem();
		enumDisplayDistUnits element;
	
		if (clear)
		{
			// Read before distAdapter.clear() below, since afterwards the spinner position no
			// longer maps to a value.
			element = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(distAdapter.getItemValue(distSpinner.getSelectedItemPosition()));
		}
		else
		{
			element = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(NativeLibGdk0lang.MeasUnitSystem_GetTSDistUnits(handle));
		}

		boolean skipUnitSetup = false;
		if (sheet != null)
		{
			skipUnitSetup = sheet.isSkipUnitSetup();
		}
		
		distAdapter.clear();
        int count;
        int[] result;

		// When the sheet asks to skip unit setup every distance option is listed, otherwise only
		// the default subset; both use the count-then-fill pair seen in loadOptions.
		if (skipUnitSetup)
		{
			count = NativeLibGdk0lang.MeasUnitSystem_GetNoTSDistOptions(handle);
        	result = new int [count];
			NativeLibGdk0lang.MeasUnitSystem_GetAllTSDistOptions(handle, result);
		}
		else
		{
			count = NativeLibGdk0lang.MeasUnitSystem_GetNoDefaultTSDistOptions(handle);
        	result = new int [count];
			NativeLibGdk0lang.MeasUnitSystem_GetDefaultTSDistOptions(handle, result);
		}

        for(int i =0; i < count; i++)
        {
        	enumDisplayDistUnits option = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(result[i]);
			distAdapter.addItem(distUnitLabel(option),option.m_iValue);
        }
		distSpinner.setAdapterItemValue(distAdapter);
		// The kept unit is reselected by value, because its position can differ between the full
		// and default option sets.
		selectValue(distSpinner, distAdapter, element.m_iValue);

		// Rebuilds the angle precision list and resets it to its default index, so any angle
		// precision chosen before is replaced.
		onAngleUnitChanged();
	}

//-------------------------------------------------------------------
//			events recovery
//-------------------------------------------------------------------	

	AdapterView.OnItemSelectedListener angleListener = new AdapterView.OnItemSelectedListener() 
	{
		// An angle unit pick rebuilds the angle precision list and resets its selection.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			onAngleUnitChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		    // Do nothing.
		}
    };

	AdapterView.OnItemSelectedListener distListener = new AdapterView.OnItemSelectedListener()
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			// A distance unit pick rebuilds the distance precision list for the new unit.
			onDistUnitChanged();
		}	
		

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			    // Do nothing.
		}
	};


	AdapterView.OnItemSelectedListener latLonListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		{
			// A lat/lon unit pick rebuilds the lat/lon precision list.
			onLatLonUnitChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		    // Do nothing.
		}
	};


	// FUNZ: aggiusta la scelta di n decimali nei valori angolari 
	public void onAngleUnitChanged()
	{
		// The angle adapter must already hold items, since the selected position is turned into a
		// unit value through it.
		int angleSelectedId = angleSpinner.getSelectedItemPosition();
		enumDisplayAngleUnits elt = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(angleAdapter.getItemValue(angleSelectedId));

		fillAngleChoices(anglePrecAdapter, elt);
		anglePrecSpinner.setAdapterItemValue(anglePrecAdapter);
		// Selected by index, matching how isReady stores the position as the decimal count.
		selectIndex(anglePrecSpinner, angleDecimals(elt));
	}

	// FUNZ: aggiorna la scelta dei decimali nei valori di distanza con le appropriate etichette per 
	//     l'unita' di misura scelta
    public void onDistUnitChanged()
    {
    	int selectPos = distSpinner.getSelectedItemPosition();
    	enumDisplayDistUnits elt = NativeLibGdk0lang.enumDisplayDistUnits.ValtoEnum(distAdapter.getItemValue(selectPos));

    	// Rebuilds the distance precision list for the new unit and selects the default precision,
    	// discarding the earlier choice.
    	setDistUnitChoices(distPrecSpinner, distPrecAdapter, elt);
    	distPrecSpinner.setAdapterItemValue(distPrecAdapter);
		selectDistValue(distPrecSpinner, distPrecAdapter, elt, getAreaDecimals(), getFinePrecision());		
	}	

    public void onLatLonUnitChanged() // FUNZ: aggiusta la scelta di n decimali in base all'unita' usata per le coordinate
    {
    	// Same steps as onAngleUnitChanged, but the default index comes from angleWidth rather
    	// than angleDecimals.
    	int latLonSelectedId = latLonSpinner.getSelectedItemPosition();
    	enumDisplayAngleUnits elt = NativeLibGdk0lang.enumDisplayAngleUnits.ValtoEnum(latLonAdapter.getItemValue(latLonSelectedId));

    	fillAngleChoices(latLonPrecAdapter, elt);
		latLonPrecSpinner.setAdapterItemValue(latLonPrecAdapter);
		selectIndex(latLonPrecSpinner, angleWidth(elt));
	}



	
	 /**
	  * Views are found and wired in onCreateView, so nothing is done here.
	  */
	 @Override
	public void initViews()
	 {
		 
	}


	@Override
	public void refresh() {

		// Lists are filled before setEditable selects within them; reversing the two calls would
		// select in stale or empty lists.
		loadOptions(false);
		setEditable(false);

	}


}
