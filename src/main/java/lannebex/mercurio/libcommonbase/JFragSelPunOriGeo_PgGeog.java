/*
 * A form page for choosing a geographic origin point: the user either types the coordinates of a
 * new point or types the name of an existing geographic entity to reuse it. Pressing next or done
 * in the name field looks the name up in the host activity's selected group. On a match, the
 * native handle goes into m_pEgnFound, the fields are filled from that entity's coordinates and
 * the coordinate controls are disabled. The host calls canAdvance to validate the form, then
 * getOriGeoPnt to write the result into the host's oriGeoSel. Every getActivity() cast assumes the
 * host is JDlgSelPunOriGeoMain, and the form state is kept across recreation through the bundle
 * keys below.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.RangeInputFilter;
import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragSelPunOriGeo_PgGeog extends JMercurioFragment {
	/**
	 * Each key is written in onSaveInstanceState and read back under the same name in
	 * onCreateView, so renaming one side alone loses that field on restore.
	 */
	final static String SAVED_BUNDLE_EGNFOUND = "pEgnFound";
	final static String SAVED_BUNDLE_NOME = "sNome";
	final static String SAVED_BUNDLE_LATGRA = "dLatGra";
	final static String SAVED_BUNDLE_LATPRI = "dLatPri";
	final static String SAVED_BUNDLE_LATSEC = "dLatSec";
	final static String SAVED_BUNDLE_NSSEL = "nNS";
	final static String SAVED_BUNDLE_LONGRA = "dLonGra";
	final static String SAVED_BUNDLE_LONPRI = "dLonPri";
	final static String SAVED_BUNDLE_LONSEC = "dLonSec";
	final static String SAVED_BUNDLE_EOSEL = "nEO";
	final static String SAVED_BUNDLE_QUOTA = "dQuota";
	
	protected EditText m_EdtNome;
	protected EditText m_EdtLatGra;
	protected EditText m_EdtLatPri;
	protected EditText m_EdtLatSec;
	protected Spinner m_CmbNorSud;
	protected EditText m_EdtLonGra;
	protected EditText m_EdtLonPri;
	protected EditText m_EdtLonSec;
	protected Spinner m_CmbEstOvest;
	protected EditText m_EdtQuota;
	/**
	 * Clicking this delegates to the host's confirmPoint through the single-click listener
	 * declared below.
	 */
	Button			m_BtnNext;

	@Override
	public View	onCreateView( LayoutInflater inflater, ViewGroup container,
      			              Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		
		View l_RetView =  
			inflater.inflate(R.layout.lcb_fragment_mercurio_selpunorigeo_pagegeog, container, false);

		m_EdtNome = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtNome);
		m_EdtLatGra = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtLatGra);
		// The degree and minute fields get separate RangeInputFilter bounds (0 to 90 for latitude
		// degrees, 0 to 180 for longitude degrees, 0 to 60 for minutes and seconds); no negative
		// bound is set because the sign comes from the two spinners.
		m_EdtLatGra.setFilters(new InputFilter[]{ new RangeInputFilter( 0, 90 ) });
		m_EdtLatPri = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtLatPri);
		m_EdtLatPri.setFilters(new InputFilter[]{ new RangeInputFilter( 0, 60 ) });
		m_EdtLatSec = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtLatSec);
		m_EdtLatSec.setFilters(new InputFilter[]{ new RangeInputFilter( 0, 60 ) });
		m_CmbNorSud = (Spinner) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_spnNordSud);
		m_EdtLonGra = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtLonGra);
		m_EdtLonGra.setFilters(new InputFilter[]{ new RangeInputFilter( 0, 180 ) });
		m_EdtLonPri = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtLonPri);
		m_EdtLonPri.setFilters(new InputFilter[]{ new RangeInputFilter( 0, 60 ) });
		m_EdtLonSec = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtLonSec);
		m_EdtLonSec.setFilters(new InputFilter[]{ new RangeInputFilter( 0, 60 ) });
		m_CmbEstOvest = (Spinner) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_spnEstOvest);
		m_EdtQuota = (EditText) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_edtQuota);
		m_BtnNext = (Button) l_RetView.findViewById(R.id.selpunorigeo_pagegeog_btnNext);

		m_EdtNome.setOnEditorActionListener(OnSelPunEdtNomeEditorListener);
		m_BtnNext.setOnClickListener(OnSelPunEdtBtnNextClickListener);
		
		// On a fresh start every field is blanked and both spinners go to position 0, which
		// getOriGeoPnt treats as the unsigned direction; m_pEgnFound keeps its initial 0 here.
		if( null == savedInstanceState ) {
			m_EdtNome.setText( "" );
			m_EdtLatGra.setText( "" );
			m_EdtLatPri.setText( "" );
			m_EdtLatSec.setText( "" );
			m_EdtLonGra.setText( "" );
			m_EdtLonPri.setText( "" );
			m_EdtLonSec.setText( "" );
			m_EdtQuota.setText( "" );
			m_CmbNorSud.setSelection( 0 );
			m_CmbEstOvest.setSelection( 0 );
		}
		else {
			// The restored handle must be set before setCoordsEnabled runs, so that a page
			// restored after a successful name lookup keeps its coordinate controls locked.
			m_pEgnFound = savedInstanceState.getLong( SAVED_BUNDLE_EGNFOUND );
			m_EdtNome.setText( savedInstanceState.getString( SAVED_BUNDLE_NOME ) );
			m_EdtLatGra.setText( savedInstanceState.getString( SAVED_BUNDLE_LATGRA ) );
			m_EdtLatPri.setText( savedInstanceState.getString( SAVED_BUNDLE_LATPRI ) );
			m_EdtLatSec.setText( savedInstanceState.getString( SAVED_BUNDLE_LATSEC ) );
			m_CmbNorSud.setSelection( savedInstanceState.getInt( SAVED_BUNDLE_NSSEL ) );
			m_EdtLonGra.setText( savedInstanceState.getString( SAVED_BUNDLE_LONGRA ) );
			m_EdtLonPri.setText( savedInstanceState.getString( SAVED_BUNDLE_LONPRI ) );
			m_EdtLonSec.setText( savedInstanceState.getString( SAVED_BUNDLE_LONSEC ) );
			m_CmbEstOvest.setSelection( savedInstanceState.getInt( SAVED_BUNDLE_EOSEL ) );
			m_EdtQuota.setText( savedInstanceState.getString( SAVED_BUNDLE_QUOTA ) );

			setCoordsEnabled();
		}
		
		return l_RetView;
	}
	
	/**
	 * Returns false and shows the missing-data toast when the name is empty or any of the seven
	 * parsed numbers passes NativeLibMercurio.isAboveLimit; otherwise returns true. The
	 * coordinates are checked even when a lookup filled them in.
	 */
	@Override
	public boolean canAdvance() {
		boolean	l_bRet = true;
		
		double		l_dLatGra = NativeLibMercurio.parseDoubleOrDefault( m_EdtLatGra.getText().toString() );
		double		l_dLatPri = NativeLibMercurio.parseDoubleOrDefault( m_EdtLatPri.getText().toString() );
		double		l_dLatSec = NativeLibMercurio.parseDoubleOrDefault( m_EdtLatSec.getText().toString() );
       
		double		l_dLonGra = NativeLibMercurio.parseDoubleOrDefault( m_EdtLonGra.getText().toString() );
		double		l_dLonPri = NativeLibMercurio.parseDoubleOrDefault( m_EdtLonPri.getText().toString() );
		double		l_dLonSec = NativeLibMercurio.parseDoubleOrDefault( m_EdtLonSec.getText().toString() );
		
		double		l_dQuota = NativeLibMercurio.parseDoubleOrDefault( m_EdtQuota.getText().toString() );

		if ( m_EdtNome.getText().toString().isEmpty() || NativeLibMercurio.isAboveLimit( l_dQuota )
				|| NativeLibMercurio.isAboveLimit( l_dLatGra ) || NativeLibMercurio.isAboveLimit( l_dLatPri ) 
				|| NativeLibMercurio.isAboveLimit( l_dLatSec ) || NativeLibMercurio.isAboveLimit( l_dLonGra ) 
				|| NativeLibMercurio.isAboveLimit( l_dLonPri ) || NativeLibMercurio.isAboveLimit( l_dLonSec ) ) {
			GToast.makeTextErr(	getActivity().getBaseContext(), 
								R.string.ToastMsg_MsgMissDataPnt,
								Toast.LENGTH_LONG).show();
			l_bRet = false;
		}
        
		return l_bRet;
	}
		
	/**
	 * Always returns true. With no matched entity, it adds a new origin to the library component,
	 * sets its name and its signed coordinates, saves it as the temporary origin point, and only
	 * then publishes the handle. With a match, it publishes the found handle as is and ignores the
	 * field contents.
	 */
	public boolean getOriGeoPnt() {
		boolean	l_bRet = true;
		
		if ( 0 == m_pEgnFound ) {
			long		l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
       
			long			l_pOriGeo;
			l_pOriGeo = NativeLibGmw3dtlc.LibCmp_AddOriGeo( l_pLibCmp );
			
			String			l_sNome = m_EdtNome.getText().toString();
       
			// Degrees and minutes are parsed as int while seconds are parsed as double, which
			// matches the int, int, double signature of AngRadiFromSesg.
			int			l_iLatGra = NativeLibMercurio.parseIntOrDefault( m_EdtLatGra.getText().toString() );
			int			l_iLatPri = NativeLibMercurio.parseIntOrDefault( m_EdtLatPri.getText().toString() );
			double		l_dLatSec = NativeLibMercurio.parseDoubleOrDefault( m_EdtLatSec.getText().toString() );
	       
			int			l_iLonGra = NativeLibMercurio.parseIntOrDefault( m_EdtLonGra.getText().toString() );
			int			l_iLonPri = NativeLibMercurio.parseIntOrDefault( m_EdtLonPri.getText().toString() );
			double		l_dLonSec = NativeLibMercurio.parseDoubleOrDefault( m_EdtLonSec.getText().toString() );
			
			double		l_dQuota = NativeLibMercurio.parseDoubleOrDefault( m_EdtQuota.getText().toString() );

			
			// set all data in the point
			NativeLibGmw2dtgn.Egn_SetNome( l_pOriGeo, l_sNome );
       
			double		l_dLat = NativeLibGmw2cogr.AngRadiFromSesg( l_iLatGra, l_iLatPri, l_dLatSec );
			double		l_dLon = NativeLibGmw2cogr.AngRadiFromSesg( l_iLonGra, l_iLonPri, l_dLonSec );
			
			// Spinner position 1 negates the converted angle. For example, 45° 30' 0" with
			// position 1 on the north/south spinner stores the negative of the angle that
			// AngRadiFromSesg(45, 30, 0.0) returns.
			if ( 1 == m_CmbNorSud.getSelectedItemPosition() )
				l_dLat = -l_dLat;
			if ( 1 == m_CmbEstOvest.getSelectedItemPosition() )
				l_dLon = -l_dLon;
			
			NativeLibGmw3dtlc.OriGeo_SetCoordGeoGraf( l_pOriGeo, l_dLat, l_dLon, l_dQuota );
       
			// This save runs after the name and coordinates are set, so the stored point already
			// holds the form data.
			NativeLibGmw3dtlc.LibCmp_SaveTmpPunOriGeo( l_pLibCmp, l_pOriGeo );
       
			// assign the origine
			((JDlgSelPunOriGeoMain)getActivity()).oriGeoSel = l_pOriGeo;
		}
		else
			((JDlgSelPunOriGeoMain)getActivity()).oriGeoSel = m_pEgnFound;
		
		return l_bRet;
	}
		
	/**
	 * Acts only on the next or done IME actions. It always returns false, which tells Android the
	 * event is not consumed, so the default focus or keyboard handling still happens.
	 */
	TextView.OnEditorActionListener OnSelPunEdtNomeEditorListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ( EditorInfo.IME_ACTION_NEXT == actionId || EditorInfo.IME_ACTION_DONE == actionId ) {
                String l_sNome = v.getText().toString();
        		// A zero result means no entity with that name exists in the host's grpSel; that
        		// zero also clears any handle left over from an earlier match.
        		m_pEgnFound = JInterfaceActivityMethod.getGeoEgnFromName(	
        				l_sNome, JInterfaceActivityMethod.enumCoordType.eGeograf, ((JDlgSelPunOriGeoMain)getActivity()).grpSel );
        		if ( 0 != m_pEgnFound ) {
           			// OriGeo_GetCoordGeoGraf fills index 0 with latitude, 1 with longitude and 2
           			// with the quota value; the indices below depend on this order.
           			double[]		l_dArCoordGeog = new double[3];
        			
        			NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf( m_pEgnFound, l_dArCoordGeog );

        			double[]		l_dArLatSesg = new double[3];
        			// The reverse conversion splits each angle into a three-value array of
        			// degrees, minutes and seconds, which is read as [0], [1] and [2].
        			NativeLibGmw2cogr.AngSesgFromRadi( l_dArCoordGeog[0], l_dArLatSesg );
        			double[]		l_dArLonSesg = new double[3];
        			NativeLibGmw2cogr.AngSesgFromRadi( l_dArCoordGeog[1], l_dArLonSesg );
        			
        			// Math.abs is used because the sign is shown by the spinners instead of in the
        			// text. Seconds and quota are passed a different last formatDouble argument (4
        			// and 3) from degrees and minutes (0).
        			m_EdtLatGra.setText( NativeLibMercurio.formatDouble( Math.abs( l_dArLatSesg[0] ), 0, 0 ) );
        			m_EdtLatPri.setText( NativeLibMercurio.formatDouble( Math.abs( l_dArLatSesg[1] ), 0, 0 ) );
        			m_EdtLatSec.setText( NativeLibMercurio.formatDouble( Math.abs( l_dArLatSesg[2] ), 0, 4 ) );
        			m_EdtLonGra.setText( NativeLibMercurio.formatDouble( Math.abs( l_dArLonSesg[0] ), 0, 0 ) );
        			m_EdtLonPri.setText( NativeLibMercurio.formatDouble( Math.abs( l_dArLonSesg[1] ), 0, 0 ) );
        			m_EdtLonSec.setText( NativeLibMercurio.formatDouble( Math.abs( l_dArLonSesg[2] ), 0, 4 ) );

        			// Only a strictly positive value selects position 0. A latitude of -0.5
        			// selects position 1, and exactly 0 also selects position 1, which only
        			// negates zero in getOriGeoPnt.
        			m_CmbNorSud.setSelection( 0 < l_dArCoordGeog[0] ? 0 : 1 );
        			m_CmbEstOvest.setSelection( 0 < l_dArCoordGeog[1] ? 0 : 1 );
        			
        			m_EdtQuota.setText( NativeLibMercurio.formatDouble( l_dArCoordGeog[2], 0, 3 ) );
        		}
        		// This runs on a failed lookup too, so searching an unknown name re-enables
        		// controls that an earlier match had locked.
        		setCoordsEnabled();
            }
            return false;
        }
    };

	/**
	 * Enables the seven coordinate fields and both spinners only when no entity is matched. The
	 * name field is never touched, so the user can always search again or type a new name.
	 */
	private void setCoordsEnabled()
	{
		m_EdtLatGra.setEnabled( 0 == m_pEgnFound );
		m_EdtLatPri.setEnabled( 0 == m_pEgnFound );
		m_EdtLatSec.setEnabled( 0 == m_pEgnFound );
		m_EdtLonGra.setEnabled( 0 == m_pEgnFound );
		m_EdtLonPri.setEnabled( 0 == m_pEgnFound );
		m_EdtLonSec.setEnabled( 0 == m_pEgnFound );
		m_EdtQuota.setEnabled( 0 == m_pEgnFound );

		m_CmbNorSud.setEnabled( 0 == m_pEgnFound );
		m_CmbEstOvest.setEnabled( 0 == m_pEgnFound );
	}

    OnSingleClickListener OnSelPunEdtBtnNextClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
            ((JDlgSelPunOriGeoMain)getActivity()).confirmPoint();
		}
	};
	
	/**
	 * A zero value means no existing entity was matched and getOriGeoPnt must create a new origin;
	 * any other value is the handle returned by getGeoEgnFromName.
	 */
	long		m_pEgnFound = 0l;
	
    /**
     * The raw field text and spinner positions are saved instead of parsed numbers, so a partly
     * typed or invalid entry comes back exactly as it was left. The found handle is saved with
     * them so that the lock state and getOriGeoPnt's choice survive too.
     */
    public void onSaveInstanceState( Bundle savedInstanceState ) {
    	savedInstanceState.putLong( SAVED_BUNDLE_EGNFOUND, m_pEgnFound );
    	savedInstanceState.putString( SAVED_BUNDLE_NOME, m_EdtNome.getText().toString() );
    	savedInstanceState.putString( SAVED_BUNDLE_LATGRA, m_EdtLatGra.getText().toString() );
    	savedInstanceState.putString( SAVED_BUNDLE_LATPRI, m_EdtLatPri.getText().toString() );
    	savedInstanceState.putString( SAVED_BUNDLE_LATSEC, m_EdtLatSec.getText().toString() );
    	savedInstanceState.putInt( SAVED_BUNDLE_NSSEL, m_CmbNorSud.getSelectedItemPosition() );
    	savedInstanceState.putString( SAVED_BUNDLE_LONGRA, m_EdtLonGra.getText().toString() );
    	savedInstanceState.putString( SAVED_BUNDLE_LONPRI, m_EdtLonPri.getText().toString() );
    	savedInstanceState.putString( SAVED_BUNDLE_LONSEC, m_EdtLonSec.getText().toString() );
    	savedInstanceState.putInt( SAVED_BUNDLE_EOSEL, m_CmbEstOvest.getSelectedItemPosition() );
    	savedInstanceState.putString( SAVED_BUNDLE_QUOTA, m_EdtQuota.getText().toString() );

    	// call superclass 
        super.onSaveInstanceState(savedInstanceState);        
    }
}
