/*
 * Displays a read-only report of four named points (est, fid1, fid2, int) with their Y and X
 * coordinates, three distances and a yes/no result flag. onCreate first fills the plain fields,
 * from the launching Intent's extras on a fresh start or from the saved Bundle on recreation, then
 * inflates the layout and copies each field into its TextView. Every number goes through
 * NativeLibMercurio.formatDouble with the same arguments 0 and 3, so all values are formatted
 * alike. onSaveInstanceState writes the same fields under the keys the restore branch reads, so
 * both key sets must change together. The single button closes the screen with RESULT_OK.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgPregeoTollReportObjDist extends ActionBarActivity
{
	protected TextView extNameView;
	protected TextView extYView;
	protected TextView extXView;
	protected TextView fid1NameView;
	protected TextView fid1YView;
	protected TextView fid1XView;
	protected TextView fid2NameView;
	protected TextView fid2YView;
	protected TextView fid2XView;
	protected TextView intNameView;
	protected TextView intYView;
	protected TextView intXView;
	protected TextView distIntView;
	protected TextView distEstView;
	protected TextView distIntRidView;
	protected TextView resultView;
	protected Button okButton;

	/**
	 * Picks the button label in onCreate: true shows idFine, false shows idSucc; it does not
	 * change what the button does.
	 */
	boolean isLast;
	/**
	 * Selects between the rig7_lblTestTollSi and rig7_lblTestTollNo labels for the result line.
	 */
	boolean resultFlag;
	String estName;
	String fid1Name;
	String fid2Name;
	String intName;
	double estY;
	double estX;
	double fid1Y;
	double fid1X;
	double fid2Y;
	double fid2X;
	double intY;
	double intX;
	double distInt;
	double distEst;
	double distIntRid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A null Bundle means a fresh launch, so values come from the Intent; a missing numeric
		// extra becomes 0.0 and a missing boolean becomes false.
		if (savedInstanceState == null)
		{
			Intent intent = getIntent();
			isLast = intent.getBooleanExtra("bIsLast", false);
			estName = intent.getStringExtra("sPtEstNome");
			estY = intent.getDoubleExtra("dPtEstY", 0.0);
			estX = intent.getDoubleExtra("dPtEstX", 0.0);
			fid1Name = intent.getStringExtra("sPtFid1Nome");
			fid1Y = intent.getDoubleExtra("dPtFid1Y", 0.0);
			fid1X = intent.getDoubleExtra("dPtFid1X", 0.0);
			fid2Name = intent.getStringExtra("sPtFid2Nome");
			fid2Y = intent.getDoubleExtra("dPtFid2Y", 0.0);
			fid2X = intent.getDoubleExtra("dPtFid2X", 0.0);
			intName = intent.getStringExtra("sPtIntNome");
			intY = intent.getDoubleExtra("dPtIntY", 0.0);
			intX = intent.getDoubleExtra("dPtIntX", 0.0);
			distInt = intent.getDoubleExtra("dDistInt", 0.0);
			distEst = intent.getDoubleExtra("dDistEst", 0.0);
			distIntRid = intent.getDoubleExtra("dDistIntRid", 0.0);
			resultFlag = intent.getBooleanExtra("bRis", false);
		} else
		{
			isLast = savedInstanceState.getBoolean("bSaveIsLast", false);
			estName = savedInstanceState.getString("sSavePtEstNome");
			estY = savedInstanceState.getDouble("dSavePtEstY", 0.0);
			estX = savedInstanceState.getDouble("dSavePtEstX", 0.0);
			fid1Name = savedInstanceState.getString("sSavePtFid1Nome");
			fid1Y = savedInstanceState.getDouble("dSavePtFid1Y", 0.0);
			fid1X = savedInstanceState.getDouble("dSavePtFid1X", 0.0);
			fid2Name = savedInstanceState.getString("sSavePtFid2Nome");
			fid2Y = savedInstanceState.getDouble("dSavePtFid2Y", 0.0);
			fid2X = savedInstanceState.getDouble("dSavePtFid2X", 0.0);
			// This key must match the one used in onSaveInstanceState exactly; if either side is
			// renamed alone, the int point's name comes back null after recreation.
			intName = savedInstanceState.getString("dSavePtIntNome");
			intY = savedInstanceState.getDouble("dSavePtIntY", 0.0);
			intX = savedInstanceState.getDouble("dSavePtIntX", 0.0);
			distInt = savedInstanceState.getDouble("dSaveDistInt", 0.0);
			distEst = savedInstanceState.getDouble("dSaveDistEst", 0.0);
			distIntRid = savedInstanceState.getDouble("dSaveDistIntRid", 0.0);
			resultFlag = savedInstanceState.getBoolean("bSaveRis", false);
		}

		// The layout has to be inflated before any findViewById call below, otherwise every lookup
		// returns null and the setText calls fail.
		setContentView(lannebex.mercurio.main.R.layout.lpg_activity_mercurio_objdistreport);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		okButton = (Button) findViewById(lannebex.mercurio.main.R.id.objdistreport_btnOk);
		extNameView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtExtNome);
		extYView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtExtY);
		extXView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtExtX);
		fid1NameView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtFid1Nome);
		fid1YView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtFid1Y);
		fid1XView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtFid1X);
		fid2NameView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtFid2Nome);
		fid2YView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtFid2Y);
		fid2XView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtFid2X);
		intNameView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtIntNome);
		intYView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtIntY);
		intXView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtIntX);
		distIntView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtDistInt);
		distEstView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtDistEst);
		distIntRidView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtDistIntRid);
		resultView = (TextView) findViewById(lannebex.mercurio.main.R.id.objdistreport_txtRis);

		// The label is chosen here once; isLast is restored with the other fields, so the same
		// label appears again after recreation.
		okButton.setText(isLast ? lannebex.mercurio.main.R.string.idFine : lannebex.mercurio.main.R.string.idSucc);

		extNameView.setText(estName);
		// Each coordinate and distance uses the same formatDouble(value, 0, 3) call; a change to
		// one formatting rule should be repeated on all fifteen numeric views.
		extYView.setText(NativeLibMercurio.formatDouble(estY, 0, 3));
		extXView.setText(NativeLibMercurio.formatDouble(estX, 0, 3));
		fid1NameView.setText(fid1Name);
		fid1YView.setText(NativeLibMercurio.formatDouble(fid1Y, 0, 3));
		fid1XView.setText(NativeLibMercurio.formatDouble(fid1X, 0, 3));
		fid2NameView.setText(fid2Name);
		fid2YView.setText(NativeLibMercurio.formatDouble(fid2Y, 0, 3));
		fid2XView.setText(NativeLibMercurio.formatDouble(fid2X, 0, 3));
		intNameView.setText(intName);
		intYView.setText(NativeLibMercurio.formatDouble(intY, 0, 3));
		intXView.setText(NativeLibMercurio.formatDouble(intX, 0, 3));
		distIntView.setText(NativeLibMercurio.formatDouble(distInt, 0, 3));
		distEstView.setText(NativeLibMercurio.formatDouble(distEst, 0, 3));
		distIntRidView.setText(NativeLibMercurio.formatDouble(distIntRid, 0, 3));
		// The boolean only selects which string resource is shown; the distances themselves are
		// not compared here.
		resultView.setText(resultFlag ? lannebex.mercurio.main.R.string.rig7_lblTestTollSi : lannebex.mercurio.main.R.string.rig7_lblTestTollNo);
		okButton.setOnClickListener(closeListener);
	}

	/**
	 * Field initialisers run before onCreate, so this listener already exists when onCreate
	 * attaches it to okButton.
	 */
	ThrottledClickListener closeListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// RESULT_OK is returned whether the result flag is true or false, so the caller only
			// learns that the report was dismissed.
			setResult(Activity.RESULT_OK);
			finish();
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The superclass is called first so its own view state is saved alongside these report
		// values.
		super.onSaveInstanceState(outState);
		outState.putBoolean("bSaveIsLast", isLast);
		outState.putString("sSavePtEstNome", estName);
		outState.putDouble("dSavePtEstY", estY);
		outState.putDouble("dSavePtEstX", estX);
		outState.putString("sSavePtFid1Nome", fid1Name);
		outState.putDouble("dSavePtFid1Y", fid1Y);
		outState.putDouble("dSavePtFid1X", fid1X);
		outState.putString("sSavePtFid2Nome", fid2Name);
		outState.putDouble("dSavePtFid2Y", fid2Y);
		outState.putDouble("dSavePtFid2X", fid2X);
		outState.putString("dSavePtIntNome", intName);
		outState.putDouble("dSavePtIntY", intY);
		outState.putDouble("dSavePtIntX", intX);
		outState.putDouble("dSaveDistInt", distInt);
		outState.putDouble("dSaveDistEst", distEst);
		outState.putDouble("dSaveDistIntRid", distIntRid);
		outState.putBoolean("bSaveRis", resultFlag);
	}

}
