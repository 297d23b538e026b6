/*
 * Edits two names, a measured surface, a declared surface with its real or nominal mode, an option
 * flag and a note. It shows a tolerance band around the declared surface and whether the
 * difference between the two surfaces falls inside it. updateTolerance pulls the widgets into the
 * fields, computes the band and the pass label, and pushes everything back. It runs at start, when
 * the mode radio changes, and on Next or Done in the declared-surface field. The type passed by
 * the caller decides which fields are locked, and OK returns the names, surfaces, mode and note.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgRig7 extends ActionBarActivity
{
	protected EditText partNameEdit;
	protected EditText parentNameEdit;
	protected EditText surfaceEdit;
	protected EditText catSurfaceEdit;
	protected EditText minTollEdit;
	protected EditText maxTollEdit;
	protected TextView tollTestText;
	protected RadioGroup supRadioGroup;
	protected CheckBox rig6Check;
	protected JAutoFromFileEditTextView noteEdit;
	protected Button btnOk;

	/**
	 * The fields hold the entries as text. supCatPos and supCatNeg are the upper and lower bounds
	 * shown in maxTollEdit and minTollEdit.
	 */
	String particella;
	String partMadre;
	String superficie;
	String supCat;
	String supCatPos;
	String supCatNeg;
	String note;
	/**
	 * Lock mode: MODE_LOCKED_ALL disables the names, the measured surface and the checkbox;
	 * MODE_LOCKED_PARTIAL disables only the names; any other value locks nothing.
	 */
	int type;
	boolean creaR6;
	boolean real;

	protected ArrayAdapter<String> commentAdapter;

	private static int MODE_LOCKED_ALL = 1, MODE_LOCKED_PARTIAL = 2;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_rig7);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		partNameEdit   = (EditText) findViewById(R.id.rig7_edtNomePart);
		parentNameEdit = (EditText) findViewById(R.id.rig7_edtNomePartMad);
		surfaceEdit    = (EditText) findViewById(R.id.rig7_edtSupCart);
		catSurfaceEdit = (EditText) findViewById(R.id.rig7_edtSupCat);
		minTollEdit    = (EditText) findViewById(R.id.rig7_edtMinToll);
		maxTollEdit    = (EditText) findViewById(R.id.rig7_edtMaxToll);
		tollTestText   = (TextView) findViewById(R.id.rig7_txtTestTollVal);
		supRadioGroup  = (RadioGroup) findViewById(R.id.rig7_rdgrpType);
		rig6Check      = (CheckBox) findViewById(R.id.rig7_chkRig6);
		noteEdit       = (JAutoFromFileEditTextView) findViewById(R.id.rig7_edtNote);
		btnOk          = (Button) findViewById(R.id.rig7_btnOk);

		rig6Check.setOnCheckedChangeListener(rig6CheckedListener);
		catSurfaceEdit.setOnEditorActionListener(editorActionListener);
		btnOk.setOnClickListener(okClickListener);
		// The suggestion list for the note is built once, at creation, from getComments.
		commentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, getComments());
		noteEdit.setAdapter(commentAdapter);
		noteEdit.setThreshold(1);
		supRadioGroup.setOnCheckedChangeListener(supCheckedListener );

		if(savedInstanceState == null)
		{
			Intent intent  = getIntent();
			particella     = intent.getStringExtra("sIntentParticella");
			partMadre      = intent.getStringExtra("sIntentPartMadre");
			superficie     = NativeLibMercurio.formatDouble(intent.getDoubleExtra("dIntentSuperficie", 0.), 0, 4);
			supCat         = new String("");
			note           = new String("");
			// If the caller passes no type, it defaults to MODE_LOCKED_ALL.
			type           = intent.getIntExtra("iIntentType", MODE_LOCKED_ALL);
			creaR6         = false;
			supCatPos      = intent.getStringExtra("sIntentCatPos");
			supCatNeg      = intent.getStringExtra("sIntentCatNeg");
			real           = true;
			// Only in lock-all mode are the declared surface, the note and the mode taken from the
			// intent. Otherwise they start empty and real.
			if(type == 1)
			{
				supCat     = NativeLibMercurio.formatDouble(intent.getDoubleExtra("dIntentSupCat", 0.), 0, 3);
				note       = intent.getStringExtra("sIntentNote");
				real       = intent.getBooleanExtra("bIntentReal", true);
			}
		}
		else
		{
			particella     = savedInstanceState.getString ("sParticella");
			partMadre      = savedInstanceState.getString ("sPartMadre");
			superficie     = savedInstanceState.getString("sSuperficie");
			supCat         = savedInstanceState.getString("sSupCat");
			note           = savedInstanceState.getString("sNote");
			type           = savedInstanceState.getInt   ("iType");
			creaR6         = savedInstanceState.getBoolean("bCreaR6");
			supCatPos      = savedInstanceState.getString("sSupCatPos");
			supCatNeg      = savedInstanceState.getString("sSupCatNeg");
			real           = savedInstanceState.getBoolean("bReal", true);
		}
		// Order matters: the widgets must hold the loaded values before updateTolerance reads them
		// back to compute the band and the label.
		transferState(false);
		updateTolerance();
	}

	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Pulls the widgets so the saved text matches the screen; the bounds and type are saved as
		// computed or loaded.
		transferState(true);
		savedInstanceState.putString ("sParticella", particella);
		savedInstanceState.putString ("sPartMadre", partMadre);
		savedInstanceState.putString ("sSuperficie", superficie);
		savedInstanceState.putString ("sSupCat", supCat);
		savedInstanceState.putString ("sNote", note);
		savedInstanceState.putInt    ("iType", type);
		savedInstanceState.putString("sSupCatPos", supCatPos);
		savedInstanceState.putString("sSupCatNeg", supCatNeg);
		savedInstanceState.putBoolean("bReal", real);
		savedInstanceState.putBoolean("bCreaR6", creaR6);
	}

	// Splits the newline-separated comments into a list without duplicates
	public ArrayList<String> getComments()
	{
		ArrayList<String> comments = new ArrayList<String>();
		String txt = NativeLibGmw3dtct.Cts_GetAllRigComment(NativeLibGmw8flce.GetCCts());
		int begin = 0; char ch;
		// Only text followed by a newline becomes an entry, and text after the last newline is
		// dropped. For example, "a\nb\na\nc" gives [a, b]: the second "a" is a duplicate and "c"
		// has no newline. A newline at index 0 adds nothing.
		for(int i = 0; i < txt.length(); i++)
		{
			ch = txt.charAt(i);
			if(ch == '\n')
			{
				if(i > 0)
				{
					String sub = txt.substring(begin, i);
					if(!comments.contains(sub)) comments.add(sub);
				}
				begin = i + 1;
			}
		}
		return comments;
	}

	// Recomputes the tolerance and its test result from the entered surfaces
	void updateTolerance()
	{
		// Pulls first, so the computation uses whatever has just been typed.
		transferState(true);

		double tollDbl = 0.;
		double superficieDbl = 0.;
		// Nominal mode uses s/20; real mode uses (s/1000 + sqrt(s))/3. For s = 900, real mode
		// gives (0.9 + 30)/3 = 10.3 and nominal mode gives 45.
		if(!real)
		{
			superficieDbl = NativeLibMercurio.parseDoubleOrDefault(supCat);
			tollDbl = superficieDbl / 20.;
		}
		else
		{
			superficieDbl = NativeLibMercurio.parseDoubleOrDefault(supCat);
			tollDbl = ((superficieDbl/1000.) + (Math.sqrt(superficieDbl)))/3.;
		}

		// The absolute difference between the two surfaces. With 905 and 900 the difference is 5,
		// which is not above 10.3, so rig7_lblTestTollSi is shown.
		double scartoDbl = NativeLibMercurio.parseDoubleOrDefault(superficie) - NativeLibMercurio.parseDoubleOrDefault(supCat);
		if(scartoDbl < 0.) scartoDbl =  (scartoDbl * -1.);

		int testTollStr = (scartoDbl > tollDbl) ? R.string.rig7_lblTestTollNo : R.string.rig7_lblTestTollSi;
		tollTestText.setText(testTollStr);

		// The bounds are supCat ± tolerance; for 900 and 10.3 that is 910.3 and 889.7 before
		// formatDouble.
		supCatPos = NativeLibMercurio.formatDouble(NativeLibMercurio.parseDoubleOrDefault(supCat) + tollDbl, 0, 0);
		supCatNeg = NativeLibMercurio.formatDouble(NativeLibMercurio.parseDoubleOrDefault(supCat) - tollDbl, 0, 0);
		// Writes the new bounds to the min and max fields; the other widgets are rewritten with
		// the values just read.
		transferState(false);
	}

	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Returning false leaves the default handling of the IME action in place after the
			// recompute.
			if( actionId == EditorInfo.IME_ACTION_NEXT ||
			actionId == EditorInfo.IME_ACTION_DONE)
				updateTolerance();
			return false;
		}
	};

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Cancels without returning any data.
			setResult(RESULT_CANCELED);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The pull reads neither the min and max fields nor the type, which only code sets.
	 */
	private void transferState(boolean isSaving)
	{
		if(isSaving)
		{
			particella     = partNameEdit.getText().toString();
			partMadre      = parentNameEdit.getText().toString();
			superficie     = surfaceEdit.getText().toString();
			supCat         = catSurfaceEdit.getText().toString();
			// True only when the real button is checked; any other state counts as nominal.
			real           = supRadioGroup.getCheckedRadioButtonId() == R.id.rig7_radSupReal;
			creaR6         = rig6Check.isChecked();
			note           = noteEdit.getText().toString();
		}
		else
		{
			partNameEdit.setText(particella);
			parentNameEdit.setText(partMadre);
			surfaceEdit.setText(superficie);
			catSurfaceEdit.setText(supCat);
			minTollEdit.setText(supCatNeg);
			maxTollEdit.setText(supCatPos);
			noteEdit.setText(note);
			supRadioGroup.check(!real ? R.id.rig7_radSupNom : R.id.rig7_radSupReal);
			rig6Check.setChecked(creaR6);
			// These branches only disable fields and never re-enable them.
			if(type == MODE_LOCKED_ALL)
			{
				rig6Check.setEnabled(false);
				partNameEdit.setEnabled(false);
				parentNameEdit.setEnabled(false);
				surfaceEdit.setEnabled(false);
			}
			else if(type == MODE_LOCKED_PARTIAL)
			{
				partNameEdit.setEnabled(false);
				parentNameEdit.setEnabled(false);
			}
			// The note can be edited only while rig6Check is checked, and the checkbox listener
			// applies the same rule.
			noteEdit.setEnabled(creaR6);
		}
	}

	RadioGroup.OnCheckedChangeListener supCheckedListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Sets the mode and recomputes at once, so the band follows the radio without waiting
			// for an editor action.
			real = checkedId == R.id.rig7_radSupReal;
			updateTolerance();
		}
	};

	CompoundButton.OnCheckedChangeListener rig6CheckedListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			creaR6 = isChecked;
			noteEdit.setEnabled(creaR6);
		}
	};

	ThrottledClickListener okClickListener = new ThrottledClickListener()
    {
		@Override
		public void onThrottledClick(View v)
		{
			// The surfaces are sent as numbers parsed from the field text, not as the text itself.
			transferState(true);
			Intent intent = getIntent();
			intent.putExtra("sIntentParticella", particella);
			intent.putExtra("sIntentPartMadre", partMadre);
			intent.putExtra("dIntentSuperficie", NativeLibMercurio.parseDoubleOrDefault(superficie));
			intent.putExtra("dIntentSupCat", NativeLibMercurio.parseDoubleOrDefault(supCat));
			intent.putExtra("bIntentReal", real);
			intent.putExtra("sIntentNote", note);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
