/*
 * Lets the user edit the elaboration tolerances through a native tolerance-options object owned by
 * this activity. On first start the shared library's options are copied into that object and shown
 * in the fields. OK writes every field back into the object, pushes it to the shared library and
 * returns RESULT_OK, while cancel and back return RESULT_CANCELED without writing anything. The
 * "da opz" button refills the object through OpzElaToll_GetDaIni and redisplays it. Field text
 * survives recreation through the saved bundle, and the native object is deleted in onExit.
 */
package lannebex.mercurio.toporientation;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDist_XS;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditLenAngle;
import lannebex.mercurio.basesupport.component.edit.GEditQuote_XS;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JDlgResElabToll extends ActionBarActivity {

	/**
	 * Each of the twelve edit fields pairs with one getter and setter of the native object;
	 * loadFields, okListener, onSaveInstanceState and the restore branch of onCreate must all
	 * cover the same twelve fields with the same pairing and bundle keys.
	 */
	protected GEditDist_XS   ribDist;
	protected GEditDouble    ribDistPpm;
	protected GEditQuote_XS  ribQuot;
	protected GEditDouble    ribQuotPpm;
	protected GEditLenAngle  ribAng;
	protected GEditDist polDist;
	protected GEditLenAngle polAng;
	protected GEditQuote_XS  polQuot;
	protected GEditQuote_XS  polQuotN;
	protected GEditDist_XS   calcStaz;
	protected GEditDist_XS   calcPun;
	protected GEditQuote_XS  calcQuot;
	protected Button         btnDaOpz;
	protected Button         btnOk;
	protected Button         btnCanc;

	/**
	 * Only refreshes this activity's native copy and its fields; the shared library options change
	 * only when OK is pressed.
	 */
	ThrottledClickListener daOpzListener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				// With a zero handle the button does nothing, and the fields keep their current
				// text.
				if ( nativeHandle != 0 ) {
					NativeLibGmw3dtlc.OpzElaToll_GetDaIni( nativeHandle );
					loadFields();
				}
			}
		};

	/**
	 * The ppm fields are divided by 1E6 before they are stored, so 5 ppm is stored as 0.000005.
	 * loadFields multiplies by 1E6 again, and the two must stay in step.
	 */
	ThrottledClickListener okListener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				// Every value is read from the widgets rather than from the native object, so text
				// restored after recreation is what gets written here.
				if ( nativeHandle != 0 ) {
					NativeLibGmw3dtlc.OpzElaToll_SetTlfPtDpDs( nativeHandle, ribDist.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTlpPtDpDs( nativeHandle, ribDistPpm.getValue() / 1E6 );
					NativeLibGmw3dtlc.OpzElaToll_SetTlfPtDpQu( nativeHandle, ribQuot.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTlpPtDpQu( nativeHandle, ribQuotPpm.getValue() / 1E6 );
					NativeLibGmw3dtlc.OpzElaToll_SetTlfPtDpAn( nativeHandle, ribAng.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTolPoliDs( nativeHandle, polDist.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTolPoliAn( nativeHandle, polAng.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTlfPoliQu( nativeHandle, polQuot.getValue() );
					// polQuotN is passed through unscaled, unlike the two ppm fields, and
					// loadFields reads it back unscaled as well.
					NativeLibGmw3dtlc.OpzElaToll_SetTlpPoliQu( nativeHandle, polQuotN.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTolCalcCs( nativeHandle, calcStaz.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTolCalcCp( nativeHandle, calcPun.getValue() );
					NativeLibGmw3dtlc.OpzElaToll_SetTolCalcQu( nativeHandle, calcQuot.getValue() );
					//aggiorna le opzioni della libreria comune
					NativeLibGmw3dtlc.LibCmp_SetOpzElaToll(NativeLibGmw8flce.GetLibCmp(), nativeHandle);
				}
				// The calling dialog answers RESULT_OK by copying the shared library options into
				// its calculation and marking its results for recalculation, so
				// LibCmp_SetOpzElaToll must run before this.
				setResult(RESULT_OK);
				finish();
			}
		};

	/**
	 * Writes nothing, so the native copy is simply discarded when onExit deletes it.
	 */
	ThrottledClickListener cancelListener = new ThrottledClickListener() {
			@Override
			public void onThrottledClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		};

	/**
	 * Created once per activity instance when the instance is constructed; after recreation the
	 * new object is not refilled from the library, and the restored field text is the only state
	 * shown.
	 */
	protected long nativeHandle = NativeLibGmw3dtlc.OpzElaToll_New();

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//imposta il layout dell'activity
		setContentView(R.layout.lto_activity_mercurio_reselab_toll);
		//recupera i riferimenti ai campi
		ribDist   = (GEditDist_XS ) findViewById(R.id.ResElab_Toll_edtRibDist);
		// Both ppm fields are plain GEditDouble widgets, because they hold a scaled ratio rather
		// than a length.
		ribDistPpm= (GEditDouble  ) findViewById(R.id.ResElab_Toll_edtRibDistPpm);
		ribQuot   = (GEditQuote_XS ) findViewById(R.id.ResElab_Toll_edtRibQuot);
		ribQuotPpm= (GEditDouble  ) findViewById(R.id.ResElab_Toll_edtRibQuotPpm);
		ribAng    = (GEditLenAngle ) findViewById(R.id.ResElab_Toll_edtRibAng);
		polDist   = (GEditDist) findViewById(R.id.ResElab_Toll_edtPolDist);
		polAng    = (GEditLenAngle ) findViewById(R.id.ResElab_Toll_edtPolAng);
		polQuot   = (GEditQuote_XS ) findViewById(R.id.ResElab_Toll_edtPolQuot);
		polQuotN  = (GEditQuote_XS ) findViewById(R.id.ResElab_Toll_edtPolQuotN);
		calcStaz  = (GEditDist_XS ) findViewById(R.id.ResElab_Toll_edtCalcStaz);
		calcPun   = (GEditDist_XS ) findViewById(R.id.ResElab_Toll_edtCalcPun);
		calcQuot  = (GEditQuote_XS ) findViewById(R.id.ResElab_Toll_edtCalcQuot);
		btnDaOpz = (Button) findViewById( R.id.ResElab_Toll_btnDaOpz );
		btnOk   = (Button) findViewById( R.id.ResElab_Toll_btnOk );
		btnCanc = (Button) findViewById( R.id.ResElab_Toll_btnCanc );
		//collega i campi con le labels che descrivono l'unita di misura
		ribDist.setViewId(R.id.ResElab_Toll_lblRibDistUnit, false);
		ribQuot.setViewId(R.id.ResElab_Toll_lblRibQuotUnit, false);
		ribAng.setViewId(R.id.ResElab_Toll_lblRibAngUnit, false);
		polAng.setViewId(R.id.ResElab_Toll_lblPolAngtUnit, false);
		polQuot.setViewId(R.id.ResElab_Toll_lblPolQuotUnit, false);
		calcStaz.setViewId(R.id.ResElab_Toll_lblCalcStazUnit, false);
		calcPun.setViewId(R.id.ResElab_Toll_lblCalcPunUnit, false);
		calcQuot.setViewId(R.id.ResElab_Toll_lblCalcQuotUnit, false);
		// associa gli eventi
		btnDaOpz.setOnClickListener( daOpzListener );
		btnOk.setOnClickListener(okListener);
		btnCanc.setOnClickListener(cancelListener);
		//controlla se deve recuperare i dati salvati
		if (savedInstanceState == null) {
			//primo start
			NativeLibGmw3dtlc.OpzElaToll_Copy(
					NativeLibGmw3dtlc.LibCmp_GetOpzElaToll(NativeLibGmw8flce.GetLibCmp()), nativeHandle);
			// The copy from the shared library must come before loadFields, otherwise the fields
			// would show the freshly created object's contents.
			loadFields();
		} else {
			//recupera i dati
			ribDist.setTextValue(savedInstanceState.getString("sRibDist"));
			ribDistPpm.setTextValue(savedInstanceState.getString("sRibDistPpm"));
			ribQuot.setTextValue(savedInstanceState.getString("sRibQuot"));
			ribQuotPpm.setTextValue(savedInstanceState.getString("sRibQuotPpm"));
			ribAng.setTextValue(savedInstanceState.getString("sRibAng"));
			polDist.setTextValue(savedInstanceState.getString("sPolDist"));
			polAng.setTextValue(savedInstanceState.getString("sPolAng"));
			polQuot.setTextValue(savedInstanceState.getString("sPolQuot"));
			polQuotN.setTextValue(savedInstanceState.getString("sPolQuotN"));
			calcStaz.setTextValue(savedInstanceState.getString("sCalcStaz"));
			calcPun.setTextValue(savedInstanceState.getString("sCalcPun"));
			calcQuot.setTextValue(savedInstanceState.getString("sCalcQuot"));
		}		
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		// Saves the text as typed; the restore branch of onCreate reads these same keys back.
		outState.putString("sRibDist",   ribDist.getTextValue());
		outState.putString("sRibDistPpm",ribDistPpm.getTextValue());
		outState.putString("sRibQuot",   ribQuot.getTextValue());
		outState.putString("sRibQuotPpm",ribQuotPpm.getTextValue());
		outState.putString("sRibAng",    ribAng.getTextValue());
		outState.putString("sPolDist",   polDist.getTextValue());
		outState.putString("sPolAng",    polAng.getTextValue());
		outState.putString("sPolQuot",   polQuot.getTextValue());
		outState.putString("sPolQuotN",  polQuotN.getTextValue());
		outState.putString("sCalcStaz",  calcStaz.getTextValue());
		outState.putString("sCalcPun",   calcPun.getTextValue());
		outState.putString("sCalcQuot",  calcQuot.getTextValue());
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each getter's result goes straight into its field, except that the two ppm values are
	 * multiplied by 1E6, so a stored 0.00002 is shown as 20. With a zero handle the fields are
	 * left untouched.
	 */
	protected void loadFields() {
		//imposta nei campi i valori della classe di gestione delle tolleranze
		if ( nativeHandle != 0 ) {
			ribDist.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTlfPtDpDs( nativeHandle ));
			ribDistPpm.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTlpPtDpDs( nativeHandle ) * 1E6);
			ribQuot.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTlfPtDpQu( nativeHandle ));
			ribQuotPpm.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTlpPtDpQu( nativeHandle ) * 1E6);
			ribAng.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTlfPtDpAn( nativeHandle ));
			polDist.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTolPoliDs( nativeHandle ));
			polAng.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTolPoliAn( nativeHandle ));
			polQuot.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTlfPoliQu( nativeHandle ));
			polQuotN.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTlpPoliQu( nativeHandle ));
			calcStaz.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTolCalcCs( nativeHandle ));
			calcPun.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTolCalcCp( nativeHandle ));
			calcQuot.setValue(NativeLibGmw3dtlc.OpzElaToll_GetTolCalcQu( nativeHandle ));
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onExit() {
		//rilascia l'oggetto
		NativeLibGmw3dtlc.OpzElaToll_Delete( nativeHandle );
		//invoca la funzione di sistema
		super.onExit();
	}

	/**
	 * The back key behaves exactly like cancel, and returning true consumes the event so the
	 * superclass never sees it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
	    	finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
