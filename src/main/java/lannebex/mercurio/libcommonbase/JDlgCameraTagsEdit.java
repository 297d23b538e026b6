/*
 * Edits the camera tag settings: font, size, text and background colors, top or bottom position,
 * and which fields appear in each of three rows. TagSettings mirrors these values in the "Opzioni
 * camera" ini section through NativeLibGdk1io, loading with defaults and writing each key back.
 * loadSettings copies a freshly loaded TagSettings into the controls and builds the expandable
 * list. saveSettings reads the controls and the list back into a new TagSettings and saves it.
 * Saving happens on back, on the home item and in onSaveInstanceState; the first two then finish
 * with RESULT_OK.
 */
package lannebex.mercurio.libcommonbase;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.FontScanner;
import lannebex.mercurio.basesupport.JColorPickerView;
import lannebex.mercurio.basesupport.RangeInputFilter;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class JDlgCameraTagsEdit extends ActionBarActivity {
    
	/**
	 * Holder for one snapshot of the settings. Each flag array is indexed by row 0..2, which load
	 * and save map to the keys ending in Punto1..Punto3.
	 */
	public static class TagSettings {
		public String font = "";
		public int size;
		public int textColor;
		public int backgroundColor;
		public boolean positionUp;
		public boolean barcodeReading;
		
		/**
		 * Index i is row i of the dialog's list and suffix i+1 in the ini keys; all six arrays
		 * share this layout.
		 */
		boolean[] nameFlags = new boolean[3];
		boolean[] coordinateFlags = new boolean[3];
		boolean[] compassFlags = new boolean[3];
		boolean[] coordXYZFlags = new boolean[3];
		boolean[] dateFlags = new boolean[3];
		boolean[] timeFlags = new boolean[3];

		public void load() {
			
			String sSection = "Opzioni camera";
			
			// Text and background both default to red, so on a first run the background switch
			// shows as off (see loadSettings).
			font = NativeLibGdk1io.GetStringValueFromIni(sSection, "TagFont", "Roboto Bold");
			// Size defaults to 10, the same default saveSettings falls back on when the size field
			// is empty.
			size = NativeLibGdk1io.GetIntValueFromIni(sSection, "TagDimensione", 10);
			textColor = NativeLibGdk1io.GetIntValueFromIni(sSection, "ColoreTesto", Color.RED);
			backgroundColor = NativeLibGdk1io.GetIntValueFromIni(sSection, "ColoreSfondo", Color.RED);
			
			positionUp = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "PosizioneTesto", true);
			// Loaded for completeness; saveSettings always writes false back to this key.
			barcodeReading = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "LetturaBarcode", false);
			
			nameFlags[0] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "NomePunto1", false);
			coordinateFlags[0] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "CoordinatePunto1", false);
			compassFlags[0] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "BussolaPunto1", false);
			coordXYZFlags[0] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "CoordXYZPunto1", false);
			timeFlags[0] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "OraPunto1", false);
			dateFlags[0] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "DataPunto1", false);
			
			nameFlags[1] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "NomePunto2", false);
			coordinateFlags[1] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "CoordinatePunto2", false);
			compassFlags[1] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "BussolaPunto2", false);
			coordXYZFlags[1] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "CoordXYZPunto2", false);
			timeFlags[1] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "OraPunto2", false);
			dateFlags[1] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "DataPunto2", false);
			
			nameFlags[2] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "NomePunto3", false);
			coordinateFlags[2] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "CoordinatePunto3", false);
			compassFlags[2] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "BussolaPunto3", false);
			coordXYZFlags[2] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "CoordXYZPunto3", false);
			timeFlags[2] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "OraPunto3", false);
			dateFlags[2] = NativeLibGdk1io.GetBoolValueFromIni(sSection,  "DataPunto3", false);
		}

		/**
		 * Writes every field unconditionally, so a TagSettings built by saveSettings must have all
		 * of them set. The section and key names must match load for values to survive a round
		 * trip.
		 */
		public void save() {
			String sSection = "Opzioni camera";
			
			NativeLibGdk1io.WriteStringValueInIni(sSection, "TagFont", font);
			NativeLibGdk1io.WriteIntValueInIni(sSection, "TagDimensione", size);
			NativeLibGdk1io.WriteIntValueInIni(sSection, "ColoreTesto", textColor);
			NativeLibGdk1io.WriteIntValueInIni(sSection, "ColoreSfondo", backgroundColor);
			
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "PosizioneTesto", positionUp);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "LetturaBarcode", barcodeReading);
			
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "NomePunto1", nameFlags[0]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "CoordinatePunto1", coordinateFlags[0]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "BussolaPunto1", compassFlags[0]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "CoordXYZPunto1", coordXYZFlags[0]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "OraPunto1", timeFlags[0]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "DataPunto1", dateFlags[0]);
			
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "NomePunto2", nameFlags[1]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "CoordinatePunto2", coordinateFlags[1]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "BussolaPunto2", compassFlags[1]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "CoordXYZPunto2", coordXYZFlags[1]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "OraPunto2", timeFlags[1]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "DataPunto2", dateFlags[1]);
			
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "NomePunto3", nameFlags[2]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "CoordinatePunto3", coordinateFlags[2]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "BussolaPunto3", compassFlags[2]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "CoordXYZPunto3", coordXYZFlags[2]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "OraPunto3", timeFlags[2]);
			NativeLibGdk1io.WriteBoolValueInIni(sSection, "DataPunto3", dateFlags[2]);
		}

    }
    

    //Member variables
	private JColorPickerView textColorPicker;
	private JColorPickerView backgroundColorPicker;
	private GEditInt sizeEdit;
	private Spinner fontSpinner;
    private Switch colorBackgroundSwitch;
    private RadioGroup positionGroup;
    private ExpandableListView contentList;
    /**
     * Rebuilt by loadItems. saveSettings reads the checked states from it, so loadItems must have
     * run before any save.
     */
    private TagsExpandableAdapter itemAdapter;
    /**
     * Backing list for the adapter, cleared and refilled by loadItems with three pages of six
     * TagItems each.
     */
    private ArrayList<TagsExpandableAdapter.TagPage> items = new ArrayList<TagsExpandableAdapter.TagPage>();

    
    //Implement click listeners
    CompoundButton.OnCheckedChangeListener backgroundCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// INVISIBLE rather than GONE keeps the picker's space in the layout, so the dialog
			// does not shift when the switch toggles.
			backgroundColorPicker.setVisibility(isChecked? View.VISIBLE : View.INVISIBLE);
		}
	};
	
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			// Toggles the tapped item in place. saveSettings later reads the checked flags
			// from this same adapter.
			TagsExpandableAdapter.TagPage group = (TagsExpandableAdapter.TagPage) itemAdapter.getGroup(groupPosition);
			TagsExpandableAdapter.TagItem child = group.tags.get(childPosition);
			child.checked = !child.checked;
			// Refreshes the list so the new checked state shows. Returning false leaves the click
			// unconsumed.
			itemAdapter.notifyDataSetChanged();
			return false;
		}
	};

    JColorPickerView.ColorChangedListener textColorListener = new JColorPickerView.ColorChangedListener() {
		@Override
		public void onColorChanged(int newColor) {
			//NON FARE NULLA
		}
	};

    JColorPickerView.ColorChangedListener backgroundColorListener = new JColorPickerView.ColorChangedListener() {
		@Override
		public void onColorChanged(int newColor) {
			//NON FARE NULLA
		}
	};

	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.lcb_activity_mercurio_tagoptions);
	        // Keeps the soft keyboard hidden when the dialog opens, even though the size field is
	        // editable.
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	        textColorPicker = (JColorPickerView)findViewById(R.id.tagdlg_jcolorPickTxt);
	        backgroundColorPicker = (JColorPickerView)findViewById(R.id.tagdlg_jcolorPickBkg);
	        sizeEdit = (GEditInt)findViewById(R.id.tagdlg_edtSize);
	        fontSpinner = (Spinner)findViewById(R.id.tagdlg_spnFont);
	        colorBackgroundSwitch = (Switch)findViewById(R.id.tagdlg_chkColorBkg);
	        positionGroup = (RadioGroup)findViewById(R.id.tagdlg_radgrpPosition);
	        contentList = (ExpandableListView)findViewById(R.id.tagdlg_listContent);
	        
	        contentList.setOnChildClickListener(childClickListener);
	        
	        //Attach click listeners
	        colorBackgroundSwitch.setOnCheckedChangeListener(backgroundCheckedListener);
	        // The picker listeners do nothing; saveSettings reads getSelectedColor from each
	        // picker directly.
	        textColorPicker.setOnColorChangedListener(textColorListener);
	        backgroundColorPicker.setOnColorChangedListener(backgroundColorListener);
	        
	        //Set range on edit control
	        sizeEdit.setFilters(new InputFilter[] {new RangeInputFilter(0.0, 72.0)});        
	        
	        //Initialize data
	        loadSettings();
	    }
	    
	 /**
	  * Settings are written to the ini file, not the bundle. On recreation, onCreate reloads them
	  * from there through loadSettings.
	  */
	 @Override
	 public void onSaveInstanceState(Bundle savedInstanceState) {
			
		 // The superclass state is saved first, then the current control values are written to the
		 // ini.
		 super.onSaveInstanceState(savedInstanceState);
		 saveSettings();
	 }

	 
	 /**
	  * Fills the font spinner with the sorted, duplicate-free font names found by FontScanner and
	  * selects sTempFont when it is among them.
	  */
	 protected void fillFontSpinner(String sTempFont)	 {

	     // Only the map's values are used. Different keys can carry the same name, hence the
	     // duplicate removal below.
	     HashMap<String, String> myFonts = FontScanner.scanFontDirectories();
	     
	     //Load fonts in the spinner control
         ArrayList<String> spinnerArray = new ArrayList<String>();
         String sSelectedString = "";
         String sObject = "";
         
         for (String key : myFonts.keySet()) {

         	sObject = myFonts.get(key);
         	spinnerArray.add(sObject);
         	
         }
 	        
         //Remove duplicates and sort
         HashSet<String> set = new HashSet<String>(spinnerArray);
         
         spinnerArray = new ArrayList<String>(set);
         // HashSet has no defined order, so sorting gives the spinner a stable alphabetical list.
         Collections.sort(spinnerArray);
         
         int iSelectedPos = -1;        
         for (int i = 0; i < spinnerArray.size(); i++) {
       	
        		sSelectedString = spinnerArray.get(i);
        	
        		// Keeps the first exact, case-sensitive match; since the list is duplicate-free,
        		// at most one entry can match.
        		if (iSelectedPos < 0) {
		     
        			if (sSelectedString.compareTo(sTempFont) == 0) {
	        			iSelectedPos = i;
	        		}
        		}
         	
         	
         }

         ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
         spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         fontSpinner.setAdapter(spinAdapter);
         // With no match no selection is forced, so the spinner keeps its default. A later save
         // then stores whatever entry is shown instead of the old font.
         if (iSelectedPos >= 0) {
      	  	
        	 fontSpinner.setSelection(iSelectedPos);
         }
         //Finished loading font names
		 
	 }
	 
	 /**
	  * Builds the three expandable rows. The child order (name, geographic coordinates, planar
	  * coordinates, date, time, compass) must match indices 0..5 read in saveSettings.
	  */
	 protected void loadItems(TagSettings tagSettings)	 {
		 
		 
		 // Cleared first so that a repeated call does not append three more pages.
		 items.clear();
		 Resources resources = getResources();
		 
		 for (int i = 0; i < 3; i++) {
			 
			 TagsExpandableAdapter.TagPage tagPage = new TagsExpandableAdapter.TagPage();
			 
			 // The default branch is never reached because i runs over 0..2 only.
			 switch (i) {
				
				case 0:
					tagPage.name = resources.getString(R.string.TagDlg_itemRow01);
					break;
				case 1:
					tagPage.name = resources.getString(R.string.TagDlg_itemRow02);
					break;
				case 2:
					tagPage.name = resources.getString(R.string.TagDlg_itemRow03);
					break;
					
				default:
					break;
			}
			 
			// Each child starts checked or not according to that kind's flag array at row i.
			TagsExpandableAdapter.TagItem nameItem = new TagsExpandableAdapter.TagItem(resources.getString(R.string.TagDlg_subitemName), tagSettings.nameFlags[i]);
			TagsExpandableAdapter.TagItem coordinateItem = new TagsExpandableAdapter.TagItem(resources.getString(R.string.TagDlg_subitemGeoCoord), tagSettings.coordinateFlags[i]);
			TagsExpandableAdapter.TagItem coordXYZItem = new TagsExpandableAdapter.TagItem(resources.getString(R.string.TagDlg_subitemPlnCoord), tagSettings.coordXYZFlags[i]);
			TagsExpandableAdapter.TagItem dateItem= new TagsExpandableAdapter.TagItem(resources.getString(R.string.TagDlg_subitemDate), tagSettings.dateFlags[i]);
			TagsExpandableAdapter.TagItem timeItem= new TagsExpandableAdapter.TagItem(resources.getString(R.string.TagDlg_subitemHour), tagSettings.timeFlags[i]);
			TagsExpandableAdapter.TagItem compassItem = new TagsExpandableAdapter.TagItem(resources.getString(R.string.TagDlg_subitemCmpss), tagSettings.compassFlags[i]);
			
			tagPage.tags.add(nameItem);
			tagPage.tags.add(coordinateItem);
			tagPage.tags.add(coordXYZItem);
			tagPage.tags.add(dateItem);
			tagPage.tags.add(timeItem);
			tagPage.tags.add(compassItem);
			
			items.add(tagPage);
			
		 }
		 
		 
		 // A new adapter is made on every call over the same items list, replacing any previous
		 // one on the list view.
		 itemAdapter = new TagsExpandableAdapter(this, contentList, items);
				 
		 contentList.setAdapter(itemAdapter);
		 
		 
	 }
	 
	 
	 
	    /**
	     * Loads saved settings into the controls. Equal text and background colors mean "no
	     * background". This matches saveSettings, which stores the text color as the
	     * background when the switch is off.
	     */
	    public void loadSettings() {             

	    	
			// Values come from the ini, with load's defaults for missing keys.
			TagSettings settings = new TagSettings();
			settings.load();
			
			textColorPicker.setSelectedColor(settings.textColor);
			backgroundColorPicker.setSelectedColor(settings.backgroundColor);
			
			// With the first-run defaults both colors are red, so bEqualColors is true, the switch
			// starts off and the background picker is hidden.
			boolean bEqualColors = (settings.textColor == settings.backgroundColor);
			colorBackgroundSwitch.setChecked(!bEqualColors);
			backgroundColorPicker.setVisibility(bEqualColors? View.INVISIBLE : View.VISIBLE);

			// The spinner must be filled here, because saveSettings reads its selected item.
			fillFontSpinner(settings.font);
			
			// Must run before any save, since saveSettings reads the three groups back from
			// itemAdapter.
			loadItems(settings);
			
			sizeEdit.setValue(settings.size);
			// positionUp true checks the Up radio button and false the Down one.
			positionGroup.check(settings.positionUp? R.id.tagdlg_radUp : R.id.tagdlg_radDown);
			

			//Open all groups
			contentList.expandGroup(0);
			contentList.expandGroup(1);
			contentList.expandGroup(2);
	    }
	    
	    /**
	     * Builds a fresh TagSettings from the controls and writes it. Every field is set here so
	     * that save writes no leftover defaults.
	     */
	    public void saveSettings() {
	    	
	    	TagSettings settings = new TagSettings();
	    	
			// Stores the text of the currently selected spinner entry.
			settings.font = fontSpinner.getSelectedItem().toString(); 
			// An empty size field keeps the previously stored size: with 14 in the ini and the
			// field cleared, 14 is written back.
			if (!sizeEdit.isTextEmpty()) {
				settings.size = (int) sizeEdit.getValue();
			} else {
				settings.size =  NativeLibGdk1io.GetIntValueFromIni("Opzioni camera", "TagDimensione", 10);
			}
			
			settings.textColor = textColorPicker.getSelectedColor();
			
			// With the switch off, the background is saved equal to the text color, which
			// loadSettings reads back as switch off. A background picked equal to the text color
			// with the switch on also reloads as off.
			if (colorBackgroundSwitch.isChecked()) {
				settings.backgroundColor = backgroundColorPicker. getSelectedColor();
			} else {
				settings.backgroundColor = settings.textColor;
			}
			
			// Barcode reading is always stored as false, whatever the ini held before.
			settings.barcodeReading = false;
			
			// Any state other than the Up button checked, including no selection, stores false.
			settings.positionUp = (positionGroup.getCheckedRadioButtonId() == R.id.tagdlg_radUp);;
			
			// Reads each of the three groups back from the adapter, so the toggles made in
			// onChildClick are what gets saved.
			for (int i = 0; i < 3; i++) {
				TagsExpandableAdapter.TagPage tagPage = (TagsExpandableAdapter.TagPage) itemAdapter.getGroup(i);
				
				settings.nameFlags[i] = tagPage.tags.get(0).checked;
				settings.coordinateFlags[i] = tagPage.tags.get(1).checked;
				settings.coordXYZFlags[i] = tagPage.tags.get(2).checked;
				settings.dateFlags[i] = tagPage.tags.get(3).checked;
				settings.timeFlags[i] = tagPage.tags.get(4).checked;
				settings.compassFlags[i] = tagPage.tags.get(5).checked;
			}

	    	settings.save();
	    }

	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	        // Back always saves and closes with RESULT_OK; this dialog has no path that discards
	        // edits.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

	            //back button was pressed
	        	saveSettings();
	        	
	            setResult(RESULT_OK);
	            finish();
	            return false;
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	    
	    
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            // Home does the same as back but returns true to consume the menu item.
	            case android.R.id.home:
	            	//back button was pressed
	            	saveSettings();
	            	
	                setResult(RESULT_OK);
	                finish();
	                return true;

	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
	    
}
