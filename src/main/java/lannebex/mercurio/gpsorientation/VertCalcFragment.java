/*
 * Runs one page of the calibration wizard around a native calculator instance held in calcHandle.
 * The user supplies an elevation, either by typing it or by tapping a point's check icon, and
 * picks points in a fixed-header table. Each change is sent to the calculator, and the table, the
 * result label and the activity's Next button are then refreshed. onCreateView either creates the
 * instance or restores its handle from the saved state. commitPage reads the calculator's
 * variables and then deletes the instance, so the handle must not be used after it.
 */
package lannebex.mercurio.gpsorientation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class VertCalcFragment extends BaseCalibrationFragment {

	/**
	 * The header row and the point rows are drawn in this table by the inner VertCalcPointAdapter.
	 */
	protected TableFixHeaders table;
	/**
	 * Column captions for the label cells, indexed by column; headers[0] heads the point-name
	 * column.
	 */
	protected String[] headers;
	/**
	 * Background color for the header row and the fixed corner cell.
	 */
	protected int headerColor;
	
	Button misButton;
	TextView resultLabel;
	GEditQuote elevationEdit; 

	/**
	 * Opens point selection and passes along whether any GPS group matched the current coordinate
	 * conversion.
	 */
	ThrottledClickListener misClickListener= new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			calibrationActivity.openPunOriSelect(oneGroupToElab);
		}
	};

	/**
	 * On every edit the typed elevation is sent to the calculator and the table is recomputed at
	 * once, so the results follow each keystroke.
	 */
	TextWatcher elevationWatcher= new TextWatcher() {
		@Override
		public void onTextChanged( CharSequence seq, int i, int j, int k) {
			// An empty field sends 1.7e200, which is also the value altitude starts with, instead
			// of reading a number.
			if( seq.length() != 0) altitude= elevationEdit.getValue(); else altitude= 1.7e200;
			NativeLibGmw5ucsa.CalcConvAltez_ImpostaQuota( calcHandle, altitude);
			updateResults();
		}
		@Override public void afterTextChanged( Editable arg0) {}
		@Override public void beforeTextChanged( CharSequence s, int start, int count, int after) {}
	};

	/**
	 * Shared by the text watcher, the icon click handler, onResume and the saved state; it always
	 * holds the last value sent to the calculator.
	 */
	double altitude= 1.7e200;
	/**
	 * Read once from the activity on a fresh start; together with oneGroupToElab it enables the
	 * measure button.
	 */
	boolean isConnected= false;
	/**
	 * Set to true when at least one GPS group passes the check in onCreateView.
	 */
	boolean oneGroupToElab= false;
	/**
	 * Native calculator handle. It is 0 until onCreateView creates or restores it, and every
	 * native call below needs a valid one.
	 */
	long calcHandle= 0;

	/*---------------------------------------------------------------------------------------------*/
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView( inflater, container, savedInstanceState);
				
		View ret= inflater.inflate( R.layout.lgo_fragment_mercurio_calibrpage61_localvertcalc, container, false);
		
		String strTitle= getResources().getString( R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - " + 
						 getResources().getString( R.string.VertCalc_DlgTitle);
		getActivity().setTitle( strTitle);
		
		headers= getResources().getStringArray( R.array.vertcalc_tableHeaders);
		headerColor= getResources().getColor( R.color.custbtn_blue25);
				
		table= (TableFixHeaders) ret.findViewById( R.id.vertcalc_tablePnt);
		VertCalcPointAdapter pointAdapter= new VertCalcPointAdapter( getActivity() );
		table.setAdapter( pointAdapter);

		misButton= (Button)ret.findViewById( R.id.vertcalc_btnMis);
		resultLabel= (TextView)ret.findViewById( R.id.vertcalc_lblCalcResult);
		elevationEdit= (GEditQuote) ret.findViewById( R.id.vertcalc_edtElev);

		// A fresh start builds the state from the native libraries, while a recreated fragment
		// restores the same values, calcHandle included, from the bundle.
		if( savedInstanceState == null) {
			//bisogna inizializzare isConnected e oneGroupToElab
			isConnected= ((JDlgUserCalibrationMain)getActivity()).isConnectionReady( true);
			// Scans the GPS groups and stops at the first one that matches the activity's
			// conversion handle.
			long pLibGps= NativeLibGmw8flce.GetLibGps();
			int iSize= NativeLibGmw3dtgp.LibGps_GetGrpArSize( pLibGps);
			for( int i= 0; i < iSize; i++) {
				long pGrpGps= NativeLibGmw3dtgp.LibGps_GetGrpAt( pLibGps, i);
				if( NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord( pGrpGps, calibrationActivity.convCoordHandle)) {
					oneGroupToElab= true; break;
				}
			}
			long pMeridDati= NativeLibGmw8flce.GetMeridDati();
			// The instance is built from the activity's conversion handle and the meridian data.
			// Its starting altitude is read back after StartImpostaQuota.
			calcHandle= NativeLibGmw5ucsa.CalcConvAltez_NewInstance( calibrationActivity.convCoordHandle, pMeridDati);
			NativeLibGmw5ucsa.CalcConvAltez_StartImpostaQuota( calcHandle);
			altitude= NativeLibGmw5ucsa.CalcConvAltez_GetAltezzaSetted( calcHandle);
		}
		else {
			isConnected= savedInstanceState.getBoolean( "bIsConnectd");
			oneGroupToElab= savedInstanceState.getBoolean( "bOneGrpToElab");
			// The handle comes back as the same long, so no new instance is created here.
			calcHandle= savedInstanceState.getLong( "pCalcConvAltez");
			altitude= savedInstanceState.getDouble( "dQuota");
		}
		//adesso tutto inizializzato
		NativeLibGmw5ucsa.CalcConvAltez_ImpostaQuota( calcHandle, altitude);
		// The rows must exist before updateResults, because setRow looks each one up by index.
		reloadRows();
		updateResults();
		updateMisButton();
		
		// Listeners are attached only after the initial values are in place.
		misButton.setOnClickListener( misClickListener);
		elevationEdit.addTextChangedListener( elevationWatcher);
		
		return ret;
	}
	/*---------------------------------------------------------------------------------------------*/
	@Override
	public void onResume() {
		super.onResume();
		// Puts the stored altitude back into the edit field whenever the page becomes visible,
		// including after the state is restored.
		elevationEdit.setValue( altitude);
	}
	/*---------------------------------------------------------------------------------------------*/
	@Override
	public void onCalibrationFinish() {
        // The point set may have changed after a calibration, so the rows are rebuilt before they
        // are filled.
        reloadRows();
        updateResults();
	}
	/*---------------------------------------------------------------------------------------------*/
	public void reloadRows() {
		// Clears the table and adds one empty placeholder row per calculator point; updateResults
		// fills in the icons and texts.
		VertCalcPointAdapter adapter= (VertCalcPointAdapter)table.getAdapter(); 
		adapter.clearRows();
		int iNuPnt= NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt( calcHandle);
		for( int i= 0; i < iNuPnt; i++) adapter.addRow( 0, "", "", "", "");
	}
	/*---------------------------------------------------------------------------------------------*/
	public void updateResults() {
		VertCalcPointAdapter adapter= (VertCalcPointAdapter)table.getAdapter();
		
		// Single-use out-parameters that CalcConvAltez_GetDatiPntAt fills for each point: a state,
		// flags, a name and three distances.
		int[] iState= new int[1];
		boolean[] bNiente= new boolean[2];
		String[] sName= new String[1];
		double[] dDati= new double[3];
		
		// The same success flag decides whether distances are shown, which result text appears and
		// whether Next is enabled.
		boolean calcresult= NativeLibGmw5ucsa.CalcConvAltez_GetCalcoloOK( calcHandle);

		int iNuPnt= NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt( calcHandle);
		int iUnio= -1;
		for( int i= 0; i < iNuPnt; i++) {
			NativeLibGmw5ucsa.CalcConvAltez_GetDatiPntAt( calcHandle, i, iState, bNiente, sName, dDati);
			// The native state chooses the icon color: 0 gives white, 1 yellow and 2 green, and
			// bNiente[1] picks the checked variant. For example, state 2 with the flag set gives
			// iUnio 5, the checked green icon.
			switch( iState[0]) {
				case 0: {
					if( bNiente[1]) iUnio= 3; else iUnio= 2;					
				} break;
				case 1: {
					if( bNiente[1]) iUnio= 1; else iUnio= 0;					
				} break;
				case 2: {
					if( bNiente[1]) iUnio= 5; else iUnio= 4;					
				} break;
			}
			// The three values are formatted as quote distances at medium unit size. Without a
			// valid calculation only the name is shown and the value cells are blanked.
			if( calcresult) {
				String	srtdDati0= NativeLibGdk0lang.MeasUnitUtils_DistToString( dDati[0], NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
	            String	srtdDati1= NativeLibGdk0lang.MeasUnitUtils_DistToString( dDati[1], NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
	            String 	srtdDati2= NativeLibGdk0lang.MeasUnitUtils_DistToString( dDati[2], NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);

	            adapter.setRow( i, iUnio, sName[0], srtdDati0, srtdDati1, srtdDati2);
			}
			else {
				adapter.setRow( i, iUnio, sName[0], "", "", "");
			}
		}

		if( calcresult) {
			resultLabel.setText( R.string.Calibr_CalcResult_ok);
			((JDlgUserCalibrationMain)getActivity()).btnNext.setEnabled( true);
		}
		else {
			resultLabel.setText( R.string.Calibr_CalcResult_err);
			((JDlgUserCalibrationMain)getActivity()).btnNext.setEnabled( false);
		}
	}
	/*---------------------------------------------------------------------------------------------*/
	public void updateMisButton() {
		// The measure button needs both a ready connection and a matching group.
		misButton.setEnabled( isConnected && oneGroupToElab);
	}
	/*---------------------------------------------------------------------------------------------*/
	@Override
	public void onSaveInstanceState( Bundle outState) {
		super.onSaveInstanceState( outState);
		outState.putBoolean( "bIsConnectd", isConnected);
		outState.putBoolean( "bOneGrpToElab", oneGroupToElab);
		// Only the raw handle value is saved; the native object itself is not serialized.
		outState.putLong( "pCalcConvAltez", calcHandle);
		outState.putDouble( "dQuota", altitude);
	}
	/*---------------------------------------------------------------------------------------------*/
	@Override
	public void commitPage(){
		// The variables are read before the instance is deleted, because the handle cannot be used
		// afterward.
		NativeLibGmw5ucsa.CalcConvAltez_GetVars( calcHandle);
		NativeLibGmw5ucsa.CalcConvAltez_DeleteInstance( calcHandle);
	}
	/*---------------------------------------------------------------------------------------------*/
	@Override
	public boolean canGoBack() {
		// Going back from this page is always allowed.
		return true;
	}
	
	/**
	 * Feeds TableFixHeaders from a list of PointRow objects. Row and column -1 stand for the fixed
	 * header row and the fixed icon column.
	 */
	public class VertCalcPointAdapter extends BaseDataSource {
		
		// check icons
		private int[] checkIcons= new int[] {			
				R.drawable.lgo_orizpntuncheck_yellow,
				R.drawable.lgo_orizpntcheck_yellow,
				R.drawable.lgo_orizpntuncheck_white,
				R.drawable.lgo_orizpntcheck_white,
				R.drawable.lgo_orizpntuncheck_green,
				R.drawable.lgo_orizpntcheck_green,
		};

		// cell widths (in dip units)
		private final int[] columnWidths= new int[]{ 
				40, 150, 120, 120, 120, 120
		};
		
		// row data
		private ArrayList<PointRow> rows= new ArrayList<PointRow>();

		/**
		 * Screen density that converts the dip widths and heights into pixels.
		 */
		private final float density;

		public VertCalcPointAdapter( Context ctx) {
			density= ctx.getResources().getDisplayMetrics().density;
		}

		public void addRow( int state, String s0, String s1, String s2, String s3) {
			rows.add( new PointRow( state, s0, s1, s2, s3));
		}

		public void clearRows() {
			rows.clear();
		}

		/**
		 * A negative index is ignored. An index past the list end makes rows.get throw, so
		 * reloadRows must already have created the rows.
		 */
		public void setRow( int index, int state, String s0, String s1, String s2, String s3) {
			if( index >= 0) {
				PointRow row= rows.get( index);
				row.iconState= state; 
				row.texts[ 0]= s0; 
				row.texts[ 1]= s1;
				row.texts[ 2]= s2;
				row.texts[ 3]= s3;
				notifyDataChanged();
			}
		}
		
		@Override
		public int getRowCount() {
			return rows.size();
		}
		
		@Override
		public View getChildView( int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		    // Dispatches on getItemViewType: -1 gives an icon cell, 0 the corner, 1 a header
		    // label, and 2 to 5 the text cells of columns 0 to 3.
		    switch( getItemViewType( groupPosition, childPosition)) {
        	case -1: return buildCheckIconCell( groupPosition, childPosition, convertView, parent);
        	case 0: return buildFixHeaderCell( groupPosition, childPosition, convertView, parent);
        	case 1: return buildLabelCell( groupPosition, childPosition, convertView, parent);
        	case 2: return pointCellUncheckedWhite( groupPosition, childPosition, convertView, parent);
        	case 3: return pointCellCheckedWhite( groupPosition, childPosition, convertView, parent);
        	case 4: return pointCellUncheckedGreen( groupPosition, childPosition, convertView, parent);
        	case 5: return pointCellCheckedGreen( groupPosition, childPosition, convertView, parent);
        	default: throw new RuntimeException( "wtf?");
		    }
		}

		/**
		 * All four point-cell builders return the same plain text cell.
		 */
		private View pointCellUncheckedWhite( int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			return buildTextCell( groupPosition, childPosition, convertView, parent);
		}

		private View pointCellCheckedWhite( int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			return buildTextCell( groupPosition, childPosition, convertView, parent);
		}

		private View pointCellUncheckedGreen( int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			return buildTextCell( groupPosition, childPosition, convertView, parent);
		}

		private View pointCellCheckedGreen( int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			return buildTextCell( groupPosition, childPosition, convertView, parent);
		}

		private View buildFixHeaderCell( int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			// Corner cell over the icon column; its caption comes from a resource and not from
			// headers.
			if( convertView == null) {
				convertView= new TextView( parent.getContext());
				convertView.setBackgroundColor( headerColor);
				TextView tv= (TextView) convertView;
				tv.setTextIsSelectable( false);
				tv.setTextAppearance( parent.getContext(), android.R.style.TextAppearance_Large);
				tv.setTypeface( null, Typeface.BOLD);
				tv.setGravity( Gravity.CENTER);
				tv.setTextColor( getResources().getColor( android.R.color.white));
				tv.setText( getResources().getText( R.string.OrizPnt_ColFix));
                tv.setTag( groupPosition);
			}
			return convertView;
		}
		
		private View buildCheckIconCell( final int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			if( convertView == null) {
				PointRow tr= rows.get( groupPosition);
				convertView= new ImageView( parent.getContext());
                ImageView iv= (ImageView) convertView;
				iv.setBackgroundColor( Color.WHITE);
                // Icon and tag are set on every call, also for recycled views. The tag holds the
                // row index that the click handler reads.
                iv.setScaleType( ScaleType.CENTER);
                // Attached only when the view is first created; the row it acts on is read from
                // the tag each time, so a recycled view follows its current row.
                iv.setOnClickListener( new ThrottledClickListener() {
					@Override
					public void onThrottledClick( View v) {
                        ImageView igv= (ImageView) v;
                        int row= (Integer) igv.getTag();
                        PointRow tr= rows.get( row);
                        // Flips between the unchecked and checked icon of the same color: an even
                        // state goes up by one and an odd one goes down, for example 4 becomes 5.
                        switch( tr.iconState) {
                        case 0: ++tr.iconState; break;
                        case 2: ++tr.iconState; break;
                        case 4: ++tr.iconState; break;
                        case 1: --tr.iconState; break;
                        case 3: --tr.iconState; break;
                        case 5: --tr.iconState; break;
                        default: break;
                        }

                        // For an existing point the calculator returns an altitude in dAlt. That
                        // value is sent back as the new elevation, shown in the edit field and the
                        // table is recomputed.
                        if( row < NativeLibGmw5ucsa.CalcConvAltez_GetNuPnt( calcHandle)) {
                        	double[] dAlt= new double[1];
                        	NativeLibGmw5ucsa.CalcConvAltez_SettaSoloPntAt( calcHandle, row, dAlt);
                        	altitude= dAlt[0];
                        	NativeLibGmw5ucsa.CalcConvAltez_ImpostaQuota( calcHandle, altitude);
                        	elevationEdit.setValue( altitude);
                        	updateResults();
                        }
                        
					}

                });		
			}
			((ImageView) convertView).setTag( groupPosition);
			((ImageView) convertView).setImageResource( checkIcons[ rows.get( groupPosition).iconState]);
			return convertView;
		}

		private View buildLabelCell( int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			if( convertView == null) {
				convertView= new TextView( parent.getContext());
				convertView.setBackgroundColor( headerColor);
				TextView tv= (TextView) convertView;
				tv.setTextIsSelectable( false);
				tv.setTextAppearance( parent.getContext(), android.R.style.TextAppearance_Large);
				tv.setTypeface( null, Typeface.BOLD);
				tv.setTextColor( getResources().getColor( android.R.color.white));
				// Alignment is chosen only when the view is created: left for the name column and
				// right for the value columns.
				if( childPosition > 0) tv.setGravity( Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				else tv.setGravity( Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			// The caption text is set on every call, so a recycled header view shows its current
			// column.
			if( childPosition >= 0) ((TextView)convertView).setText( headers[ childPosition]);
			return convertView;
		}

		private View buildTextCell( int groupPosition, int childPosition,
				View convertView, ViewGroup parent) {
			if( convertView == null) {
				convertView= new TextView( parent.getContext());
				TextView tv= (TextView) convertView;
				tv.setBackgroundColor( Color.WHITE);
				tv.setTextAppearance( getActivity(), android.R.style.TextAppearance_Large);
				tv.setGravity( Gravity.CENTER_VERTICAL);
			}
			// value columns are right-aligned
			if( childPosition > 0) ((TextView)convertView).setGravity( Gravity.RIGHT);
			// Rows outside the list keep whatever text the view already had.
			if( groupPosition >= 0 && groupPosition < rows.size()) {
				PointRow tr= rows.get( groupPosition);
				TextView vt= (TextView) convertView;
				if( vt != null) vt.setText( tr.texts[ childPosition]);
			}			
			return convertView;
		}
		
		@Override
		public int getColumnWidth( int groupPosition) {
			// Column -1, the icon column, uses columnWidths[0]. For example, at density 2.0 column
			// 0 is 150 × 2 = 300 px.
			return Math.round( columnWidths[groupPosition+1]*density); // ignora grupor -1 (fixo)
		}

		@Override
		public int getRowHeight(int groupPosition) {
			// The header row is 35 dip and data rows are 45 dip, so 70 and 90 px at density 2.0.
			return Math.round( (groupPosition == -1 ? 35 : 45)*density);
		}

		@Override
		public int getItemViewType( int groupPosition, int childPosition) {
			// A column of -1 gives the corner (0) or an icon cell (-1). A header row gives 1, and
			// any other cell gives its column plus 2, so columns 0 to 3 map to types 2 to 5.
			if( childPosition == -1) {
				if( groupPosition == -1) return 0;
				else return -1;
			}
			else {
				if( groupPosition == -1) return 1;
				else return childPosition + 2;
			}
		}
		
		@Override
		public int getColumnCount(){
			// Four data columns: the name and three distances, matching PointRow.texts.
			return 4;
		}
		
		@Override
		public int getViewTypeCount(){
			// Counts the types 0 to 5; the icon cells use type -1.
			return 6;
		}

		// table row data
		private class PointRow {
			private final String[] texts;
			private int iconState; // índice no vetor checkIcons
			
			/**
			 * The four texts are stored in column order, with the name first.
			 */
			private PointRow( int state, String s0, String s1, String s2, String s3) {
				texts= new String[]{s0, s1, s2, s3};
				iconState= state;
			}
		}

	}

}
