/*
 * An Android activity for editing one station's data: name, identifier, instrument height, plane
 * coordinates, elevation and azimuth. The station is a native handle held in targetSta, which
 * every listener and the save/restore code share. onCreate reads that handle and fills the fields,
 * either from native getters or from text kept by onSaveInstanceState. Side buttons open helper
 * screens; the instrument-height screen returns its value through request code 100. Confirm
 * validates the fields, writes them into the station and its owning job, runs the single-station
 * calculation, and on success updates the instrument state and finishes with RESULT_OK, while back
 * and home finish with RESULT_CANCELED.
 */
package lannebex.mercurio.toporientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GTextViewMedium;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditRotAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgAzzCerchio;
import lannebex.mercurio.topbase.JDlgModifyDataSta;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgOrientInsDati extends ActionBarActivity 
{
    GTextViewMedium txtCoord1;
    GTextViewMedium txtCoord2;
    GEditTxt edtName;   //Egn
    JAutoFromFileEditTextView edtIdent; //sta
    GEditDist edtAltStru;    //sta
    GEditCoord1 edtCoord1;
    GEditCoord2 edtCoord2;
    GEditQuote edtQuota;
    GEditRotAngle edtAzim; //sta
    Button btnOther;
    Button btnAltStru;
    Button btnAzim;    
    Button btnConfirm;
    protected ArrayAdapter<String> identAdapter;
    /**
     * Native station handle; zero means no station, in which case confirm validates but writes
     * nothing.
     */
    long targetSta = 0;
    
    /**
     * Opens the station data screen with the station and its cloud item; LibCmp_GetIndiciDiSta
     * fills ji with a job index (ji[0]) and a position inside that job (ji[1]), which together
     * locate the cloud item.
     */
    ThrottledClickListener modifyStaListener = new ThrottledClickListener() {
	    @Override public void onThrottledClick(final View v) 
        {
	    	long lCmp = NativeLibGmw8flce.GetLibCmp();
			int[] ji = new int[2];
			NativeLibGmw3dtlc.LibCmp_GetIndiciDiSta (lCmp, targetSta, ji);
			long pCloudItem = NativeLibGmw3dtlc.LibCmp_GetStaAt_CloudItem (
					lCmp, 
					NativeLibGmw3dtlc.LibCmp_GetJobAt (lCmp, ji [0]), 
					ji [1]);
	    	Intent intent = new Intent (JDlgOrientInsDati.this, JDlgModifyDataSta.class);
	    	intent.putExtra ("pItemData", targetSta);
			intent.putExtra ("pCloudItem", pCloudItem);
	    	intent.putExtra ("bOnlyCod", true);
	    	JDlgOrientInsDati.this.startActivity (intent);
	    }
    };
    ThrottledClickListener altStrumListener = new ThrottledClickListener() {
	    @Override public void onThrottledClick(final View v) 
        {
	    	Intent intent = new Intent (JDlgOrientInsDati.this, JDlgCalcAltStrum.class);
			intent.putExtra ("sStaz", targetSta);
	    	// Request code 100 is the one onActivityResult checks before reading "sAltStrum".
	    	startActivityForResult (intent, 100);
	    }
    };
    /**
     * Opens the circle-azimuth screen only when the instrument allows setting the horizontal angle
     * and there is a current station; with no current station (handle zero) the click does
     * nothing.
     */
    ThrottledClickListener azimListener = new ThrottledClickListener() {
	    @Override public void onThrottledClick(final View v) 
        {
	        boolean bContinue = true;
	        
	        if (NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet (
					NativeLibGmw8flce.GetStrumentiTop())) 
	        {
				long pLibCmp = NativeLibGmw8flce.GetLibCmp();
				long pSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta (pLibCmp);
				if (pSta != 0) 
				{
					// A station that already has points needs a confirmation first, so the screen
					// then opens only from the Yes button.
					if (NativeLibGmw3dtlc.LibCmp_GetPunArSize (pLibCmp, pSta) > 0)
					{
						// Clearing bContinue stops the direct open below, so the screen cannot
						// open twice.
						bContinue = false;
				        AlertDialog.Builder builder = new AlertDialog.Builder(JDlgOrientInsDati.this);
				        builder.setCancelable(false);  //force to use one of the two button
				        builder.setTitle(R.string.app_name);
				        builder.setIcon(android.R.drawable.ic_dialog_alert);
				    	builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								JDlgOrientInsDati.this.openCircleAzimuth();
							}
						});
				    	builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				    	builder.setMessage(R.string.ToastQstAzzCerchioSure);
				    	AlertDialog dialog = builder.create();
				        dialog.show();
	                }						
					if (bContinue) 
					{
			    		JDlgOrientInsDati.this.openCircleAzimuth();
					}
				}
			} else {
				// The instrument cannot take a horizontal angle, so only an error toast is shown.
				CustomToast.makeErrorToast (JDlgOrientInsDati.this, R.string.ToastMsgAzzCerchioErr, Toast.LENGTH_LONG).show();
            }
        }
    };
    ThrottledClickListener confirmListener = new ThrottledClickListener() {
	    @Override public void onThrottledClick(final View v) 
        {
            // Checks run in field order and stop at the first failure, so at most one missing-data
            // message is shown per click.
            String strErrMsg = getResources().getString (R.string.OpzMeasUnit_MissingData);
	        
            if (!edtName.checkNotEmpty (strErrMsg)) {
            	return;
            }
            if (!edtAltStru.checkNotEmpty (strErrMsg)) {
            	return;
            }
            if (!edtCoord1.checkNotEmpty (strErrMsg)) {
            	return;
            }
            if (!edtCoord2.checkNotEmpty (strErrMsg)) {
            	return;
            }
            if (!edtQuota.checkNotEmpty (strErrMsg)) {
            	return;
            }
            // Azimuth uses checkValid rather than checkNotEmpty, unlike the fields above.
            if (!edtAzim.checkValid (strErrMsg)) {
            	return;
            }

            if (targetSta != 0) {
				long pLibCmp = NativeLibGmw8flce.GetLibCmp();
				// The sentinel wraps all the native changes below and is deleted on both the
				// success and the failure path.
				long pEvent = NativeLibGdk0lang.SourceEventSentinel_CreateInstance (
						NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent (pLibCmp));    
				String strEdit = edtName.getTextValue(); 
                // The same name text is written three times: as the station's name, as its
                // progressive string, and as the progressive string of the job that owns it.
                NativeLibGmw2dtgn.Egn_SetNome (
                		targetSta, strEdit);
                NativeLibGmw3dtlc.Sta_SetStrProgr (targetSta, strEdit);
                long pJob = NativeLibGmw3dtlc.LibCmp_GetJobOwnerOf (pLibCmp, targetSta); 
                NativeLibGmw3dtlc.Job_SetStrProgr (pJob, strEdit);                
                strEdit = edtIdent.getText().toString(); 
				NativeLibGmw3dtlc.Sta_SetIden (targetSta, strEdit);
				// Saving the identifier to the file adds it to the list that onCreate loads into
				// the dropdown.
				edtIdent.saveLines ("IdentificativiSta.txt", strEdit);
				// 1.7E200 serves as the "no value" marker for north, east and dz.
				double dMaxDouble = 1.7E200;
                double
                    dNorth = dMaxDouble, 
                    dEast = dMaxDouble;        
				Double objNorth = Double.valueOf (dNorth); 
				Double objEast = Double.valueOf (dEast);
				// Double is immutable, so loadCoords cannot change objNorth or objEast in place;
				// the converted values are read back through getResultNorth and getResultEast.
				edtCoord1.loadCoords (edtCoord1, edtCoord2, objNorth, objEast, null);
				objNorth = edtCoord1.getResultNorth();
				objEast = edtCoord1.getResultEast();
				double rH = 0;
				double dz = dMaxDouble; 
				double dAzim = edtAzim.getValue();
				double dHStru = edtAltStru.getValue();
				// Elevation is used only when the library option is positive; otherwise dz stays
				// 1.7E200 for the calculation and rH stays 0 for the instrument's station
				// coordinates.
				if (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc (pLibCmp) > 0) {
					dz = edtQuota.getValue();
					rH = dz;
                }
                NativeLibGmw3dtlc.Sta_SetAltStr (targetSta, dHStru);
                // A return of zero means the calculation succeeded; any other value leaves the
                // screen open after releasing the sentinel.
                if (NativeLibGmw4uclc.CelSingCalcSngSta_CalcolaPtDett (targetSta, 
                		objEast.doubleValue(), 
                		objNorth.doubleValue(), 
                		dAzim, 
                		dz) == 0) 
                { 
                	// Saves the temporary copy of the last job (index size minus one), then the
                	// station, then marks the data as modified.
                	NativeLibGmw3dtlc.LibCmp_SaveTmpJobLcm (pLibCmp, 
                			NativeLibGmw3dtlc.LibCmp_GetJobAt (pLibCmp, 
                					NativeLibGmw3dtlc.LibCmp_GetJobArSize (pLibCmp) - 1));
    		        NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm (pLibCmp, targetSta);
    				NativeLibGmw3dtlc.LibCmp_SetModifiedFlag (pLibCmp, true);
                    // The prism pole and offset height is passed along with the instrument height
                    // so the instrument state gets both.
                    double dh = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
                    long strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
                    NativeLibGmw6cmsa.CEStrumentiTop_SetStationCoord( 
                    	strumentiTop, objEast, objNorth, rH );
                    NativeLibGmw6cmsa.CEStrumentiTop_SetStationHeight( 
                    	strumentiTop, dHStru, dh);
                    NativeLibGdk0lang.SourceEventSentinel_DeleteInstance (pEvent);     
                    JDlgOrientInsDati.this.setResult (RESULT_OK, null);
                    JDlgOrientInsDati.this.finish();
                } else {
                    NativeLibGdk0lang.SourceEventSentinel_DeleteInstance (pEvent);
                }
            }
        }
    };
    
	/**
	 * Sets up the views and listeners, loads the identifier history into a dropdown, then fills
	 * the fields either from the native station or from saved text.
	 */
	@Override protected void onCreate (Bundle savedInstanceState) 
	{
        super.onCreate (savedInstanceState);
		setContentView (R.layout.lto_activity_mercurio_orientinsdati);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        btnOther = (Button) findViewById (R.id.OriInsDati_BtnOther);
        btnAltStru = (Button) findViewById (R.id.OriInsDati_BtnAltStru);
        btnAzim = (Button) findViewById (R.id.OriInsDati_BtnAzim);
        btnConfirm = (Button) findViewById (R.id.OriInsDati_BtnConfirm);
        txtCoord1 = (GTextViewMedium) findViewById (R.id.OriInsDati_TxtCoord1);
        txtCoord2 = (GTextViewMedium) findViewById (R.id.OriInsDati_TxtCoord2);
        edtName = (GEditTxt) findViewById (R.id.OriInsDati_EdtName);
        edtIdent = (JAutoFromFileEditTextView) findViewById (R.id.OriInsDati_EdtIdent);
        edtAltStru = (GEditDist) findViewById (R.id.OriInsDati_EdtAltStru);
        edtCoord1 = (GEditCoord1) findViewById (R.id.OriInsDati_EdtCoord1);
        edtCoord2 = (GEditCoord2) findViewById (R.id.OriInsDati_EdtCoord2);
        edtQuota = (GEditQuote) findViewById (R.id.OriInsDati_EdtQuot);
        edtAzim = (GEditRotAngle) findViewById (R.id.OriInsDati_EdtAzim);
    	btnOther.setOnClickListener (modifyStaListener);
    	btnAltStru.setOnClickListener (altStrumListener);
    	btnAzim.setOnClickListener (azimListener);
    	btnConfirm.setOnClickListener (confirmListener);
		identAdapter =
    		        new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,
    		        		edtIdent.loadLines ("IdentificativiSta.txt"));
        edtIdent.setAdapter (identAdapter);
        // Set the number of characters the user must type before the drop down list is shown
        edtIdent.setThreshold (1);
        
        double altstru, quota, n, e, az;
        boolean bCoordValid;
        String 
        	strStaName,
        	strStaCod,
        	strStaHStrum,
        	strStaCoord1,
        	strStaCoord2;    

        // On a fresh start the station handle comes from the "pTargetSta" intent extra and its
        // values come from the native getters.
        if (savedInstanceState == null) {
    		Bundle bundle = getIntent().getExtras();
			targetSta = bundle.getLong("pTargetSta");
			strStaName = NativeLibGmw2dtgn.Egn_GetNome (targetSta); 
			strStaCod = NativeLibGmw3dtlc.Sta_GetIden (targetSta);
			altstru = NativeLibGmw3dtlc.Sta_GetAltStr (targetSta);
			quota = NativeLibGmw3dtlc.Sta_GetCoordZ (targetSta);
			az = NativeLibGmw3dtlc.Sta_GetAnCoAz (targetSta);
			n = NativeLibGmw3dtlc.Sta_GetCoordX (targetSta);
			e = NativeLibGmw3dtlc.Sta_GetCoordY (targetSta);
	        // A station whose north, east and elevation are all above the library limit is shown
	        // with zero values; if only some of them are above it, all three are shown as read.
	        if ((NativeLibMercurio.isAboveLimit (n)) && 
	        	(NativeLibMercurio.isAboveLimit (e)) && 
	        	(NativeLibMercurio.isAboveLimit (quota)))
            {
	        	n = 0;
	        	e = 0;
                quota = 0;
            }	        
			edtAltStru.setValue (altstru);
	        edtQuota.setValue (quota);
	        edtAzim.setValue (az);
	        // Puts north and east into the two coordinate fields through syncCoords.
	        GEditMeasUnit.syncCoords (n, e, edtCoord1, edtCoord2, null); 
            txtCoord1.setText (NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label (
    				"", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
            txtCoord2.setText (NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label (
    				"", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        }
        else {
			// After recreation the fields get back the exact text saved in onSaveInstanceState,
			// including values the user typed but did not confirm.
			targetSta = savedInstanceState.getLong ("pTargetSta");
			strStaName = savedInstanceState.getString ("sStaName");
			strStaCod = savedInstanceState.getString ("sStaCode"); 
			strStaHStrum = savedInstanceState.getString ("sStaHStrum");
	        edtAltStru.setText (strStaHStrum);
	        strStaCoord1 = savedInstanceState.getString ("sStaCoord1");
	        edtCoord1.setText (strStaCoord1);
	        strStaCoord2 = savedInstanceState.getString ("sStaCoord2");
	        edtCoord2.setText (strStaCoord2);
	        edtQuota.setText (savedInstanceState.getString ("sStaQuota"));
	        edtAzim.setText (savedInstanceState.getString ("sStaCorAzim"));
        }

        // The name can be edited only while the station has no valid XY coordinates.
        bCoordValid = NativeLibGmw3dtlc.Sta_EstValidoXY (targetSta);
        edtName.setText (strStaName);
        edtName.setEnabled (!bCoordValid);
        edtIdent.setText (strStaCod);
    }

    @Override
    public void onSaveInstanceState (Bundle icicle) {
		// All values are stored as the raw field text, so onCreate can put them back with setText
		// without any conversion.
		icicle.putLong ("pTargetSta", targetSta);
		icicle.putString ("sStaName", edtName.getText().toString());
		icicle.putString ("sStaCode", edtIdent.getText().toString());
		icicle.putString ("sStaHStrum", edtAltStru.getText().toString());
		icicle.putString ("sStaCoord1", edtCoord1.getText().toString());
		icicle.putString ("sStaCoord2", edtCoord2.getText().toString());
		icicle.putString ("sStaQuota", edtQuota.getText().toString());
		icicle.putString ("sStaCorAzim", edtAzim.getText().toString());
		super.onSaveInstanceState (icicle); 
    }

    public void openCircleAzimuth () {
    	// Started without a request code, so this screen receives no result from it.
    	startActivity (new Intent (this, JDlgAzzCerchio.class));
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
        if ((requestCode == 100) && (resultCode == RESULT_OK)) {
			// If the extra is missing, the field is set to 1.7E200.
			double dHStru = intent.getDoubleExtra ("sAltStrum", 1.7E200);
			edtAltStru.setValue (dHStru);
		}
        super.onActivityResult (requestCode, resultCode, intent);
    }

    public void closeCancelled()
    {
        // Tells the caller the edit was abandoned; nothing is written to the station.
        setResult (RESULT_CANCELED, null);
        finish();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        
        boolean bRV;
        
        // Back finishes with RESULT_CANCELED and returns false instead of letting the base class
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	closeCancelled();
    		bRV = false;
        }
        else {
        	bRV = super.onKeyDown (keyCode, event);
        }
        return bRV;
    }

	//called when an item in the action bar was clicked
    @Override
	public boolean onOptionsItemSelected (MenuItem item) {
		int id = item.getItemId();
        boolean bRV = true;
        
        // The action-bar home button cancels in the same way as back; other items go to the base
        // class.
        if (id == android.R.id.home) {
        	closeCancelled();
        }
        else {
        	bRV = super.onOptionsItemSelected (item);
        }
        return bRV;
	}

}
