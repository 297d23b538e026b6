/*
 * Shows a graph page that places the current measured point against a selected polyline. It reads
 * handles from m_MainDlg, fetches values through NativeLibGmw4uclc, passes them to
 * JViewPickPolylineGraph and writes the formatted results into the labels. onCreateView binds the
 * views, then initializeControls(true) and fillControls run in that order. updateDlgData, which
 * updatePend and onActivityResult call, pushes fresh values into the graph and then relabels. The
 * state shared across these calls is the slope mode from the two checkboxes and the
 * fixed-progressive toggle with its stored distance.
 */
package lannebex.mercurio.toppick;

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
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

public class JTopoPickPolylineGraph extends JTopoPickPageBase
{
	public static void handler_update( boolean a_bOnlySection )
	{
	}

	TextView 		m_btnDiffQuotPend;
	TextView 		m_btnDistPntUnghia;
	TextView 		m_btnProgDiff;
	TextView 		m_btnProg;
	Button			m_btnFixProg;
	JViewPickPolylineGraph m_viewGraph;
	CheckBox 		m_chkPendSterro;
	CheckBox 		m_chkPendRiporto;
	Button			m_btnPendSterro;
	Button			m_btnPendRiporto;
	Button			m_btnInfo;
	Button			m_btnMem;
	Button			m_btnMeas;
	
	/**
	 * Request code used to start JDlgRappPend; onActivityResult matches on it and passes any other
	 * code to the superclass.
	 */
	private int ACTIVITY_REQ_RAPPPEND = 0;
	
	public static final String INTENT_EXTRA_UPDATE = "bUpdate";
	public static final String INTENT_EXTRA_DIRMODE = "bDirMode";
	public static final String INTENT_EXTRA_PARAMDATA = "pParamData";
	public static final String INTENT_EXTRA_REMOTE = "bRemote";
	public static final String INTENT_EXTRA_ACQUISPNT = "pAcquisPnt";
	public static final String INTENT_EXTRA_MODINEPNT = "pModinePnt";
	public static final String INTENT_EXTRA_STA = "bSta";
	
	/**
	 * Both slope checkboxes share this listener; the flag tells updatePend which box changed so it
	 * knows which one to force back on.
	 */
	CompoundButton.OnCheckedChangeListener onSterroRiportoCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged( CompoundButton buttonView,
				boolean isChecked )
		{
			updatePend( buttonView.getId()==m_chkPendSterro.getId() );
		}
	};

	/**
	 * Toggles freezing of the progressive. On fixing, it stores the current distance from the
	 * polyline start so fillControls can show how far the point has moved since then. On
	 * unlocking, it resets the stored value to 1.7E200 and hides the difference label.
	 */
	View.OnClickListener onFixClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			m_bIsProgFixed = !m_bIsProgFixed;
			String sBtnText;
			if( m_bIsProgFixed )
				sBtnText = getResources().getString( R.string.polyline_graph_btnUnlock );
			else
				sBtnText = getResources().getString( R.string.polyline_graph_btnFix );
			m_btnFixProg.setText( sBtnText );
			
			long pCalcPolyLinePick = m_MainDlg.getSelectionHandle();
			m_dFixedProg = (m_bIsProgFixed) ? NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni( pCalcPolyLinePick ) : 1.7E200;
			m_btnProgDiff.setVisibility( (!m_bIsProgFixed) ? View.INVISIBLE : View.VISIBLE );
			
			fillControls();
		}
	};
	/**
	 * Opens JDlgRappPend for slope type 0 with the options handle of the pick object; the edited
	 * ratio is shown again once onActivityResult gets RESULT_OK.
	 */
	View.OnClickListener onSterroClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			Intent dlgRappPend = new Intent( m_MainDlg, JDlgRappPend.class );
			long pOpzLineToPicc = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine( m_MainDlg.pickPointHandle );
			dlgRappPend.putExtra( "pOpzPolyLine", pOpzLineToPicc );
			int iPendType = 0;
			dlgRappPend.putExtra( "iTypePend", iPendType );
			startActivityForResult( dlgRappPend, ACTIVITY_REQ_RAPPPEND );
		}
	};
	/**
	 * Same as the sterro button but sends slope type 1.
	 */
	View.OnClickListener onRiportoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			Intent dlgRappPend = new Intent( m_MainDlg, JDlgRappPend.class );
			long pOpzLineToPicc = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine( m_MainDlg.pickPointHandle );
			dlgRappPend.putExtra( "pOpzPolyLine", pOpzLineToPicc );
			int iPendType = 1;
			dlgRappPend.putExtra( "iTypePend", iPendType );
			startActivityForResult( dlgRappPend, ACTIVITY_REQ_RAPPPEND );
		}
	};
	View.OnClickListener onInfoClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
		}
	};
	View.OnClickListener onMemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
		}
	};
	View.OnClickListener onMeasClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
		}
	};

	/**
	 * Re-entrancy guard for updatePend: the setChecked calls inside it fire the checkbox listener
	 * again, and this flag makes that nested call return at once.
	 */
	boolean m_bPendModeChanging = false;
	/**
	 * Slope mode sent to the graph: 0 when only sterro is checked, 1 when only riporto is checked,
	 * 2 when both are.
	 */
	int m_iPendType = 1;
	boolean m_bIsProgFixed = false;
	/**
	 * Frozen progressive distance; it holds 1.7E200 whenever the progressive is not fixed.
	 */
	double m_dFixedProg = 1.7E200;
	/**
	 * The constants are only compared inside their own retrieve method's switch, so equal values
	 * across groups do not clash.
	 */
	private static final int IMAGE_PICKUPDOWN_DOWN = 0;
	private static final int IMAGE_PICKUPDOWN_UP = 3;
	private static final int IMAGE_PICKUPDOWN_NONE = 2;
	private static final int IMAGE_PICKMODINEUPDOWN_UP = 0;
	private static final int IMAGE_PICKMODINEUPDOWN_DOWN = 3;
	private static final int IMAGE_PICKMODINEUPDOWN_NONE = 2;
	private static final int IMAGE_PICKLEFTRIGHT_LEFT = 0;
	private static final int IMAGE_PICKLEFTRIGHT_RIGHT = 3;
	private static final int IMAGE_PICKLEFTRIGHT_NONE = 2;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View rRetView = null;
		
		super.onCreateView( inflater, container, savedInstanceState );

		// Every findViewById below depends on this layout; a missing id would leave a null field
		// and fail when its listener is set.
		rRetView = inflater.inflate( R.layout.lcb_fragment_mercurio_pickpolyline_graph, container, false );
		
		m_btnDiffQuotPend = (TextView)rRetView.findViewById( R.id.polyline_graph_btnDiffQuotPend );
		m_btnDistPntUnghia = (TextView)rRetView.findViewById( R.id.polyline_graph_btnDistPntUnghia );
		m_btnProgDiff = (TextView)rRetView.findViewById( R.id.polyline_graph_btnProgDiff );
		m_btnProg = (TextView)rRetView.findViewById( R.id.polyline_graph_btnProg );
		m_btnFixProg = (Button)rRetView.findViewById( R.id.polyline_graph_btnFixProg );
		m_viewGraph = (JViewPickPolylineGraph)rRetView.findViewById( R.id.polyline_graph_viewGraph );
		m_chkPendSterro = (CheckBox)rRetView.findViewById( R.id.polyline_graph_chkSterro );
		m_chkPendRiporto = (CheckBox)rRetView.findViewById( R.id.polyline_graph_chkRiporto );
		m_btnPendSterro = (Button)rRetView.findViewById( R.id.polyline_graph_btnPendSterro );
		m_btnPendRiporto = (Button)rRetView.findViewById( R.id.polyline_graph_btnPendRiporto );
		m_btnInfo = (Button)rRetView.findViewById( R.id.polyline_graph_btnInfo );
		m_btnMem = (Button)rRetView.findViewById( R.id.polyline_graph_btnMem );
		m_btnMeas = (Button)rRetView.findViewById( R.id.polyline_graph_btnMeas );

		m_chkPendSterro.setOnCheckedChangeListener( onSterroRiportoCheckedChangeListener );
		m_chkPendRiporto.setOnCheckedChangeListener( onSterroRiportoCheckedChangeListener );
		m_btnFixProg.setOnClickListener( onFixClickListener );
		m_btnPendSterro.setOnClickListener( onSterroClickListener );
		m_btnPendRiporto.setOnClickListener( onRiportoClickListener );
		m_btnInfo.setOnClickListener( onInfoClickListener );
		m_btnMem.setOnClickListener( onMemClickListener );
		m_btnMeas.setOnClickListener( onMeasClickListener );
		
		// Passing true checks both slope boxes, which sets m_iPendType to 2 on the next
		// updateDlgData.
		initializeControls( true );
		fillControls();
		
		return rRetView;
	}

	@Override
	public void updateDlgData()
	{
		// Skips the refresh while the page is paused or not attached to the main dialog, because
		// the native handles come from m_MainDlg.
		if( !m_bFragPaused && m_MainDlg!=null )
		{
			long pCalcPolyLinePick = m_MainDlg.getSelectionHandle();
			// Element 0 of the returned array is used as the X of the intersection point; its Z
			// comes from the fixed delta height on the next line.
			double dCoordXInt = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetTrattoSuSegm( pCalcPolyLinePick )[ 0 ];
			double dCoordZInt = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix( pCalcPolyLinePick );
			
			long pCalcPtPicc = m_MainDlg.calcPtPicc;
			double dCoordXAct = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis( pCalcPtPicc );
			double dCoordZAct = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis( pCalcPtPicc );
			
			double dDsitToLine = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine( pCalcPolyLinePick );
			double dDiffQuota = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota( pCalcPolyLinePick );
			double dDiffQuotaDaPendSterro = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend( pCalcPolyLinePick, true );
			double dDiffQuotaDaPendRiporto = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend( pCalcPolyLinePick, false );
			
			// Both checked gives 2. Only sterro checked sets 1 and then 0 because riporto is off,
			// so the result is 0. Only riporto checked gives 1. With neither checked the result
			// would be 0, but updatePend re-checks one box before this runs.
			if( m_chkPendSterro.isChecked() && m_chkPendRiporto.isChecked() )
				m_iPendType = 2;
			else
			{
				if( !m_chkPendSterro.isChecked() )
					m_iPendType = 1;
				if( !m_chkPendRiporto.isChecked() )
					m_iPendType = 0;
			}
			
			m_viewGraph.setPoints( dCoordXInt, dCoordZInt, dCoordXAct, dCoordZAct, dDsitToLine, dDiffQuota, dDiffQuotaDaPendSterro, dDiffQuotaDaPendRiporto, m_iPendType );
			// update ignores its argument and only calls fillControls.
			update( true );
		}
	}
	void update( boolean a_bOnlySection )
	{
		fillControls();
	}
	@Override
	protected void doOnClose()
	{
		// The graph view is released before the base class closes the page.
		m_viewGraph.release();
		super.doOnClose();
	}
	public void updatePend( boolean a_bIsSterroChanged )
	{
		if( !m_bPendModeChanging )
		{
			m_bPendModeChanging = true;
			// at least one of the two slopes must stay checked
			if( !m_chkPendSterro.isChecked() && !m_chkPendRiporto.isChecked() )
				if( a_bIsSterroChanged )
					m_chkPendRiporto.setChecked( true );
				else
					m_chkPendSterro.setChecked( true );
			
			updateDlgData();
			
			// Each ratio button can be used only while its slope is checked.
			m_btnPendSterro.setEnabled( m_chkPendSterro.isChecked() );
			m_btnPendRiporto.setEnabled( m_chkPendRiporto.isChecked() );
			
			m_bPendModeChanging = false;
		}
	}
	/**
	 * Writes the two slope ratios as numerator/denominator with one decimal in the US locale, for
	 * example 3 and 2 become "3.0/2.0". The false argument from onActivityResult refreshes the
	 * texts and keeps the current checkbox choice.
	 */
	private void initializeControls( boolean a_bInitCheck )
	{
		long pCalcLinePick = m_MainDlg.pickPointHandle;
		long pOpzPicchLine = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine( pCalcLinePick );
		
		double dNum, dDen;
		String sBtnTxt;
		
		dNum = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro( pOpzPicchLine );
		dDen = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro( pOpzPicchLine );
		sBtnTxt = String.format( Locale.US, "%.1f/%.1f", dNum, dDen );
		m_btnPendSterro.setText( sBtnTxt );
		dNum = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendRiporto( pOpzPicchLine );
		dDen = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendRiporto( pOpzPicchLine );
		sBtnTxt = String.format( Locale.US, "%.1f/%.1f", dNum, dDen );
		m_btnPendRiporto.setText( sBtnTxt );
		
		if( a_bInitCheck )
		{
			m_chkPendSterro.setChecked( true );
			m_chkPendRiporto.setChecked( true );
		}
	}
	private void fillControls()
	{
		if( m_viewGraph!=null )
		{
			long pCalcPolyLinePick = m_MainDlg.getSelectionHandle();
			double dDistPolyIni = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni( pCalcPolyLinePick );
			
			if( !m_bIsProgFixed )
			{
				String sProg = convertValueTwoLines( dDistPolyIni );
				m_btnProg.setText( sProg );
			}
			
			// The boolean asks for the sterro value when the graph's current slope is 0 and the
			// riporto value otherwise, the same pairing updateDlgData uses with true and false.
			double dDiffQuotaDaPend = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend( pCalcPolyLinePick, m_viewGraph.getCurrPend()==0 );
			String sDiffQuotaDaPend = convertValue( dDiffQuotaDaPend );
			m_btnDiffQuotPend.setCompoundDrawablesWithIntrinsicBounds( retrieveDiffQuotPend( dDiffQuotaDaPend ), 0, 0, 0 );
			m_btnDiffQuotPend.setText( sDiffQuotaDaPend );
			
			double dDistPntUnghia = m_viewGraph.getDistUnghia();
			// The label shows the absolute distance, while the signed value picks the left or
			// right icon.
			String sDistPntUnghia = convertValue( Math.abs( dDistPntUnghia ) );
			m_btnDistPntUnghia.setCompoundDrawablesWithIntrinsicBounds( retrieveDistPntUnghia( dDistPntUnghia ), 0, 0, 0 );
			m_btnDistPntUnghia.setText( sDistPntUnghia );
			
			if( m_bIsProgFixed )
			{
				// For example, fixed at 120.000 with the point now at 118.500, the label shows
				// 1.500 with the up icon; past 121.000 it shows -1.000 with the down icon.
				double dDistFromFixedProg = m_dFixedProg - dDistPolyIni;
				String sDistFromFixedProg = convertValue(  dDistFromFixedProg );
				m_btnProgDiff.setCompoundDrawablesWithIntrinsicBounds( retrieveDiffProgDrawable( dDistFromFixedProg ), 0, 0, 0 );
				m_btnProgDiff.setText( sDistFromFixedProg );
			}
			else
			{
				// While not fixed, the label shows the unknown-value text, and 1.7E200 is passed
				// as the distance that picks the icon.
				m_btnProgDiff.setCompoundDrawablesWithIntrinsicBounds( retrieveDiffProgDrawable( 1.7E200 ), 0, 0, 0 );
				m_btnProgDiff.setText( getResources().getString( R.string.GenUnknownValue ) );
			}
			
		}
	}
	/**
	 * Fewer decimals as the value grows. Values above the limit or below 10 get 3 decimals, below
	 * 100 get 2, below 1000 get 1, and anything larger becomes a fixed resource text. Negative
	 * values fall into the first branch.
	 */
	String convertValue( double a_dValue )
	{
		String sString;
		if( NativeLibMercurio.isAboveLimit( a_dValue ) || NativeLibGdk0lang.ML_LT( a_dValue, 10 ) )
			sString = NativeLibMercurio.formatDouble( a_dValue, 0, 3 );
		else if( NativeLibGdk0lang.ML_LT( a_dValue, 100 ) )
			sString = NativeLibMercurio.formatDouble( a_dValue, 0, 2 );
		else if( NativeLibGdk0lang.ML_LT( a_dValue, 1000 ) )
			sString = NativeLibMercurio.formatDouble( a_dValue, 0, 1 );
		else
			sString = getResources().getString( R.string.modine_graph_plus1000 );
		return sString;
	}
	/**
	 * Below 1000 the value fits on one line with 3 decimals. Below 100000 the first line has no
	 * decimals and the second line holds the last four characters of the 3-decimal text, such as
	 * ".678" from "12345.678". Larger values show ">" over a resource text.
	 */
	String convertValueTwoLines( double a_dValue )
	{
		String sText1, sText2 = "";
		if( NativeLibMercurio.isAboveLimit( a_dValue ) || NativeLibGdk0lang.ML_LT( a_dValue, 1000 ) )
			sText1 = NativeLibMercurio.formatDouble( a_dValue, 0, 3 );
		else if( NativeLibGdk0lang.ML_LT( a_dValue, 100000 ) )
		{
			sText1 = NativeLibMercurio.formatDouble( a_dValue, 0, 0 );
			sText2 = NativeLibMercurio.formatDouble( a_dValue, 0, 3 );
			sText2 = "\n" + sText2.substring( sText2.length()-4 );
		}
		else
		{
			sText1 = ">";
			sText2 = getResources().getString( R.string.modine_graph_plus100000 );
		}
		return sText1 + sText2;
	}
	/**
	 * A value within the limits gets a green up icon when ML_GEZERO holds and a green down icon
	 * otherwise; any other value gets the red icon.
	 */
	int retrieveDiffQuotPend( double a_dDiffQuotaDaPend )
	{
		int iResId = R.drawable.lcb_pickmodineredup;
		int iDiffQuotPendUpDown = IMAGE_PICKMODINEUPDOWN_NONE;
		if( NativeLibMercurio.isWithinLimit( a_dDiffQuotaDaPend ) )
		{
			if( NativeLibGdk0lang.ML_GEZERO( a_dDiffQuotaDaPend ) )
				iDiffQuotPendUpDown = IMAGE_PICKMODINEUPDOWN_UP;
			else
				iDiffQuotPendUpDown = IMAGE_PICKMODINEUPDOWN_DOWN;
		}
		switch( iDiffQuotPendUpDown )
		{
			case IMAGE_PICKMODINEUPDOWN_UP:
				iResId = R.drawable.lcb_pickmodinegreenup;
				break;
			case IMAGE_PICKMODINEUPDOWN_DOWN:
				iResId = R.drawable.lcb_pickmodinegreendown;
				break;
			case IMAGE_PICKMODINEUPDOWN_NONE:
				iResId = R.drawable.lcb_pickmodineredup;
				break;
		}
		return iResId;
	}
	/**
	 * A value within the limits gets a green right icon when ML_GEZERO holds and a green left icon
	 * otherwise; any other value gets the red left icon.
	 */
	int retrieveDistPntUnghia( double a_dDistPntUnghia )
	{
		int iResId = R.drawable.lgp_pickredleft;
		int iDistPntUnghiaLeftRight = IMAGE_PICKLEFTRIGHT_NONE;
		if( NativeLibMercurio.isWithinLimit( a_dDistPntUnghia ) )
		{
			if( NativeLibGdk0lang.ML_GEZERO( a_dDistPntUnghia ) )
				iDistPntUnghiaLeftRight = IMAGE_PICKLEFTRIGHT_RIGHT;
			else
				iDistPntUnghiaLeftRight = IMAGE_PICKLEFTRIGHT_LEFT;
		}
		switch( iDistPntUnghiaLeftRight )
		{
			case IMAGE_PICKLEFTRIGHT_LEFT:
				iResId = R.drawable.lgp_pickgreenleft;
				break;
			case IMAGE_PICKLEFTRIGHT_RIGHT:
				iResId = R.drawable.lgp_pickgreenright;
				break;
			case IMAGE_PICKLEFTRIGHT_NONE:
				iResId = R.drawable.lgp_pickredleft;
				break;
		}
		return iResId;
	}
	/**
	 * A value within the limits gets a green up icon when ML_GEZERO holds and a green down icon
	 * otherwise; any other value gets the red down icon.
	 */
	int retrieveDiffProgDrawable( double a_dDistFromFixedProg )
	{
		int iResId = R.drawable.lgp_pickreddown;
		int iProgDiffUpDown = IMAGE_PICKUPDOWN_NONE;
		if( NativeLibMercurio.isWithinLimit( a_dDistFromFixedProg ) )
		{
			if( NativeLibGdk0lang.ML_GEZERO( a_dDistFromFixedProg ) )
				iProgDiffUpDown = IMAGE_PICKUPDOWN_UP;
			else
				iProgDiffUpDown = IMAGE_PICKUPDOWN_DOWN;
		}
		switch( iProgDiffUpDown )
		{
			case IMAGE_PICKUPDOWN_UP:
				iResId = R.drawable.lgp_pickgreenup;
				break;
			case IMAGE_PICKUPDOWN_DOWN:
				iResId = R.drawable.lgp_pickgreendown;
				break;
			case IMAGE_PICKUPDOWN_NONE:
				iResId = R.drawable.lgp_pickreddown;
				break;
		}
		return iResId;
	}
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if( requestCode==ACTIVITY_REQ_RAPPPEND )
		{
			if( resultCode==Activity.RESULT_OK )
			{
				// The dialog may have changed the slope ratios, so the button texts are rebuilt
				// without touching the checkboxes, and then the graph and labels are refreshed.
				initializeControls( false );
				updateDlgData();
			}
		}
		else
			super.onActivityResult( requestCode, resultCode, data);
	}
}
