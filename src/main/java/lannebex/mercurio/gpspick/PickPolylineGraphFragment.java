/*
 * Android fragment for staking along a polyline, drawing the measured point against cut and fill
 * slopes in a graph view and showing distance labels around it. updateDlgData reads values from
 * native calls on the selected-points handle, turns the two checkboxes into a slope mode, passes
 * everything to the graph and then refreshes the labels through onRefreshRequested and
 * updateLabels. The fix button toggles the locked state and stores the progressive at that moment
 * in distIni, so the labels then show how far the point has moved from it. The two slope buttons
 * open JDlgRappPend with the entity options handle; a RESULT_OK reply rereads the slope texts and
 * redraws. The updatingChecks flag stops onPendChecked from re-entering while it changes a
 * checkbox itself.
 */
package lannebex.mercurio.gpspick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lannebex.mercurio.libcommonbase.JDlgRappPend;
import lannebex.mercurio.libcommonbase.JViewPickPolylineGraph;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Fragment della pagina di picchettamento su polilinea con il grafico delle pendenze
 * di sterro e riporto.
 */
public class PickPolylineGraphFragment extends JGpsPickPageBase {

	/**
	 * These fields stay null until onCreateView binds them; updateLabels tests viewGraph for null
	 * so it does nothing before then.
	 */
	TextView diffQuotPendText;
	TextView distUnghiaText;
	TextView progDiffText;
	TextView progText;
	Button fixProgButton;
	JViewPickPolylineGraph viewGraph;
	CheckBox sterroCheck;
	CheckBox riportoCheck;
	Button pendSterroButton;
	Button pendRiportoButton;
	Button infoButton;
	Button memButton;
	Button measButton;

	/**
	 * Both slope dialogs use this same code, so a result cannot tell cut from fill, and both texts
	 * are reread.
	 */
	private int requestCode = 0; 
	
	View.OnClickListener infoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	View.OnClickListener memClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	View.OnClickListener measClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	
	/**
	 * Set for as long as onPendChecked runs, so that checkbox changes made inside it return at
	 * once instead of recursing.
	 */
	boolean updatingChecks = false;

	/**
	 * Reads the numerator and denominator of the cut slope, then of the fill slope, from the
	 * options of the measured point's entity. Each pair is shown with one decimal in the US locale
	 * so the separator is a dot on any device; for example, 1 and 1.5 give "1.0/1.5". Because
	 * onCreateView attaches the checkbox listeners before calling this with true, ticking a box
	 * that was unticked fires onPendChecked and so updateDlgData.
	 */
	private void updatePendTexts(boolean onCreating) {
		long handleEntity = NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity(m_MainDlg.getMeasuredPoint());
		double num, den;

		num = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro(handleEntity);
		den = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro(handleEntity);
		pendSterroButton.setText(String.format(Locale.US, "%.1f/%.1f", num, den));

		num = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendRiporto(handleEntity);
		den = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendRiporto(handleEntity);
		pendRiportoButton.setText(String.format(Locale.US, "%.1f/%.1f", num, den));

		if (onCreating) {
			sterroCheck.setChecked(true);
			riportoCheck.setChecked(true);
		}
	}
	
	/**
	 * One listener serves both boxes; comparing view ids tells onPendChecked whether the cut box
	 * changed.
	 */
	CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onPendChecked(buttonView.getId() == sterroCheck.getId());
		}

	};

	/**
	 * Keeps at least one box ticked. For example, unticking cut while fill is already unticked
	 * ticks fill again; that setChecked fires the listener, which returns early because
	 * updatingChecks is set. The graph is redrawn before the slope buttons are enabled to match
	 * the boxes.
	 */
	public void onPendChecked(boolean isSterro) {
		if (updatingChecks)
			return;

		updatingChecks = true;

		// riabilitiamo l'altra check
		if (!sterroCheck.isChecked() && !riportoCheck.isChecked()) {
			if (isSterro)
				riportoCheck.setChecked(true);
			else
				sterroCheck.setChecked(true);
		}

		// aggiorniamo la grafica
		updateDlgData();

		// abilitiamo i pulsanti delle pendenze in base alle check
		pendSterroButton.setEnabled(sterroCheck.isChecked());
		pendRiportoButton.setEnabled(riportoCheck.isChecked());

		// fine aggiornamento delle check
		updatingChecks = false;

	}

	/**
	 * The locked argument is not used; updateLabels reads the locked field.
	 */
	void onRefreshRequested(boolean locked) {
		updateLabels();
	}

	private void updateLabels() {
		if (viewGraph == null)
			return;

		long pEgnPicc = m_MainDlg.getSelectedPoints();
		double distToPolyIni = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(pEgnPicc);

		// While locked, the progressive label is not updated, so it keeps the value shown when the
		// lock was set.
		if (!this.locked) {
			String strProg;
			strProg = formatDistFine(distToPolyIni);
			progText.setText(strProg);
		}

		int currSterroRiporto = viewGraph.getCurrPend();

		// A current slope of 0 selects the true variant, the same one updateDlgData passes to the
		// graph as diffPendManca.
		double diffQuotaPend = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pEgnPicc, currSterroRiporto == 0);
		String strDiff;
		strDiff = formatDist(diffQuotaPend);
		int piccoloIcon = getDiffIcon(diffQuotaPend);
		diffQuotPendText.setCompoundDrawablesWithIntrinsicBounds(piccoloIcon, 0, 0, 0);
		diffQuotPendText.setText(strDiff);

		double distUnghia = viewGraph.getDistUnghia();
		String strUnghia;
		// The text shows the magnitude only; the sign is shown only by the left or right icon.
		strUnghia = formatDist(Math.abs(distUnghia));
		piccoloIcon = getUnghiaIcon(distUnghia);
		distUnghiaText.setCompoundDrawablesWithIntrinsicBounds(piccoloIcon, 0, 0, 0);
		distUnghiaText.setText(strUnghia);

		if (this.locked) {
			// Reference minus current progressive. For example, locked at 120.000 and now at
			// 125.500 gives -5.500, and getDownIcon picks the icon from that sign.
			double prog = distIni - distToPolyIni;
			String strDelProg;
			strDelProg = formatDist(prog);
			piccoloIcon = getDownIcon(prog);
			progDiffText.setCompoundDrawablesWithIntrinsicBounds(piccoloIcon, 0, 0, 0);
			progDiffText.setText(strDelProg);
		} else {
			// When unlocked, the undefined marker picks the icon and the label shows the
			// unknown-value string.
			piccoloIcon = getDownIcon(1.7E200);
			progDiffText.setCompoundDrawablesWithIntrinsicBounds(piccoloIcon, 0, 0, 0);
			progDiffText.setText(getResources().getString(R.string.GenUnknownValue));
		}

	}

	/**
	 * Tries format indices 3, 2, 1 and 0 in turn and returns the first string shorter than 6
	 * characters. If even index 0 is 6 or more characters long, the fixed resource string is
	 * returned instead.
	 */
	String formatDist(double dist) {
		for (int i = 3; i >= 0; i--) {
			final String res = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, i, true);
			if (res.length() < 6)
				return res;
		}
		return getResources().getString(R.string.modine_graph_plus1000);
	}

	/**
	 * A string at index 3 shorter than 7 characters is returned as is. Otherwise the index-0
	 * string is joined with the last four characters of the index-3 string; that string is the
	 * same as res, so it has at least 7 characters and the substring cannot fail. If the index-0
	 * string itself is 6 or more characters, ">" plus a resource string is returned.
	 */
	String formatDistFine(double dist) {
		String res = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true);
		if (res.length() < 7)
			return "" + res;
		String head = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 0, true);
		String tail = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true);
		tail = tail.substring(tail.length() - 4);

		if (head.length() < 6)
			return head + tail;
		return ">" + getResources().getString(R.string.modine_graph_plus100000);
	}

	// icona rossa se il valore non e' definito, altrimenti verde in base al segno
	int getDiffIcon(double value) {
		if (!NativeLibMercurio.isWithinLimit(value))
			return R.drawable.lcb_pickmodineredup;

		if (NativeLibGdk0lang.ML_GEZERO(value))
			return R.drawable.lcb_pickmodinegreenup;
		return R.drawable.lcb_pickmodinegreendown;
	}

	/**
	 * Same checks as getDiffIcon, but with red-left for an undefined value and green right or left
	 * by sign.
	 */
	int getUnghiaIcon(double value) {
		if (!NativeLibMercurio.isWithinLimit(value))
			return R.drawable.lgp_pickredleft;

		if (NativeLibGdk0lang.ML_GEZERO(value))
			return R.drawable.lgp_pickgreenright;
		return R.drawable.lgp_pickgreenleft;
	}

	int getDownIcon(double value) {
		if (!NativeLibMercurio.isWithinLimit(value))
			return R.drawable.lgp_pickreddown;

		if (NativeLibGdk0lang.ML_GEZERO(value))
			return R.drawable.lgp_pickgreenup;
		return R.drawable.lgp_pickgreendown;
	}

	boolean locked = false;

	/**
	 * Holds the progressive captured when the lock is set, and the undefined marker while
	 * unlocked.
	 */
	double distIni = 1.7E200;

	View.OnClickListener fixClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// blocca o sblocca la progressiva di riferimento
			locked = !locked;
			String strText;
			if (locked)
				strText = getResources().getString(R.string.polyline_graph_btnUnlock);
			else
				strText = getResources().getString(R.string.polyline_graph_btnFix);
			fixProgButton.setText(strText);

			long pEgnPicc = m_MainDlg.getSelectedPoints();
			// distIni is set before updateLabels is called, so the difference shown right away
			// uses the new reference.
			distIni = locked ? NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(pEgnPicc) : 1.7E200;
			progDiffText.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);

			updateLabels();
		}
	};

	// 0 solo sterro, 1 solo riporto, 2 entrambe
	int pendSelection = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.lcb_fragment_mercurio_pickpolyline_graph, container, false);

		// references
		diffQuotPendText = (TextView) view.findViewById(R.id.polyline_graph_btnDiffQuotPend);
		distUnghiaText = (TextView) view.findViewById(R.id.polyline_graph_btnDistPntUnghia);
		progDiffText = (TextView) view.findViewById(R.id.polyline_graph_btnProgDiff);
		progText = (TextView) view.findViewById(R.id.polyline_graph_btnProg);
		fixProgButton = (Button) view.findViewById(R.id.polyline_graph_btnFixProg);

		viewGraph = (JViewPickPolylineGraph) view.findViewById(R.id.polyline_graph_viewGraph);

		sterroCheck = (CheckBox) view.findViewById(R.id.polyline_graph_chkSterro);
		riportoCheck = (CheckBox) view.findViewById(R.id.polyline_graph_chkRiporto);
		pendSterroButton = (Button) view.findViewById(R.id.polyline_graph_btnPendSterro);
		pendRiportoButton = (Button) view.findViewById(R.id.polyline_graph_btnPendRiporto);
		infoButton = (Button) view.findViewById(R.id.polyline_graph_btnInfo);
		memButton = (Button) view.findViewById(R.id.polyline_graph_btnMem);
		measButton = (Button) view.findViewById(R.id.polyline_graph_btnMeas);

		// listeners
		sterroCheck.setOnCheckedChangeListener(checkChangeListener);
		riportoCheck.setOnCheckedChangeListener(checkChangeListener);
		fixProgButton.setOnClickListener(fixClickListener);
		pendSterroButton.setOnClickListener(pendSterroClickListener);
		pendRiportoButton.setOnClickListener(pendRiportoClickListener);

		infoButton.setOnClickListener(infoClickListener);
		memButton.setOnClickListener(memClickListener);
		measButton.setOnClickListener(measClickListener);

		// final initializations
		updatePendTexts(true);
		updateLabels();

		return view;
	}

	@Override
	public void updateDlgData() {

		// Schermata non abilitata
		if (m_bFragPaused || m_MainDlg == null)
			return;

		long pEgnPicc = m_MainDlg.getSelectedPoints();

		// Only the first element of the returned array is used.
		double distToLine = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetTrattoSuSegm(pEgnPicc)[0];

		double quotaFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(pEgnPicc);

		long pobjPicc = m_MainDlg.getAcquisition();
		double x = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(pobjPicc);
		// The graph's second coordinate is the acquisition's Z, so the point is plotted against
		// elevation.
		double y = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(pobjPicc);
		
		double dist = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(pEgnPicc); // distanza dalla linea
		double diff = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(pEgnPicc); // differenza di quota
		double diffPendManca = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pEgnPicc, true); // differenza di quota dalla pendenza
		double diffPendAbbai = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pEgnPicc, false); // differenza di quota dalla pendenza
		
		if (sterroCheck.isChecked() && riportoCheck.isChecked()) {
			pendSelection = 2;
		} else {
			// Both tests run, so if both boxes were unticked the later test would leave 0;
			// onPendChecked prevents that state when the user changes a box.
			if (!sterroCheck.isChecked())
				pendSelection = 1;
			if (!riportoCheck.isChecked())
				pendSelection = 0;
		}

		this.viewGraph.setPoints(distToLine, quotaFix, x, y, dist, diff, diffPendManca, diffPendAbbai, pendSelection);

		// This runs updateLabels after setPoints, so labels that read back from the graph, such as
		// getCurrPend and getDistUnghia, see the values just passed in.
		onRefreshRequested(true);
	}

	@Override
	protected void doOnClose() {
		// The graph is released before the base close runs.
		viewGraph.release();

		super.doOnClose();
	}

	View.OnClickListener pendSterroClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(m_MainDlg, JDlgRappPend.class);

			long opzPicchEntity = NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity(m_MainDlg.getMeasuredPoint());

			// The options handle is passed to the dialog as a long, and iTypePend 0 marks cut
			// while 1 marks fill.
			intent.putExtra("pOpzPolyLine", opzPicchEntity);
			intent.putExtra("iTypePend", 0);

			startActivityForResult(intent, requestCode);
		}
	};

	View.OnClickListener pendRiportoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(m_MainDlg, JDlgRappPend.class);

			long opzPicchEntity = NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity(m_MainDlg.getMeasuredPoint());

			intent.putExtra("pOpzPolyLine", opzPicchEntity);
			intent.putExtra("iTypePend", 1);

			startActivityForResult(intent, requestCode);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result with this fragment's code refreshes the texts and the graph; any other
		// request code goes to the base class.
		if (requestCode == this.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				updatePendTexts(false);
				updateDlgData();
			}

		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
}
