/*
 * Edits the origin point on a page of the selection wizard. The user either types a name that
 * matches an existing point or enters a name and coordinates for a new point. Confirming the name
 * runs a lookup whose handle is kept in m_pEgnFound, fills the coordinate fields from the match
 * and locks them. canAdvance checks the input, and getOriPnt passes either the matched point or a
 * newly built one to the owning JDlgSelPunOriMain through oriSel and selIsSta. Unless the type is
 * alignment, a matched point carries code 4 while selected, and killActive or a new lookup clears
 * it.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JInterfaceActivityMethod;
import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Must be hosted by a JDlgSelPunOriMain, because onCreateView casts getActivity() to that class
 * and any other host throws ClassCastException.
 */
public class JFragSelPunOri_PgEdt  extends JMercurioFragment
{
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView; the matched-point
	 * entry is only tested for zero or nonzero when restored.
	 */
	static final String SAVED_BUNDLE_EGNFOUND = "pEgnFound";
	static final String SAVED_BUNDLE_NOME = "sNome";
	static final String SAVED_BUNDLE_NORD = "dNord";
	static final String SAVED_BUNDLE_EST = "dEst";
	static final String SAVED_BUNDLE_QUOTA = "dQuota";

	JDlgSelPunOriMain m_Activity;
	EditText m_EdtNome;
	EditText m_EdtNord;
	EditText m_EdtEst;
	EditText m_EdtQuota;
	Button m_BtnFromFile;
	Button m_BtnNext;

	/**
	 * Android recreates fragments through this constructor, so it must stay public with no
	 * parameters; state comes back through the bundle instead.
	 */
	public JFragSelPunOri_PgEdt() {} //costruttore pubblico senza parametri

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView( inflater, container, savedInstanceState );

		View l_RetView = inflater.inflate( R.layout.lcb_fragment_mercurio_selpunori_pageedt, container, false );
		m_Activity = (JDlgSelPunOriMain)this.getActivity();

		m_EdtNome = (EditText) l_RetView.findViewById(R.id.selpunori_pageedt_edtNome);
		m_EdtNord = (EditText) l_RetView.findViewById(R.id.selpunori_pageedt_edtNord);
		m_EdtEst = (EditText) l_RetView.findViewById(R.id.selpunori_pageedt_edtEst);
		m_EdtQuota = (EditText) l_RetView.findViewById(R.id.selpunori_pageedt_edtQuota);
		m_BtnFromFile = (Button) l_RetView.findViewById(R.id.selpun_pageedt_btnFromFile);
		m_BtnNext = (Button) l_RetView.findViewById(R.id.selpunori_pageedt_btnNext);

		m_EdtNome.setOnEditorActionListener( OnSelPunEdtNomeEditorListener );
		m_BtnFromFile.setOnClickListener( OnSelPunEdtFromFileClickListener );
		m_BtnNext.setOnClickListener( OnSelPunEdtBtnNextClickListener );

		// A fresh page starts with all four fields empty; on recreation the saved texts are
		// restored.
		if ( savedInstanceState == null ) {
			m_EdtNome.setText("");
			m_EdtNord.setText("");
			m_EdtEst.setText("");
			m_EdtQuota.setText("");
		}
		else {
			// The saved handle is never reused as a pointer: a nonzero value only triggers a new
			// lookup of the saved name.
			m_pEgnFound = savedInstanceState.getLong(SAVED_BUNDLE_EGNFOUND)!=0 ? JInterfaceActivityMethod.getEgnFromName( savedInstanceState.getString( SAVED_BUNDLE_NOME ), m_Activity.staSel, 0 ) : 0;
			m_EdtNome.setText( savedInstanceState.getString( SAVED_BUNDLE_NOME ) );
			m_EdtNord.setText(savedInstanceState.getString(SAVED_BUNDLE_NORD));
			m_EdtEst.setText(savedInstanceState.getString(SAVED_BUNDLE_EST) );
			m_EdtQuota.setText(savedInstanceState.getString(SAVED_BUNDLE_QUOTA));
		}

		return l_RetView;
	}

	@Override
	public void setActive() {}

	@Override
	public boolean killActive() {
		// Drops the code 4 flag set by the name listener, so a point that was matched but then
		// left does not stay marked; leaving is always allowed.
		if ( m_pEgnFound!=0 ) {
			m_Activity.selIsSta = false;

			//in allineamento non ho bisogno di avere il punto di orientamento/allineamento vincolato

			if ( m_Activity.oriType!=JDlgSelPunOriMain.OriType.eOriForAllign)
				NativeLibGmw2dtgn.Egn_SetCode( m_pEgnFound, 4, false ); //tolgo il vincolo di punto di inquadramento/orientamento
		}

		return true;
	}

	@Override
	public boolean canAdvance() {
		boolean l_bCoordNordValid = !m_EdtNord.getText().toString().isEmpty();
		boolean l_bCoordEstValid = !m_EdtEst.getText().toString().isEmpty();
		boolean l_bCoordQuotValid = !m_EdtQuota.getText().toString().isEmpty();
		// Traced: Nord 100, Est empty, Quota 5 sets only-one true and is rejected; Nord and Est
		// empty with Quota 5 passes; all three empty fails the at-least-one test.
		boolean l_bAtLeastOneCoord = !((!l_bCoordNordValid && !l_bCoordEstValid) && !l_bCoordQuotValid);
		boolean l_bOnlyOneOfNordEst = (l_bCoordNordValid && !l_bCoordEstValid) || (!l_bCoordNordValid && l_bCoordEstValid);

		//1- devono essere entrambi inseriti o entrambi non inseriti
		//2- se i due iniziali non sono inseriti, può essere inserita la coordinata di quota
		//3- deve essere inserito il nome
		if ( m_EdtNome.getText().toString().isEmpty() ||
			 l_bOnlyOneOfNordEst ||
			 !l_bAtLeastOneCoord ) {
			// Shows an error toast and blocks advancing whenever any rule fails.
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsg_MsgMissDataPnt, Toast.LENGTH_LONG).show();
			return false;
		}
		else
			return true;
	}

	/**
	 * Always returns true; with no match it creates, fills and saves a new point in the native
	 * library, otherwise it reuses the match.
	 */
	public boolean getOriPnt() {
		if ( m_pEgnFound== 0) {

			long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
			// The sentinel is created before the point is added and deleted only after it is
			// saved, so it spans all of those calls.
			long l_puSES = NativeLibGdk0lang.SourceEventSentinel_CreateInstance( NativeLibGmw3dtlc.LibCmp_GetOriSourceEvent( l_pLibCmp ) );

			long l_pOri = NativeLibGmw3dtlc.LibCmp_AddOri( l_pLibCmp,true );

			String l_sNome, l_sCodice = "";
			double l_dCoordX, l_dCoordY, l_dCoordZ;
			l_sNome = m_EdtNome.getText().toString();
			// Est feeds X and Nord feeds Y, the reverse of the field order on screen.
			l_dCoordX = NativeLibMercurio.parseDoubleOrDefault( m_EdtEst.getText().toString() );
			l_dCoordY = NativeLibMercurio.parseDoubleOrDefault( m_EdtNord.getText().toString() );
			l_dCoordZ = NativeLibMercurio.parseDoubleOrDefault( m_EdtQuota.getText().toString() );

			NativeLibGmw2dtgn.Egn_SetNomCoord( l_pOri, l_sNome, l_sCodice, l_dCoordX, l_dCoordY, l_dCoordZ );
			NativeLibGmw2dtgn.Egn_CalcolaValiditaXYZ( l_pOri );

			m_Activity.oriSel = l_pOri;
			m_Activity.selIsSta = false;

			NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri( l_pLibCmp, l_pOri );

			NativeLibGdk0lang.SourceEventSentinel_DeleteInstance( l_puSES );
		}
		else {
			// For a matched point selIsSta is worked out from the station selection instead of
			// being forced to false.
			m_Activity.oriSel = m_pEgnFound;
			m_Activity.selIsSta = JInterfaceActivityMethod.getEgnIsSta( m_pEgnFound,m_Activity.staSel );
		}

		return true;
	}

	/**
	 * Native handle of the point matched by name; 0 means no match.
	 */
	long m_pEgnFound = 0l;

	TextView.OnEditorActionListener OnSelPunEdtNomeEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
			// Only the next or done action triggers a lookup, so typing alone changes nothing.
			if ( actionId==EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_DONE ) {

				// The previous match loses code 4 first, so a new lookup leaves at most one point
				// flagged.
				if ( m_pEgnFound!=0 && m_Activity.oriType != JDlgSelPunOriMain.OriType.eOriForAllign )
					NativeLibGmw2dtgn.Egn_SetCode( m_pEgnFound, 4, false );

				String l_sNome = v.getText().toString();
				m_pEgnFound = JInterfaceActivityMethod.getEgnFromName( l_sNome, m_Activity.staSel,0 );

				if ( m_pEgnFound!=0 ) {
					double l_dCoordX = NativeLibGmw2dtgn.Egn_GetCoordX( m_pEgnFound );
					double l_dCoordY = NativeLibGmw2dtgn.Egn_GetCoordY( m_pEgnFound );
					double l_dCoordZ = NativeLibGmw2dtgn.Egn_GetCoordZ( m_pEgnFound );

					m_EdtNord.setText( NativeLibMercurio.formatDouble( l_dCoordY, 0, 3 ) );
					m_EdtEst.setText( NativeLibMercurio.formatDouble( l_dCoordX, 0, 3 ) );
					m_EdtQuota.setText( NativeLibMercurio.formatDouble( l_dCoordZ, 0, 3 ) );

					if ( m_Activity.oriType != JDlgSelPunOriMain.OriType.eOriForAllign )
						NativeLibGmw2dtgn.Egn_SetCode(m_pEgnFound, 4, true); //ora posso metterlo di tipo orientamento fino a prova contraria
				}

				// Coordinates lock after a match and unlock again when a later name finds nothing.
				m_EdtNord.setEnabled( m_pEgnFound == 0 );
				m_EdtEst.setEnabled( m_pEgnFound == 0 );
				m_EdtQuota.setEnabled( m_pEgnFound == 0 );
			}

			// Returning false leaves the action unconsumed, so the keyboard's own next or done
			// handling still runs.
			return false;
		}
	};

	/**
	 * Goes straight to finishWithSelection; this listener does not call canAdvance itself.
	 */
	OnSingleClickListener OnSelPunEdtBtnNextClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v)
		{
			m_Activity.finishWithSelection();
		}
	};

	OnSingleClickListener OnSelPunEdtFromFileClickListener = new OnSingleClickListener() {
		@Override
		public void onSingleClick(View v)
		{
			// Hands control to the activity's point wizard; this page changes only if updateData
			// is called later.
			m_Activity.openEgnWizard();
		}
	};

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		// Whether a point was matched is saved too; after recreation it is looked up again by name,
		// so killActive and the name listener still clear code 4 on the same point.
		savedInstanceState.putLong( SAVED_BUNDLE_EGNFOUND, m_pEgnFound );
		// Texts are saved exactly as typed, so partial input survives recreation.
		savedInstanceState.putString( SAVED_BUNDLE_NOME, m_EdtNome.getText().toString() );
		savedInstanceState.putString( SAVED_BUNDLE_NORD, m_EdtNord.getText().toString() );
		savedInstanceState.putString( SAVED_BUNDLE_EST, m_EdtEst.getText().toString() );
		savedInstanceState.putString( SAVED_BUNDLE_QUOTA, m_EdtQuota.getText().toString() );

		super.onSaveInstanceState( savedInstanceState );
	}

	/**
	 * A zero handle is ignored. Only the four texts change; m_pEgnFound and the enabled state stay
	 * as they are, so getOriPnt builds a new point from these values unless a name lookup matched.
	 */
	public void updateData( long a_pEgn ) {
		if ( a_pEgn != 0 ) {
			m_EdtNome.setText( NativeLibGmw2dtgn.Egn_GetNome( a_pEgn ) );
			m_EdtNord.setText( NativeLibMercurio.formatDouble( NativeLibGmw2dtgn.Egn_GetCoordY( a_pEgn ), 0, 3 ) );
			m_EdtEst.setText( NativeLibMercurio.formatDouble( NativeLibGmw2dtgn.Egn_GetCoordX( a_pEgn ), 0, 3 ) );
			m_EdtQuota.setText( NativeLibMercurio.formatDouble( NativeLibGmw2dtgn.Egn_GetCoordZ( a_pEgn ), 0, 3 ) );
		}
	}
}
