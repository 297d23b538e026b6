/*
 * Shows where the current GPS acquisition lies against the profile of a selected polyline. Native
 * calculation objects come from the main dialog through getSelectedPoints, getMeasuredPoint and
 * getAcquisition. updateDlgData reads their values into the graph view, then fillControls reads
 * the view and the natives back into the text fields. Two check boxes choose which slopes (sterro,
 * riporto) are drawn, and each box's button opens JDlgRappPend to edit that slope. The fix button
 * freezes the current progressive so later refreshes show the difference from it. State shared
 * across these paths: m_iPendType, m_bIsProgFixed, m_dFixedProg and the re-entry flag
 * m_bPendModeChanging.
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

public class JGpsPickPolylineGraph extends JGpsPickPageBase {
	/**
	 * Both slope buttons start JDlgRappPend with this same code, so onActivityResult cannot tell
	 * which slope was edited; it reloads both labels.
	 */
	private int ACTIVITY_REQ_RAPPPEND = 0;

	public static final String INTENT_EXTRA_STA = "bSta";
	public static final String INTENT_EXTRA_ACQUISPNT = "pAcquisPnt";

	public static final String INTENT_EXTRA_PARAMDATA = "pParamData";
	public static final String INTENT_EXTRA_DIRMODE = "bDirMode";
	public static final String INTENT_EXTRA_UPDATE = "bUpdate";
	public static final String INTENT_EXTRA_MODINEPNT = "pModinePnt";
	public static final String INTENT_EXTRA_REMOTE = "bRemote";

	TextView m_btnDiffQuotPend;
	Button m_btnPendSterro, m_btnPendRiporto;
	TextView m_btnDistPntUnghia;
	CheckBox m_chkPendSterro, m_chkPendRiporto;
	TextView m_btnProgDiff, m_btnProg;
	Button m_btnInfo, m_btnMem, m_btnMeas;
	JViewPickPolylineGraph m_viewGraph;
	Button m_btnFixProg;
	/**
	 * Index values only need to be distinct within each group, because they are used solely to
	 * choose a drawable in the retrieve methods below.
	 */
	private static final int IMAGE_PICKLEFTRIGHT_LEFT = 0;
	private static final int IMAGE_PICKLEFTRIGHT_NONE = 2;
	private static final int IMAGE_PICKLEFTRIGHT_RIGHT = 3;

	private static final int IMAGE_PICKUPDOWN_UP = 3;
	private static final int IMAGE_PICKUPDOWN_DOWN = 0;
	private static final int IMAGE_PICKUPDOWN_NONE = 2;

	private static final int IMAGE_PICKMODINEUPDOWN_UP = 0;
	private static final int IMAGE_PICKMODINEUPDOWN_DOWN = 3;
	private static final int IMAGE_PICKMODINEUPDOWN_NONE = 2;

	public static void handler_update(boolean a_bOnlySection) {}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rRetView;
		
		// Every view is looked up after inflating, and m_MainDlg is dereferenced without a null
		// check in initializeControls, so the main dialog must already be set when this runs.
		super.onCreateView(inflater, container, savedInstanceState);
		rRetView = inflater.inflate(R.layout.lcb_fragment_mercurio_pickpolyline_graph, container, false);

		m_btnDiffQuotPend = (TextView)rRetView.findViewById(R.id.polyline_graph_btnDiffQuotPend);
		m_btnDistPntUnghia = (TextView)rRetView.findViewById(R.id.polyline_graph_btnDistPntUnghia);
		m_btnProgDiff = (TextView)rRetView.findViewById(R.id.polyline_graph_btnProgDiff);
		m_btnProg = (TextView)rRetView.findViewById(R.id.polyline_graph_btnProg);
		m_btnFixProg = (Button)rRetView.findViewById(R.id.polyline_graph_btnFixProg);
		m_viewGraph = (JViewPickPolylineGraph)rRetView.findViewById(R.id.polyline_graph_viewGraph);
		m_chkPendSterro = (CheckBox)rRetView.findViewById(R.id.polyline_graph_chkSterro);
		m_chkPendRiporto = (CheckBox)rRetView.findViewById(R.id.polyline_graph_chkRiporto);
		m_btnPendSterro = (Button)rRetView.findViewById(R.id.polyline_graph_btnPendSterro);
		m_btnPendRiporto = (Button)rRetView.findViewById(R.id.polyline_graph_btnPendRiporto);
		m_btnInfo = (Button)rRetView.findViewById(R.id.polyline_graph_btnInfo);
		m_btnMem = (Button)rRetView.findViewById(R.id.polyline_graph_btnMem);
		m_btnMeas = (Button)rRetView.findViewById(R.id.polyline_graph_btnMeas);

		// Listeners are attached before initializeControls(true). If the layout leaves a box
		// unchecked, its setChecked(true) fires the listener and therefore updatePend.
		m_chkPendSterro.setOnCheckedChangeListener(onSterroRiportoCheckedChangeListener);
		m_chkPendRiporto.setOnCheckedChangeListener(onSterroRiportoCheckedChangeListener);
		m_btnFixProg.setOnClickListener(onFixClickListener);
		m_btnPendSterro.setOnClickListener(onSterroClickListener);
		m_btnPendRiporto.setOnClickListener(onRiportoClickListener);

		m_btnInfo.setOnClickListener(onInfoClickListener);
		m_btnMem.setOnClickListener(onMemClickListener);
		m_btnMeas.setOnClickListener(onMeasClickListener);
		
		initializeControls(true);
		fillControls();

		return rRetView;
	}
	
	@Override public void updateDlgData() {
		// Nothing is refreshed while the fragment is paused or has no main dialog.
		if (!m_bFragPaused && (m_MainDlg != null)) {
			long pCalcPolyLinePick = m_MainDlg.getSelectedPoints();
			// Only element 0 of the returned array is used, as the X of the point on the segment.
			double[] rdTrattoSuSegm = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetTrattoSuSegm(pCalcPolyLinePick);
			double dCoordXInt = rdTrattoSuSegm[0];
			double dCoordZInt = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(pCalcPolyLinePick);
			long pAcquisPiccEx = m_MainDlg.getAcquisition();
			double dCoordXAct = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(pAcquisPiccEx);
			double dCoordZAct = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(pAcquisPiccEx);
			double dDsitToLine = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(pCalcPolyLinePick);
			double dDiffQuota = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(pCalcPolyLinePick);
			double dDiffQuotaDaPendSterro = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcPolyLinePick, true);
			double dDiffQuotaDaPendRiporto = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcPolyLinePick, false);

			// Both boxes checked gives type 2; sterro unchecked gives 1; riporto unchecked gives
			// 0. If both were unchecked, the second test runs last and leaves 0.
			if (m_chkPendSterro.isChecked() && m_chkPendRiporto.isChecked())
				m_iPendType = 2;
			else
			{
				if (!m_chkPendSterro.isChecked())
					m_iPendType = 1;
				if (!m_chkPendRiporto.isChecked())
					m_iPendType = 0;
			}
			// setPoints must come before update, because fillControls reads getCurrPend and
			// getDistUnghia back from the view.
			m_viewGraph.setPoints
				(dCoordXInt, dCoordZInt, dCoordXAct, dCoordZAct, dDsitToLine, dDiffQuota, dDiffQuotaDaPendSterro, dDiffQuotaDaPendRiporto, m_iPendType);
			update(true);
		}
	}

	/**
	 * The argument is ignored; every call refills all the fields.
	 */
	void update(boolean a_bOnlySection) {
		fillControls();
	}
	
	@Override protected void doOnClose() {
		// The graph view is released before the base class close runs.
		m_viewGraph.release(); 
		super.doOnClose();
	}

	/**
	 * Calling setChecked here fires the checked-change listener again, which re-enters this
	 * method; the flag turns that nested call into a no-op. Example: with only sterro checked, the
	 * user unchecks it, so both are off and a_bIsSterroChanged is true. Riporto is then checked,
	 * so the selection moves to the other slope rather than becoming empty. Each slope button is
	 * then enabled only while its box is checked.
	 */
	public void updatePend(boolean a_bIsSterroChanged) {
		if (!m_bPendModeChanging) {
			m_bPendModeChanging = true;
			// At least one of the two slopes must stay selected
			if (!m_chkPendSterro.isChecked() && !m_chkPendRiporto.isChecked()) {
				if (a_bIsSterroChanged)
					m_chkPendRiporto.setChecked(true);
				else
					m_chkPendSterro.setChecked(true);
			}
			updateDlgData();
			m_btnPendSterro.setEnabled(m_chkPendSterro.isChecked());
			m_btnPendRiporto.setEnabled(m_chkPendRiporto.isChecked());
			m_bPendModeChanging = false;
		}
	}
	
	CompoundButton.OnCheckedChangeListener onSterroRiportoCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// true means the box that changed is the sterro one, which updatePend uses to choose
			// the box to re-check.
			updatePend(buttonView.getId() == m_chkPendSterro.getId());
		}
	};
	
	boolean m_bPendModeChanging = false;
	/**
	 * This starting value lasts only until updateDlgData recomputes it from the boxes.
	 */
	int m_iPendType = 1;
	boolean m_bIsProgFixed = false;
	/**
	 * 1.7E200 is stored whenever no progressive is fixed. fillControls passes the same number to
	 * retrieveDiffProgDrawable in that case.
	 */
	double m_dFixedProg = 1.7E200;

	View.OnClickListener onFixClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			String sBtnText;
			
			// Each press toggles the state. Fixing captures the current distance from the polyline
			// start, and unlocking restores the 1.7E200 value.
			m_bIsProgFixed = !m_bIsProgFixed;
			if (m_bIsProgFixed)
				sBtnText = getResources().getString(R.string.polyline_graph_btnUnlock);
			else
				sBtnText = getResources().getString(R.string.polyline_graph_btnFix);
			m_btnFixProg.setText(sBtnText);
			long pCalcPolyLinePick = m_MainDlg.getSelectedPoints();
			m_dFixedProg = m_bIsProgFixed ? NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(pCalcPolyLinePick) : 1.7E200;
			// The difference field is shown only while a progressive is fixed.
			m_btnProgDiff.setVisibility(m_bIsProgFixed ? View.VISIBLE : View.INVISIBLE);
			// While fixed, fillControls stops rewriting m_btnProg, so that field keeps the text
			// from the last refresh before the press.
			fillControls();
		}
	};
	View.OnClickListener onSterroClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			Intent intent = new Intent(m_MainDlg, JDlgRappPend.class);
			// Call Activity
			long pOpzPolyLine = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(m_MainDlg.getMeasuredPoint());
			// The native options handle is passed as a long. iTypePend is 0 here for sterro and 1
			// in the riporto listener.
			intent.putExtra("pOpzPolyLine", pOpzPolyLine);
			intent.putExtra("iTypePend", 0);
			JGpsPickPolylineGraph.this.startActivityForResult(intent, ACTIVITY_REQ_RAPPPEND);
		}
	};
	View.OnClickListener onRiportoClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			Intent intent = new Intent(m_MainDlg, JDlgRappPend.class);
			// Call Activity
			long pOpzPolyLine = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(m_MainDlg.getMeasuredPoint());
			intent.putExtra("pOpzPolyLine", pOpzPolyLine);
			intent.putExtra("iTypePend", 1);
			JGpsPickPolylineGraph.this.startActivityForResult(intent, ACTIVITY_REQ_RAPPPEND);
		}
	};
	View.OnClickListener onInfoClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
		}
	};
	View.OnClickListener onMemClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
		}
	};
	View.OnClickListener onMeasClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
		}
	};

	/**
	 * Labels show numerator/denominator with one decimal. Locale.US forces a dot separator, so 3
	 * and 2 become "3.0/2.0" under any device locale. Only the first call (from onCreateView)
	 * resets the boxes; the call after the slope dialog returns keeps the user's choice.
	 */
	private void initializeControls(boolean a_bInitCheck) {
		long pCalcLinePick = m_MainDlg.getMeasuredPoint();
		long pOpzPicchLine = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(pCalcLinePick);
		double dNum = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro(pOpzPicchLine);
		double dDen = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro(pOpzPicchLine);
		String sBtnTxt = String.format(Locale.US, "%.1f/%.1f", dNum, dDen);
		m_btnPendSterro.setText(sBtnTxt);
		dNum = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendRiporto(pOpzPicchLine);
		dDen = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendRiporto(pOpzPicchLine);
		sBtnTxt = String.format(Locale.US, "%.1f/%.1f", dNum, dDen);
		m_btnPendRiporto.setText(sBtnTxt);
		if (a_bInitCheck) {
			m_chkPendSterro.setChecked(true);
			m_chkPendRiporto.setChecked(true);
		}
	}

	private void fillControls() {
		if (m_viewGraph != null) {
			long pCalcPolyLinePick = m_MainDlg.getSelectedPoints();
			double dDistPolyIni = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(pCalcPolyLinePick);
			if (!m_bIsProgFixed) {
				String sProg = convertValueTwoLines(dDistPolyIni);
				m_btnProg.setText(sProg);
			}
			// A graph slope index of 0 asks for the sterro difference (true), matching the
			// true/false use in updateDlgData.
			double dDiffQuotaDaPend = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(pCalcPolyLinePick, m_viewGraph.getCurrPend() == 0);
			String sDiffQuotaDaPend = convertValue(dDiffQuotaDaPend);
			m_btnDiffQuotPend.setCompoundDrawablesWithIntrinsicBounds(retrieveDiffQuotPend(dDiffQuotaDaPend), 0, 0, 0);
			m_btnDiffQuotPend.setText(sDiffQuotaDaPend);
			double dDistPntUnghia = m_viewGraph.getDistUnghia();
			// The text shows the magnitude, while the sign chooses the arrow direction in
			// retrieveDistPntUnghia.
			String sDistPntUnghia = convertValue(Math.abs(dDistPntUnghia));
			m_btnDistPntUnghia.setCompoundDrawablesWithIntrinsicBounds(retrieveDistPntUnghia(dDistPntUnghia), 0, 0, 0);
			m_btnDistPntUnghia.setText(sDistPntUnghia);
			if (m_bIsProgFixed) {
				// The difference is fixed minus current. Example: fixed 120.0 and current 118.5
				// give 1.5, which is non-negative and so shows the green up arrow.
				double dDistFromFixedProg = m_dFixedProg - dDistPolyIni;
				String sDistFromFixedProg = convertValue(dDistFromFixedProg);
				m_btnProgDiff.setCompoundDrawablesWithIntrinsicBounds(retrieveDiffProgDrawable(dDistFromFixedProg), 0, 0, 0);
				m_btnProgDiff.setText(sDistFromFixedProg);
			}
			else {
				m_btnProgDiff.setCompoundDrawablesWithIntrinsicBounds(retrieveDiffProgDrawable(1.7E200), 0, 0, 0);
				m_btnProgDiff.setText(getResources().getString(R.string.GenUnknownValue));
			}
		}
	}
	
	/**
	 * The last formatDouble argument drops from 3 to 2 to 1 as the value reaches 10 and then 100.
	 * From 1000 up, a resource string replaces the number. Negative values are below 10, so they
	 * always take the first branch, as do values isAboveLimit flags.
	 */
	String convertValue(double a_dValue) {
		String sString;

		if (NativeLibMercurio.isAboveLimit(a_dValue) || (NativeLibGdk0lang.ML_LT(a_dValue, 10)))
			sString = NativeLibMercurio.formatDouble(a_dValue, 0, 3);
		else if ((NativeLibGdk0lang.ML_LT(a_dValue, 100)))
			sString = NativeLibMercurio.formatDouble(a_dValue, 0, 2);
		else if ((NativeLibGdk0lang.ML_LT(a_dValue, 1000)))
			sString = NativeLibMercurio.formatDouble(a_dValue, 0, 1);
		else
			sString = getResources().getString(R.string.modine_graph_plus1000);

		return sString;
	}
	
	String convertValueTwoLines(double a_dValue) {
		String sText1, sText2 = "";

		// Below 1000, or when isAboveLimit holds, the value fits on one line.
		if (NativeLibMercurio.isAboveLimit(a_dValue) || (NativeLibGdk0lang.ML_LT(a_dValue, 1000))) {
			sText1 = NativeLibMercurio.formatDouble(a_dValue, 0, 3);
		}
		else if ((NativeLibGdk0lang.ML_LT(a_dValue, 100000))) {
			// Integer part on the first line, decimals on the second
			sText1 = NativeLibMercurio.formatDouble(a_dValue, 0, 0);
			// The second line takes the last four characters of the three-digit form, so 12345.678
			// would give "12345" and then ".678". The substring needs that form to be at least
			// four characters long.
			sText2 = NativeLibMercurio.formatDouble(a_dValue, 0, 3);
			sText2 = "\n" + sText2.substring(sText2.length() - 4);
		}
		else {
			// From 100000 up, ">" is followed on the same text by the resource string.
			sText1 = ">";
			sText2 = getResources().getString(R.string.modine_graph_plus100000);
		}
		
		return sText1 + sText2;
	}
	
	int retrieveDiffQuotPend(double a_dDiffQuotaDaPend) {
		int
			rImageRetId = R.drawable.lcb_pickmodineredup,
			iImageIndex = IMAGE_PICKMODINEUPDOWN_NONE;

		// Values isWithinLimit rejects keep the red up icon. Within the limit, zero or above gives
		// green up and below zero gives green down.
		if (NativeLibMercurio.isWithinLimit(a_dDiffQuotaDaPend)) {
			if (NativeLibGdk0lang.ML_GEZERO(a_dDiffQuotaDaPend))
				iImageIndex = IMAGE_PICKMODINEUPDOWN_UP;
			else
				iImageIndex = IMAGE_PICKMODINEUPDOWN_DOWN;
		}
		switch (iImageIndex) {
			case IMAGE_PICKMODINEUPDOWN_UP: rImageRetId = R.drawable.lcb_pickmodinegreenup; break;
			case IMAGE_PICKMODINEUPDOWN_NONE: rImageRetId = R.drawable.lcb_pickmodineredup; break;
			case IMAGE_PICKMODINEUPDOWN_DOWN: rImageRetId = R.drawable.lcb_pickmodinegreendown; break;
		}
		
		return rImageRetId;
	}

	int retrieveDistPntUnghia(double a_dDistPntUnghia) {
		int
			rImageRetId = R.drawable.lgp_pickredleft,
			iImageIndex = IMAGE_PICKLEFTRIGHT_NONE;

		// Within the limit, zero or above points right and below zero points left, both green.
		// Otherwise the red left icon is kept.
		if (NativeLibMercurio.isWithinLimit(a_dDistPntUnghia)) {
			if (NativeLibGdk0lang.ML_GEZERO(a_dDistPntUnghia))
				iImageIndex = IMAGE_PICKLEFTRIGHT_RIGHT;
			else
				iImageIndex = IMAGE_PICKLEFTRIGHT_LEFT;
		}
		switch (iImageIndex) {
			case IMAGE_PICKLEFTRIGHT_LEFT: rImageRetId = R.drawable.lgp_pickgreenleft; break;
			case IMAGE_PICKLEFTRIGHT_RIGHT: rImageRetId = R.drawable.lgp_pickgreenright; break;
			case IMAGE_PICKLEFTRIGHT_NONE: rImageRetId = R.drawable.lgp_pickredleft; break;
		}
		
		return rImageRetId;
	}

	int retrieveDiffProgDrawable(double a_dDistFromFixedProg) {
		int
			rImageRetId = R.drawable.lgp_pickreddown,
			iImageIndex = IMAGE_PICKUPDOWN_NONE;

		// Within the limit, zero or above gives green up and below zero gives green down.
		// Otherwise the red down icon is kept.
		if (NativeLibMercurio.isWithinLimit(a_dDistFromFixedProg)) {
			if (NativeLibGdk0lang.ML_GEZERO(a_dDistFromFixedProg))
				iImageIndex = IMAGE_PICKUPDOWN_UP;
			else
				iImageIndex = IMAGE_PICKUPDOWN_DOWN;
		}
		switch (iImageIndex) {
			case IMAGE_PICKUPDOWN_UP: rImageRetId = R.drawable.lgp_pickgreenup; break;
			case IMAGE_PICKUPDOWN_DOWN: rImageRetId = R.drawable.lgp_pickgreendown; break;
			case IMAGE_PICKUPDOWN_NONE: rImageRetId = R.drawable.lgp_pickreddown; break;
		}
		
		return rImageRetId;
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_REQ_RAPPPEND) {
			// A cancelled slope dialog changes nothing. On RESULT_OK the labels are reread without
			// touching the boxes, and the graph is redrawn.
			if (resultCode == Activity.RESULT_OK) {
				initializeControls(false);
				updateDlgData();
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
