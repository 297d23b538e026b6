/*
 * Presents the general page of an advanced-settings dialog: a rate value, a VRS switch, and
 * baseline and PDOP limits that each have a checkbox enabling their edit field. On first creation
 * the fields are filled from the hosting JDlgAdvanceMain's paramBundle. A limit's checkbox starts
 * ticked only when its value differs from its default, which is 20000 for baseline and 3.5 for
 * PDOP. The two checkbox listeners enable or disable the matching edit field and may reset its
 * value. onSaveInstanceState and the restore branch of onCreateView round-trip the raw text and
 * enabled flags, and onSelectionChanged copies the current values into the activity's
 * resultIntent.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import lannebex.mercurio.basesupport.component.edit.GEditDist_XL;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.libcommonbase.AbstractSoftInputFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class AdvancePageGeneralFragment extends AbstractSoftInputFragment
{
	// -------------------------------------------------------------------------------------------
	// View
	// -------------------------------------------------------------------------------------------
	protected GEditDouble	rateEdit;
	protected CheckBox		vrsCheck;
	protected CheckBox 		baselineCheck;
	protected GEditDist_XL	baselineEdit;
	protected CheckBox		pdopCheck;
	protected GEditDouble	pdopEdit;

	// -------------------------------------------------------------------------------------------
	// Data
	// -------------------------------------------------------------------------------------------
	public final String 	rateKey				= "sRate";
	public final String		vrsKey				= "bVrs";
	public final String 	baselineKey			= "bBaseline";
	public final String 	baselineValKey		= "sBaselineVal";
	public final String 	baselineEnableKey	= "bBaselineEnable";
	public final String 	pdopKey				= "bPdop";
	public final String 	pdopValKey			= "sPdopVal";
	public final String 	pdopEnableKey		= "sPdopEnable";

	/**
	 * Enables baselineEdit to match the checkbox. When pdopEdit holds text, it also loads the
	 * baseline from the native user profile if the box is now ticked, or puts back the default
	 * 20000 if it is cleared.
	 */
	OnCheckedChangeListener baselineListener =
			new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
				{
					long hPrf = NativeLibGmw8flce.GetUserProf();

					boolean baselineCheckOld = baselineCheck.isChecked();
					// Aggiorna lo stato disabled del controllo
					baselineEdit.setEnabled(baselineCheckOld);

					if ( !pdopEdit.isTextEmpty() )
					{
						double baseline = 20000.0f;
						if ( baselineCheckOld )
							baseline = NativeLibGmw2scom.UserProfile_GetAdvanceIFrBaseline(hPrf);
						baselineEdit.setValue(baseline);
					}
				}
			};

	/**
	 * Mirrors the baseline listener for PDOP. The edit field follows the checkbox, and when it
	 * holds text the value becomes paramBundle's dPdopVal when ticked or 3.5 when cleared; it
	 * reads advanceMain, so it must not fire before onCreateView assigns that field.
	 */
	OnCheckedChangeListener pdopListener =
			new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
				{
					boolean pdopCheckOld = pdopCheck.isChecked();
					// Aggiorna lo stato disabled del controllo
					pdopEdit.setEnabled(pdopCheckOld);

					if ( !pdopEdit.isTextEmpty() )
					{
						double pdop = 3.5f;
						if ( pdopCheckOld )
							pdop = advanceMain.paramBundle.getDouble("dPdopVal");
						pdopEdit.setValue(pdop);
					}
				}
			};

	/**
	 * Hosting dialog activity, set in onCreateView; it supplies paramBundle as input and
	 * resultIntent as output.
	 */
	JDlgAdvanceMain advanceMain = null;

	// -------------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------------
	public AdvancePageGeneralFragment ()
	{
		super();
	}


	// -------------------------------------------------------------------------------------------
	// Lifecycle
	// -------------------------------------------------------------------------------------------
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.lgb_fragment_mercurio_advance_pagegeneral, container, false);

		// -------------------------------------------------------------------------------------------
		// View
		// -------------------------------------------------------------------------------------------
		rateEdit		= (GEditDouble)view.findViewById(R.id.advance_pagegeneral_edtRate);
		vrsCheck		= (CheckBox)	view.findViewById(R.id.advance_pagegeneral_chkVrs);
		baselineCheck 	= (CheckBox)	view.findViewById(R.id.advance_pagegeneral_chkBaseline);
		baselineEdit	= (GEditDist_XL)view.findViewById(R.id.advance_pagegeneral_edtBaseline);
		pdopCheck 		= (CheckBox)	view.findViewById(R.id.advance_pagegeneral_chkPdop);
		pdopEdit		= (GEditDouble)	view.findViewById(R.id.advance_pagegeneral_edtPdop);

		// -------------------------------------------------------------------------------------------
		// Listener
		// -------------------------------------------------------------------------------------------
		baselineCheck.setOnCheckedChangeListener(baselineListener);
		pdopCheck.setOnCheckedChangeListener(pdopListener);

		//----------------------------------------------------------------------------------------------
		// Valori di input parentActivity
		//----------------------------------------------------------------------------------------------
		advanceMain = (JDlgAdvanceMain)getActivity();

		if (savedInstanceState == null)
		{
			rateEdit		.setValue(advanceMain.paramBundle.getDouble("dRate"));
			baselineEdit	.setValue(advanceMain.paramBundle.getDouble("dBaselineVal"));
			pdopEdit		.setValue(advanceMain.paramBundle.getDouble("dPdopVal"));

			boolean baselineCheckVal = false;
			boolean pdopCheckVal = false;

			// A missing key makes getDouble return 0.0, which differs from the default, so the box
			// starts ticked. For example, a dBaselineVal of 20000 leaves it clear, while 15000
			// ticks it.
			if ( advanceMain.paramBundle.getDouble ("dBaselineVal") != 20000.0f )
				baselineCheckVal = true;

			if ( advanceMain.paramBundle.getDouble ("dPdopVal") != 3.5f )
				pdopCheckVal = true;

			vrsCheck		.setChecked (advanceMain.paramBundle.getBoolean("bVrs"));
			// If this changes the state and pdopEdit holds a value, the listener replaces
			// the baseline set above with the user-profile value.
			baselineCheck	.setChecked (baselineCheckVal);
			pdopCheck		.setChecked (pdopCheckVal);

			// Set explicitly because setChecked fires a listener only when the state actually
			// changes, so an unchanged box would leave the field's enabled state untouched.
			baselineEdit.setEnabled(baselineCheckVal);
			pdopEdit.setEnabled(pdopCheckVal);
		}
		else
		{
			// Each checkbox is restored before its edit field, so any value a listener writes on
			// the state change is then overwritten by the saved text and enabled flag.
			rateEdit		.setTextValue(savedInstanceState.getString(rateKey));
			vrsCheck		.setChecked(savedInstanceState.getBoolean(vrsKey));
			baselineCheck	.setChecked(savedInstanceState.getBoolean(baselineKey));
			baselineEdit	.setTextValue(savedInstanceState.getString(baselineValKey));
			baselineEdit	.setEnabled(savedInstanceState.getBoolean(baselineEnableKey));
			pdopCheck		.setChecked(savedInstanceState.getBoolean(pdopKey));
			pdopEdit		.setTextValue(savedInstanceState.getString(pdopValKey));
			pdopEdit		.setEnabled(savedInstanceState.getBoolean(pdopEnableKey));
		}

		return view;
	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		// Text rather than parsed numbers is saved, so whatever is typed in the fields is restored
		// as it stood.
		super.onSaveInstanceState(outState);
		outState.putString(rateKey			, rateEdit			.getTextValue());
		outState.putBoolean(vrsKey			, vrsCheck			.isChecked());
		outState.putBoolean(baselineKey		, baselineCheck		.isChecked());
		outState.putString(baselineValKey	, baselineEdit			.getTextValue());
		outState.putBoolean(baselineEnableKey, baselineEdit			.isEnabled());
		outState.putBoolean(pdopKey			, pdopCheck			.isChecked());
		outState.putString(pdopValKey		, pdopEdit			.getTextValue());
		outState.putBoolean(pdopEnableKey	, pdopEdit			.isEnabled());
	}


	// -------------------------------------------------------------------------------------------
	// Operation
	// -------------------------------------------------------------------------------------------
	@Override
	public void onSelectionChanged()
	{
		// Vrs
		// -------------------------------------------------------------------------------------------
		advanceMain.resultIntent.putExtra("bVrs", vrsCheck.isChecked());

		// Value
		// -------------------------------------------------------------------------------------------
		boolean baselineCheckIt = baselineCheck.isChecked();
		// Writes the page's values into advanceMain.resultIntent each time this runs, replacing
		// earlier extras under the same keys.
		boolean pdopCheckIt = pdopCheck.isChecked();

		// An unticked limit publishes its default rather than the edit value: with PDOP unticked
		// and 5.0 typed, dPdopVal becomes 3.5.
		advanceMain.resultIntent.putExtra ("dRate", rateEdit.getValue());
		advanceMain.resultIntent.putExtra ("dBaselineVal",
				baselineCheckIt ? baselineEdit.getValue() : 20000.0f);
		advanceMain.resultIntent.putExtra ("dPdopVal",
				pdopCheckIt ? pdopEdit.getValue() : 3.5f);
	}
}
