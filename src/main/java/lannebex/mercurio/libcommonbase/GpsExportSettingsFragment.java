/*
 * Edits the GPS export settings: a field separator, an angle format, a quote flag, and eighteen
 * output slots that each pair a content choice with a decimal count. onCreateView builds the
 * widgets and fills them from the "EsportazioneGps" section of the native INI store on a fresh
 * start, or from the Bundle after recreation. onSaveInstanceState writes the current widget state
 * into that Bundle under matching keys. canGoBack writes the same state back to the INI store.
 * Each content spinner carries its decimals field as its view tag, so one shared listener can
 * enable or disable the right field when a content choice changes.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

/**
 * The slots form eighteen pairs, numbered 01 to 18: fieldSpinnerNN picks what slot NN holds, and
 * decimalsFieldNN holds its decimal count. The pairing by number is what setTag in onCreateView
 * relies on.
 */
public class GpsExportSettingsFragment extends BaseFragment
{
	/**
	 * Content choice for slot 01, stored as a spinner position under INI key "Campo1" and Bundle
	 * key "nGpsFieldCont01". Spinners 02 to 18 follow the same key pattern with their own number.
	 */
	protected Spinner fieldSpinner01;
	protected Spinner fieldSpinner02;
	protected Spinner fieldSpinner03;
	protected Spinner fieldSpinner04;
	protected Spinner fieldSpinner05;
	protected Spinner fieldSpinner06;
	protected Spinner fieldSpinner07;
	protected Spinner fieldSpinner08;
	protected Spinner fieldSpinner09;
	protected Spinner fieldSpinner10;
	protected Spinner fieldSpinner11;
	protected Spinner fieldSpinner12;
	protected Spinner fieldSpinner13;
	protected Spinner fieldSpinner14;
	protected Spinner fieldSpinner15;
	protected Spinner fieldSpinner16;
	protected Spinner fieldSpinner17;
	protected Spinner fieldSpinner18;
	/**
	 * Decimal count for slot 01, stored under INI key "NuDec1" and Bundle key "nGpsFieldDecim01".
	 * It is disabled while the paired spinner sits on a position that isDecimalEnabled rejects.
	 */
	protected GEditInt decimalsField01;
	protected GEditInt decimalsField02;
	protected GEditInt decimalsField03;
	protected GEditInt decimalsField04;
	protected GEditInt decimalsField05;
	protected GEditInt decimalsField06;
	protected GEditInt decimalsField07;
	protected GEditInt decimalsField08;
	protected GEditInt decimalsField09;
	protected GEditInt decimalsField10;
	protected GEditInt decimalsField11;
	protected GEditInt decimalsField12;
	protected GEditInt decimalsField13;
	protected GEditInt decimalsField14;
	protected GEditInt decimalsField15;
	protected GEditInt decimalsField16;
	protected GEditInt decimalsField17;
	protected GEditInt decimalsField18;
	/**
	 * Angle format as a spinner position, kept under INI key "Formato" and Bundle key
	 * "nGpsAngleFmt".
	 */
	protected Spinner angleFormatSpinner;
	/**
	 * Holds the four separator radios, which map to codes 0 (space), 1 (dotComma), 2 (comma) and 3
	 * (tab). Reading and saving use the checked id from this group rather than each radio.
	 */
	protected RadioGroup separatorGroup;
	protected RadioButton spaceRadio;
	protected RadioButton dotCommaRadio;
	protected RadioButton commaRadio;
	protected RadioButton tabRadio;
	/**
	 * Quote flag, kept as a boolean under INI key "DelApice" and Bundle key "bGpsInsApici".
	 */
	protected CheckBox quoteCheck;
	
	/**
	 * Inflates the layout, binds every widget, picks a value source, pushes the values into the
	 * widgets, then wires the slot pairs. It returns the root view, which is not yet attached.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself. Attaching it here too would add it twice.
		View root = inflater.inflate(R.layout.lcb_fragment_mercurio_expgpsspecial, container, false);
		
		// Every later step dereferences these lookups. A layout missing one of these ids would
		// surface as a NullPointerException further down in this method.
		separatorGroup = (RadioGroup) root.findViewById(R.id.iecfggps_radgrpSeparators);
		spaceRadio = (RadioButton) root.findViewById(R.id.iecfggps_radSpace);
		dotCommaRadio = (RadioButton) root.findViewById(R.id.iecfggps_raddotcomma);
		commaRadio = (RadioButton) root.findViewById(R.id.iecfggps_radcomma);
		tabRadio = (RadioButton) root.findViewById(R.id.iecfggps_radtab);
		angleFormatSpinner = (Spinner) root.findViewById(R.id.iecfggps_spnFmtAngle);
		quoteCheck = (CheckBox) root.findViewById(R.id.iecfggps_chkInsApi);
		fieldSpinner01 = (Spinner) root.findViewById(R.id.iecfggps_spnCont01);
		fieldSpinner02 = (Spinner) root.findViewById(R.id.iecfggps_spnCont02);
		fieldSpinner03 = (Spinner) root.findViewById(R.id.iecfggps_spnCont03);
		fieldSpinner04 = (Spinner) root.findViewById(R.id.iecfggps_spnCont04);
		fieldSpinner05 = (Spinner) root.findViewById(R.id.iecfggps_spnCont05);
		fieldSpinner06 = (Spinner) root.findViewById(R.id.iecfggps_spnCont06);
		fieldSpinner07 = (Spinner) root.findViewById(R.id.iecfggps_spnCont07);
		fieldSpinner08 = (Spinner) root.findViewById(R.id.iecfggps_spnCont08);
		fieldSpinner09 = (Spinner) root.findViewById(R.id.iecfggps_spnCont09);
		fieldSpinner10 = (Spinner) root.findViewById(R.id.iecfggps_spnCont10);
		fieldSpinner11 = (Spinner) root.findViewById(R.id.iecfggps_spnCont11);
		fieldSpinner12 = (Spinner) root.findViewById(R.id.iecfggps_spnCont12);
		fieldSpinner13 = (Spinner) root.findViewById(R.id.iecfggps_spnCont13);
		fieldSpinner14 = (Spinner) root.findViewById(R.id.iecfggps_spnCont14);
		fieldSpinner15 = (Spinner) root.findViewById(R.id.iecfggps_spnCont15);
		fieldSpinner16 = (Spinner) root.findViewById(R.id.iecfggps_spnCont16);
		fieldSpinner17 = (Spinner) root.findViewById(R.id.iecfggps_spnCont17);
		fieldSpinner18 = (Spinner) root.findViewById(R.id.iecfggps_spnCont18);
		decimalsField01 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize01);
		decimalsField02 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize02);
		decimalsField03 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize03);
		decimalsField04 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize04);
		decimalsField05 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize05);
		decimalsField06 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize06);
		decimalsField07 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize07);
		decimalsField08 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize08);
		decimalsField09 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize09);
		decimalsField10 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize10);
		decimalsField11 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize11);
		decimalsField12 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize12);
		decimalsField13 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize13);
		decimalsField14 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize14);
		decimalsField15 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize15);
		decimalsField16 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize16);
		decimalsField17 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize17);
		decimalsField18 = (GEditInt) root.findViewById(R.id.iecfggps_edtSize18);
		
		// Values are gathered into locals first, so that a single block of setters below serves
		// both value sources.
		int separator;
		int angleFmt;
		boolean bExportApice;
		int iFieldCont01, iFieldCont02, iFieldCont03,
			iFieldCont04, iFieldCont05, iFieldCont06,
			iFieldCont07, iFieldCont08, iFieldCont09,
			iFieldCont10, iFieldCont11, iFieldCont12,
			iFieldCont13, iFieldCont14, iFieldCont15,
			iFieldCont16, iFieldCont17, iFieldCont18;
		int nuDec01, nuDec02, nuDec03, nuDec04, nuDec05,
			nuDec06, nuDec07, nuDec08, nuDec09, nuDec10,
			nuDec11, nuDec12, nuDec13, nuDec14, nuDec15,
			nuDec16, nuDec17, nuDec18;
		
		// A null Bundle means a fresh creation, so values come from the persisted INI store.
		// Otherwise the fragment is being recreated, and the Bundle written by onSaveInstanceState
		// wins, which keeps unsaved edits.
		if(null==savedInstanceState)
		{
			// Each read falls back to its third argument when the key is absent. A first run
			// therefore gets separator 0, angle format 0 and no quotes.
			separator = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Delimit", 0);
			angleFmt = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Formato", 0);
			bExportApice = NativeLibGdk1io.GetBoolValueFromIni("EsportazioneGps", "DelApice", false);
			// Slot n defaults to content position n-1, so an empty INI lays out positions 0 to 17
			// in order. For example, with "Campo2" missing, slot 02 gets position 1, and
			// isDecimalEnabled(1) then disables its decimals field.
			iFieldCont01 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo1", 0);
			iFieldCont02 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo2", 1);
			iFieldCont03 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo3", 2);
			iFieldCont04 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo4", 3);
			iFieldCont05 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo5", 4);
			iFieldCont06 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo6", 5);
			iFieldCont07 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo7", 6);
			iFieldCont08 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo8", 7);
			iFieldCont09 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo9", 8);
			iFieldCont10 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo10", 9);
			iFieldCont11 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo11", 10);
			iFieldCont12 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo12", 11);
			iFieldCont13 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo13", 12);
			iFieldCont14 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo14", 13);
			iFieldCont15 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo15", 14);
			iFieldCont16 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo16", 15);
			iFieldCont17 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo17", 16);
			iFieldCont18 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "Campo18", 17);
			// Every slot defaults to 3 decimals when its "NuDec" key is absent.
			nuDec01 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec1", 3);
			nuDec02 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec2", 3);
			nuDec03 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec3", 3);
			nuDec04 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec4", 3);
			nuDec05 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec5", 3);
			nuDec06 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec6", 3);
			nuDec07 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec7", 3);
			nuDec08 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec8", 3);
			nuDec09 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec9", 3);
			nuDec10 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec10", 3);
			nuDec11 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec11", 3);
			nuDec12 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec12", 3);
			nuDec13 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec13", 3);
			nuDec14 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec14", 3);
			nuDec15 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec15", 3);
			nuDec16 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec16", 3);
			nuDec17 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec17", 3);
			nuDec18 = NativeLibGdk1io.GetIntValueFromIni("EsportazioneGps", "NuDec18", 3);
		}
		else
		{
			// Bundle.getInt returns 0 for an absent key, so a Bundle not written by
			// onSaveInstanceState yields position 0 and 0 decimals for every slot.
			separator = savedInstanceState.getInt("nGpsSeparator");
			angleFmt = savedInstanceState.getInt("nGpsAngleFmt");
			bExportApice = savedInstanceState.getBoolean("bGpsInsApici");
			iFieldCont01 = savedInstanceState.getInt("nGpsFieldCont01");
			iFieldCont02 = savedInstanceState.getInt("nGpsFieldCont02");
			iFieldCont03 = savedInstanceState.getInt("nGpsFieldCont03");
			iFieldCont04 = savedInstanceState.getInt("nGpsFieldCont04");
			iFieldCont05 = savedInstanceState.getInt("nGpsFieldCont05");
			iFieldCont06 = savedInstanceState.getInt("nGpsFieldCont06");
			iFieldCont07 = savedInstanceState.getInt("nGpsFieldCont07");
			iFieldCont08 = savedInstanceState.getInt("nGpsFieldCont08");
			iFieldCont09 = savedInstanceState.getInt("nGpsFieldCont09");
			iFieldCont10 = savedInstanceState.getInt("nGpsFieldCont10");
			iFieldCont11 = savedInstanceState.getInt("nGpsFieldCont11");
			iFieldCont12 = savedInstanceState.getInt("nGpsFieldCont12");
			iFieldCont13 = savedInstanceState.getInt("nGpsFieldCont13");
			iFieldCont14 = savedInstanceState.getInt("nGpsFieldCont14");
			iFieldCont15 = savedInstanceState.getInt("nGpsFieldCont15");
			iFieldCont16 = savedInstanceState.getInt("nGpsFieldCont16");
			iFieldCont17 = savedInstanceState.getInt("nGpsFieldCont17");
			iFieldCont18 = savedInstanceState.getInt("nGpsFieldCont18");
			// These keys must match those written in onSaveInstanceState exactly. A renamed key on
			// one side silently restores 0.
			nuDec01 = savedInstanceState.getInt("nGpsFieldDecim01");
			nuDec02 = savedInstanceState.getInt("nGpsFieldDecim02");
			nuDec03 = savedInstanceState.getInt("nGpsFieldDecim03");
			nuDec04 = savedInstanceState.getInt("nGpsFieldDecim04");
			nuDec05 = savedInstanceState.getInt("nGpsFieldDecim05");
			nuDec06 = savedInstanceState.getInt("nGpsFieldDecim06");
			nuDec07 = savedInstanceState.getInt("nGpsFieldDecim07");
			nuDec08 = savedInstanceState.getInt("nGpsFieldDecim08");
			nuDec09 = savedInstanceState.getInt("nGpsFieldDecim09");
			nuDec10 = savedInstanceState.getInt("nGpsFieldDecim10");
			nuDec11 = savedInstanceState.getInt("nGpsFieldDecim11");
			nuDec12 = savedInstanceState.getInt("nGpsFieldDecim12");
			nuDec13 = savedInstanceState.getInt("nGpsFieldDecim13");
			nuDec14 = savedInstanceState.getInt("nGpsFieldDecim14");
			nuDec15 = savedInstanceState.getInt("nGpsFieldDecim15");
			nuDec16 = savedInstanceState.getInt("nGpsFieldDecim16");
			nuDec17 = savedInstanceState.getInt("nGpsFieldDecim17");
			nuDec18 = savedInstanceState.getInt("nGpsFieldDecim18");
		}
		
		// Each radio is set from its own comparison, so exactly one is checked for codes 0 to 3
		// and none for anything else. For example, a stored 5 leaves all four unchecked, and both
		// onSaveInstanceState and canGoBack would then record 0.
		spaceRadio.setChecked(0==separator);
		dotCommaRadio.setChecked(1==separator);
		commaRadio.setChecked(2==separator);
		tabRadio.setChecked(3==separator);
		// setSelection takes the stored integer as a plain index into the spinner's adapter. The
		// adapter content in the layout therefore fixes what each stored number means.
		angleFormatSpinner.setSelection(angleFmt);
		quoteCheck.setChecked(bExportApice);
		// The selections are made before the listener is attached further down.
		fieldSpinner01.setSelection(iFieldCont01);
		fieldSpinner02.setSelection(iFieldCont02);
		fieldSpinner03.setSelection(iFieldCont03);
		fieldSpinner04.setSelection(iFieldCont04);
		fieldSpinner05.setSelection(iFieldCont05);
		fieldSpinner06.setSelection(iFieldCont06);
		fieldSpinner07.setSelection(iFieldCont07);
		fieldSpinner08.setSelection(iFieldCont08);
		fieldSpinner09.setSelection(iFieldCont09);
		fieldSpinner10.setSelection(iFieldCont10);
		fieldSpinner11.setSelection(iFieldCont11);
		fieldSpinner12.setSelection(iFieldCont12);
		fieldSpinner13.setSelection(iFieldCont13);
		fieldSpinner14.setSelection(iFieldCont14);
		fieldSpinner15.setSelection(iFieldCont15);
		fieldSpinner16.setSelection(iFieldCont16);
		fieldSpinner17.setSelection(iFieldCont17);
		fieldSpinner18.setSelection(iFieldCont18);
		// Decimal counts are pushed in as stored. No range check is made here.
		decimalsField01.setValue(nuDec01);
		decimalsField02.setValue(nuDec02);
		decimalsField03.setValue(nuDec03);
		decimalsField04.setValue(nuDec04);
		decimalsField05.setValue(nuDec05);
		decimalsField06.setValue(nuDec06);
		decimalsField07.setValue(nuDec07);
		decimalsField08.setValue(nuDec08);
		decimalsField09.setValue(nuDec09);
		decimalsField10.setValue(nuDec10);
		decimalsField11.setValue(nuDec11);
		decimalsField12.setValue(nuDec12);
		decimalsField13.setValue(nuDec13);
		decimalsField14.setValue(nuDec14);
		decimalsField15.setValue(nuDec15);
		decimalsField16.setValue(nuDec16);
		decimalsField17.setValue(nuDec17);
		decimalsField18.setValue(nuDec18);
		
		// Each spinner's tag is its paired decimals field. fieldSelectedListener reads this tag to
		// know which field to toggle, so the tags must be set before the listener can fire.
		fieldSpinner01.setTag(decimalsField01);
		fieldSpinner02.setTag(decimalsField02);
		fieldSpinner03.setTag(decimalsField03);
		fieldSpinner04.setTag(decimalsField04);
		fieldSpinner05.setTag(decimalsField05);
		fieldSpinner06.setTag(decimalsField06);
		fieldSpinner07.setTag(decimalsField07);
		fieldSpinner08.setTag(decimalsField08);
		fieldSpinner09.setTag(decimalsField09);
		fieldSpinner10.setTag(decimalsField10);
		fieldSpinner11.setTag(decimalsField11);
		fieldSpinner12.setTag(decimalsField12);
		fieldSpinner13.setTag(decimalsField13);
		fieldSpinner14.setTag(decimalsField14);
		fieldSpinner15.setTag(decimalsField15);
		fieldSpinner16.setTag(decimalsField16);
		fieldSpinner17.setTag(decimalsField17);
		fieldSpinner18.setTag(decimalsField18);
		
		// The enabled state is set directly from the loaded positions, so it is right from the
		// start and does not depend on whether or when a spinner reports its initial selection.
		decimalsField01.setEnabled(isDecimalEnabled(iFieldCont01));
		decimalsField02.setEnabled(isDecimalEnabled(iFieldCont02));
		decimalsField03.setEnabled(isDecimalEnabled(iFieldCont03));
		decimalsField04.setEnabled(isDecimalEnabled(iFieldCont04));
		decimalsField05.setEnabled(isDecimalEnabled(iFieldCont05));
		decimalsField06.setEnabled(isDecimalEnabled(iFieldCont06));
		decimalsField07.setEnabled(isDecimalEnabled(iFieldCont07));
		decimalsField08.setEnabled(isDecimalEnabled(iFieldCont08));
		decimalsField09.setEnabled(isDecimalEnabled(iFieldCont09));
		decimalsField10.setEnabled(isDecimalEnabled(iFieldCont10));
		decimalsField11.setEnabled(isDecimalEnabled(iFieldCont11));
		decimalsField12.setEnabled(isDecimalEnabled(iFieldCont12));
		decimalsField13.setEnabled(isDecimalEnabled(iFieldCont13));
		decimalsField14.setEnabled(isDecimalEnabled(iFieldCont14));
		decimalsField15.setEnabled(isDecimalEnabled(iFieldCont15));
		decimalsField16.setEnabled(isDecimalEnabled(iFieldCont16));
		decimalsField17.setEnabled(isDecimalEnabled(iFieldCont17));
		decimalsField18.setEnabled(isDecimalEnabled(iFieldCont18));
		
		// One listener instance serves all eighteen spinners. It tells them apart only through
		// each spinner's tag.
		fieldSpinner01.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner02.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner03.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner04.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner05.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner06.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner07.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner08.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner09.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner10.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner11.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner12.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner13.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner14.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner15.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner16.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner17.setOnItemSelectedListener(fieldSelectedListener);
		fieldSpinner18.setOnItemSelectedListener(fieldSelectedListener);
		
		return root;
	}
	
	/**
	 * Mirrors the inputs of onCreateView: every widget value is written under the Bundle key that
	 * the restore branch reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The checked id is translated back to codes 1 to 3. Any other id falls to 0, including
		// space, an unknown id and the case where no radio is checked.
		int selectedId = separatorGroup.getCheckedRadioButtonId();
		if(selectedId == R.id.iecfggps_raddotcomma)
			outState.putInt("nGpsSeparator", 1);
		else if(selectedId == R.id.iecfggps_radcomma)
			outState .putInt("nGpsSeparator", 2);
		else if(selectedId == R.id.iecfggps_radtab)
			outState .putInt("nGpsSeparator", 3);
		else
			outState .putInt("nGpsSeparator", 0);
		// getSelectedItemPosition returns an adapter index, the same kind of value setSelection
		// took when the view was built.
		outState.putInt("nGpsAngleFmt", angleFormatSpinner.getSelectedItemPosition());
		outState.putBoolean("bGpsInsApici", quoteCheck.isChecked());
		outState.putInt("nGpsFieldCont01", fieldSpinner01.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont02", fieldSpinner02.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont03", fieldSpinner03.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont04", fieldSpinner04.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont05", fieldSpinner05.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont06", fieldSpinner06.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont07", fieldSpinner07.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont08", fieldSpinner08.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont09", fieldSpinner09.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont10", fieldSpinner10.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont11", fieldSpinner11.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont12", fieldSpinner12.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont13", fieldSpinner13.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont14", fieldSpinner14.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont15", fieldSpinner15.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont16", fieldSpinner16.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont17", fieldSpinner17.getSelectedItemPosition());
		outState.putInt("nGpsFieldCont18", fieldSpinner18.getSelectedItemPosition());
		// An empty decimals field is saved as 0 rather than read, so getValue is only called when
		// text is present. A non-empty value is cast to int before saving.
		outState.putInt("nGpsFieldDecim01", decimalsField01.isTextEmpty() ? 0 : (int)decimalsField01.getValue());
		outState.putInt("nGpsFieldDecim02", decimalsField02.isTextEmpty() ? 0 : (int)decimalsField02.getValue());
		outState.putInt("nGpsFieldDecim03", decimalsField03.isTextEmpty() ? 0 : (int)decimalsField03.getValue());
		outState.putInt("nGpsFieldDecim04", decimalsField04.isTextEmpty() ? 0 : (int)decimalsField04.getValue());
		outState.putInt("nGpsFieldDecim05", decimalsField05.isTextEmpty() ? 0 : (int)decimalsField05.getValue());
		outState.putInt("nGpsFieldDecim06", decimalsField06.isTextEmpty() ? 0 : (int)decimalsField06.getValue());
		outState.putInt("nGpsFieldDecim07", decimalsField07.isTextEmpty() ? 0 : (int)decimalsField07.getValue());
		outState.putInt("nGpsFieldDecim08", decimalsField08.isTextEmpty() ? 0 : (int)decimalsField08.getValue());
		outState.putInt("nGpsFieldDecim09", decimalsField09.isTextEmpty() ? 0 : (int)decimalsField09.getValue());
		outState.putInt("nGpsFieldDecim10", decimalsField10.isTextEmpty() ? 0 : (int)decimalsField10.getValue());
		outState.putInt("nGpsFieldDecim11", decimalsField11.isTextEmpty() ? 0 : (int)decimalsField11.getValue());
		outState.putInt("nGpsFieldDecim12", decimalsField12.isTextEmpty() ? 0 : (int)decimalsField12.getValue());
		outState.putInt("nGpsFieldDecim13", decimalsField13.isTextEmpty() ? 0 : (int)decimalsField13.getValue());
		outState.putInt("nGpsFieldDecim14", decimalsField14.isTextEmpty() ? 0 : (int)decimalsField14.getValue());
		outState.putInt("nGpsFieldDecim15", decimalsField15.isTextEmpty() ? 0 : (int)decimalsField15.getValue());
		outState.putInt("nGpsFieldDecim16", decimalsField16.isTextEmpty() ? 0 : (int)decimalsField16.getValue());
		outState.putInt("nGpsFieldDecim17", decimalsField17.isTextEmpty() ? 0 : (int)decimalsField17.getValue());
		outState.putInt("nGpsFieldDecim18", decimalsField18.isTextEmpty() ? 0 : (int)decimalsField18.getValue());
		
		// Called after the puts, so the state saved by the superclass sits in the same Bundle.
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Persists every setting to the "EsportazioneGps" INI section each time it runs, then returns
	 * true in every case, which lets navigation back proceed. It uses the same key names and
	 * encodings that onCreateView reads on a fresh start.
	 */
	@Override
	public boolean canGoBack()
	{
		// selectedId is read once here. separator is assigned by the chain below.
		int selectedId = separatorGroup.getCheckedRadioButtonId(), separator;
		int angleFmt;
		boolean bExportApice;
		int iFieldCont01, iFieldCont02, iFieldCont03,
			iFieldCont04, iFieldCont05, iFieldCont06,
			iFieldCont07, iFieldCont08, iFieldCont09,
			iFieldCont10, iFieldCont11, iFieldCont12,
			iFieldCont13, iFieldCont14, iFieldCont15,
			iFieldCont16, iFieldCont17, iFieldCont18;
		// Slots 01 to 18 map to indices 0 to 17. For example, decimals[9] holds slot 10 and is
		// written as "NuDec10".
		int[] decimals = new int[18];

		// Uses the same id-to-code mapping as onSaveInstanceState. A group with no checked radio
		// therefore persists 0.
		if(selectedId == R.id.iecfggps_raddotcomma)
			separator = 1;
		else if(selectedId == R.id.iecfggps_radcomma)
			separator = 2;
		else if(selectedId == R.id.iecfggps_radtab)
			separator = 3;
		else
			separator = 0;
		// Each value is written right after it is read. If a later step throws, the keys already
		// written stay updated.
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Delimit", separator);
		angleFmt = angleFormatSpinner.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Formato", angleFmt);
		bExportApice = quoteCheck.isChecked();
		NativeLibGdk1io.WriteBoolValueInIni("EsportazioneGps", "DelApice", bExportApice);
		// Positions are persisted as raw indices. Reordering the spinner entries in the layout
		// would change what existing INI values select.
		iFieldCont01 = fieldSpinner01.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo1", iFieldCont01);
		iFieldCont02 = fieldSpinner02.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo2", iFieldCont02);
		iFieldCont03 = fieldSpinner03.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo3", iFieldCont03);
		iFieldCont04 = fieldSpinner04.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo4", iFieldCont04);
		iFieldCont05 = fieldSpinner05.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo5", iFieldCont05);
		iFieldCont06 = fieldSpinner06.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo6", iFieldCont06);
		iFieldCont07 = fieldSpinner07.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo7", iFieldCont07);
		iFieldCont08 = fieldSpinner08.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo8", iFieldCont08);
		iFieldCont09 = fieldSpinner09.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo9", iFieldCont09);
		iFieldCont10 = fieldSpinner10.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo10", iFieldCont10);
		iFieldCont11 = fieldSpinner11.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo11", iFieldCont11);
		iFieldCont12 = fieldSpinner12.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo12", iFieldCont12);
		iFieldCont13 = fieldSpinner13.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo13", iFieldCont13);
		iFieldCont14 = fieldSpinner14.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo14", iFieldCont14);
		iFieldCont15 = fieldSpinner15.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo15", iFieldCont15);
		iFieldCont16 = fieldSpinner16.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo16", iFieldCont16);
		iFieldCont17 = fieldSpinner17.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo17", iFieldCont17);
		iFieldCont18 = fieldSpinner18.getSelectedItemPosition();
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "Campo18", iFieldCont18);
		// Empty text becomes 0 decimals here, not the default of 3. For example, clearing slot 05
		// and going back stores "NuDec5" = 0, and the next fresh start then shows 0.
		decimals[0] = decimalsField01.isTextEmpty() ? 0 : (int)decimalsField01.getValue();
		decimals[1] = decimalsField02.isTextEmpty() ? 0 : (int)decimalsField02.getValue();
		decimals[2] = decimalsField03.isTextEmpty() ? 0 : (int)decimalsField03.getValue();
		decimals[3] = decimalsField04.isTextEmpty() ? 0 : (int)decimalsField04.getValue();
		decimals[4] = decimalsField05.isTextEmpty() ? 0 : (int)decimalsField05.getValue();
		decimals[5] = decimalsField06.isTextEmpty() ? 0 : (int)decimalsField06.getValue();
		decimals[6] = decimalsField07.isTextEmpty() ? 0 : (int)decimalsField07.getValue();
		decimals[7] = decimalsField08.isTextEmpty() ? 0 : (int)decimalsField08.getValue();
		decimals[8] = decimalsField09.isTextEmpty() ? 0 : (int)decimalsField09.getValue();
		decimals[9] = decimalsField10.isTextEmpty() ? 0 : (int)decimalsField10.getValue();
		decimals[10] = decimalsField11.isTextEmpty() ? 0 : (int)decimalsField11.getValue();
		decimals[11] = decimalsField12.isTextEmpty() ? 0 : (int)decimalsField12.getValue();
		decimals[12] = decimalsField13.isTextEmpty() ? 0 : (int)decimalsField13.getValue();
		decimals[13] = decimalsField14.isTextEmpty() ? 0 : (int)decimalsField14.getValue();
		decimals[14] = decimalsField15.isTextEmpty() ? 0 : (int)decimalsField15.getValue();
		decimals[15] = decimalsField16.isTextEmpty() ? 0 : (int)decimalsField16.getValue();
		decimals[16] = decimalsField17.isTextEmpty() ? 0 : (int)decimalsField17.getValue();
		decimals[17] = decimalsField18.isTextEmpty() ? 0 : (int)decimalsField18.getValue();
		// The "NuDec" key number is one more than the array index.
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec1", decimals[0]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec2", decimals[1]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec3", decimals[2]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec4", decimals[3]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec5", decimals[4]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec6", decimals[5]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec7", decimals[6]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec8", decimals[7]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec9", decimals[8]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec10", decimals[9]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec11", decimals[10]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec12", decimals[11]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec13", decimals[12]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec14", decimals[13]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec15", decimals[14]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec16", decimals[15]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec17", decimals[16]);
		NativeLibGdk1io.WriteIntValueInIni("EsportazioneGps", "NuDec18", decimals[17]);
		
		return true;
	}
	
	// Field contents at these spinner positions take no decimal count.
	private boolean isDecimalEnabled(int position)
	{
		// Compares the raw spinner position against a fixed set. For example, position 13 returns
		// false and disables the paired decimals field, while position 12 returns true.
		if(0==position || 1==position || 2==position || 13==position || 19==position)
			return false;
		else
			return true;
	}
	
	/**
	 * Shared by all content spinners. It runs whenever a spinner reports a selection, including
	 * selections made by code, and keeps the paired decimals field's enabled state in line with
	 * the new position.
	 */
	AdapterView.OnItemSelectedListener fieldSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// parent is the spinner that changed, and its tag is the decimals field assigned in
			// onCreateView.
			Object tag = parent.getTag();
			
			// A spinner without a tag is ignored. A non-null tag is cast to GEditInt, so anything
			// else set as a tag would throw ClassCastException here.
			if(null!=tag)
				((GEditInt)tag).setEnabled(isDecimalEnabled(position));
		}
		
		// Clearing a selection leaves the decimals field's enabled state as it was.
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
}
