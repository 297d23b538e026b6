/*
 * Shows the distance data between two points, as carried by the launching intent. onCreate binds
 * the label views, reads the from and to coordinates and the measured values from intent extras,
 * derives the slope percentage and pushes every value into its label. The activity returns no
 * data: both the back key and the action bar Up button finish it with RESULT_CANCELED.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticPosAngle;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//===========================================================================
// Class JDlgShowDist
//===========================================================================
public class JDlgShowDist extends ActionBarActivity
{
	/**
	 * Label views bound in onCreate; each receives one value from the intent and none is read
	 * back.
	 */
	GStaticCoord1		coord1From;
	GStaticCoord2		coord2From;
	GStaticQuote		quotaFrom;
	GStaticCoord1		coord1To;
	GStaticCoord2		coord2To;
	GStaticQuote		quotaTo;
    GStaticDist			distOriz;
    GStaticDist			distDisliv;
	GStaticDouble		slopePercent;
    GStaticDist			distInc;
    GStaticPosAngle		azimuth;

	//-----------------------------------------------------------------------
	// onCreate
	//-----------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		setContentView( R.layout.lcad_activity_mercurio_showdist);
		
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		//Initializing GUI components

		coord1From		= (GStaticCoord1) findViewById( R.id.dlgshowdist_txtvalCoord1From );
		coord2From		= (GStaticCoord2) findViewById( R.id.dlgshowdist_txtvalCoord2From );
		quotaFrom		= (GStaticQuote) findViewById( R.id.dlgshowdist_txtvalQuotaFrom );
		coord1To		= (GStaticCoord1) findViewById( R.id.dlgshowdist_txtvalCoord1To );
		coord2To		= (GStaticCoord2) findViewById( R.id.dlgshowdist_txtvalCoord2To );
		quotaTo			= (GStaticQuote) findViewById( R.id.dlgshowdist_txtvalQuotaTo );
        distOriz		= (GStaticDist) findViewById( R.id.dlgshowdist_txtvalDistOr );
        distDisliv		= (GStaticDist) findViewById( R.id.dlgshowdist_txtvalDisl );
        slopePercent	= (GStaticDouble) findViewById( R.id.dlgshowdist_txtvalPend );
        distInc			= (GStaticDist) findViewById( R.id.dlgshowdist_txtvalDistInc );
        azimuth			= (GStaticPosAngle) findViewById( R.id.dlgshowdist_txtvalAzimut );

    	double	dFromCoordX, dFromCoordY, dFromCoordZ;
    	double	dToCoordX, dToCoordY, dToCoordZ;
    	double	dDistOriz, dAngle, dDisliv, dDistInc;
	    // Stays 0.0 when the horizontal distance is zero, which avoids dividing by zero.
	    double 	dPend = 0.0;
	    
		//Recovering data from the parent

		Intent intent = getIntent();
		// A missing extra reads as 0.0, so an intent without data shows all zeros.
		dFromCoordX	= intent.getDoubleExtra( "dFromCoordX", 0.0 );
		dFromCoordY	= intent.getDoubleExtra( "dFromCoordY", 0.0 );
		dFromCoordZ	= intent.getDoubleExtra( "dFromCoordZ", 0.0 );

		dToCoordX	= intent.getDoubleExtra( "dToCoordX", 0.0 );
		dToCoordY	= intent.getDoubleExtra( "dToCoordY", 0.0 );
		dToCoordZ	= intent.getDoubleExtra( "dToCoordZ", 0.0 );

		dDistOriz	= intent.getDoubleExtra( "dDistOriz", 0.0 );
		dAngle	    = intent.getDoubleExtra( "dAngle",	  0.0 );

		dDisliv	    = intent.getDoubleExtra( "dDisliv",	  0.0 );
		dDistInc	= intent.getDoubleExtra( "dDistInc",  0.0 );

        // Slope as a percentage of the horizontal distance: for dDisliv 2.5 and dDistOriz 50.0 the
        // result is 2.5 / 50.0 * 100 = 5.0.
        if (dDistOriz != 0.0)
            dPend = dDisliv / dDistOriz * 100.0;

        //Setting controls

        coord1From.setCoordLabels(dFromCoordX, dFromCoordY,
                     coord1From, coord2From,
                     R.id.dlgshowdist_txtlblCoord1, R.id.dlgshowdist_txtlblCoord2,
                     null,
                     NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        // Only the From pair goes through setCoordLabels, which is also given the two label ids
        // and the full label mode; the To pair below uses setCoordValues without label ids.
        quotaFrom.setValue(dFromCoordZ);
        coord1To.setCoordValues(dToCoordX, dToCoordY, coord1To, coord2To, null);
        quotaTo.setValue(dToCoordZ);
        distOriz.setValue(dDistOriz);
        distDisliv.setValue(dDisliv);
        slopePercent.setValue(dPend);
        distInc.setValue(dDistInc);
        // Azimuth is taken straight from the dAngle extra, with no conversion in this class.
        azimuth.setValue(dAngle);
	}

	//-----------------------------------------------------------------------
	// onSaveInstanceState
	//-----------------------------------------------------------------------
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		// Nothing beyond the superclass state is stored: onCreate rebuilds every value from the
		// intent, which is still available when the activity is recreated.
		super.onSaveInstanceState( outState );
	}

	//-----------------------------------------------------------------------
	// onKeyDown
	//-----------------------------------------------------------------------
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean keyDown = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key is handled here rather than by the superclass: it cancels with no
			// result intent, and the method still returns false.
			setResult( RESULT_CANCELED, null);
			finish();
		}
		else
		{
			keyDown = super.onKeyDown( keyCode, event );
		}

		return keyDown;
	}

    // This hook is called whenever an item in your options menu is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean       evtConsumed = false;

        switch( item.getItemId() )
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like back, with cancel and finish, but here the event is reported as
                // consumed.
                setResult( RESULT_CANCELED, null);
                finish();
                evtConsumed = true;
                break;

            default:
                // Any other menu item is left to the superclass.
                evtConsumed = super.onOptionsItemSelected(item);
        }

        return evtConsumed;
    }
	
}
