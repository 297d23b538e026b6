/*
 * Lets the user enter a point as east, north and quote values and returns them to the caller.
 * onCreate binds the edit controls, sets up their labels and fills them with the initial 1.7E200
 * values or with the values saved in the bundle. onSaveInstanceState reads the controls back into
 * the fields before storing them. The OK listener checks that no control is empty, reads the
 * values and returns them as extras on the launching intent with RESULT_OK, while the back key
 * cancels.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class JDlgSnapInsPt extends ActionBarActivity
{
	/**
	 * coord1 parses both coordinate edits when loadCoords is called on it, and its results are
	 * read back from coord1.
	 */
	GEditCoord1 coord1;
	GEditCoord2 coord2;
	GEditQuote  quote;
	Button      okButton;

	/**
	 * Working copies of the entered values, brought in step with the controls only when
	 * onSaveInstanceState or the OK click reads them back.
	 */
	double		east;
	double		north;
	double      quoteValue;

	//-----------------------------------------------------------------------
	// onCreate
	//-----------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_snapinspnt);

		//Keep the soft keyboard hidden
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );

		//Initializing components
		coord1  	= (GEditCoord1) findViewById(R.id.snapInsPnt_editCoord1);
		coord2  	= (GEditCoord2) findViewById(R.id.snapInsPnt_editCoord2);
		quote       = (GEditQuote)  findViewById(R.id.snapInsPnt_editQuo);
		okButton	= (Button)      findViewById(R.id.snapInsPnt_btnOk);

		okButton.setOnClickListener(okClickListener);
		// Start values used when nothing was saved; the same 1.7E200 goes into all three fields.
		quoteValue = 1.7E200;
		north = 1.7E200;
		east = 1.7E200;

        // Sincronizzo i controlli con i dati di classe
        GEditMeasUnit.syncCoordsWithLabels(east, north, coord1, coord2, R.id.snapInsPnt_textCoord1,
                                           R.id.snapInsPnt_textCoord2, false, null,
                                           NativeLibGdk0lang.enumCoordLabelMode.eClmSingleChar);

		//Recovering data from bundle
        if (savedInstanceState != null)
        {
        	// Restored after the label setup above, so the syncCoords call below is what shows
        	// these values in the edits.
        	east    = savedInstanceState.getDouble("SnapPntEst");
        	north  = savedInstanceState.getDouble("SnapPntNord");
        	quoteValue   = savedInstanceState.getDouble("SnapPntQuo");
        }

        // Show the point coordinates in the active measure unit
		GEditMeasUnit.syncCoords(east, north, coord1, coord2, null );
		// Show the point quote
		quote.setValue( quoteValue );
	}

	//-----------------------------------------------------------------------
	// onResume
	//-----------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
	}

	//-----------------------------------------------------------------------
	// onSaveInstanceState
	//-----------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Perform the binding between the PtInsEst, PtInsNord and PtInsQuota properties
		// and the edit controls
		coord1.loadCoords( coord1, coord2, Double.valueOf(east), Double.valueOf(north), null );
		// The readback must come before the puts, otherwise the bundle would hold the values from
		// onCreate rather than what the user typed; the current east and north are passed to
		// loadCoords as its third and fourth arguments.
		east		= coord1.getResultEast();
		north		= coord1.getResultNorth();
		quoteValue  = quote.getValue();
		
		outState.putDouble("SnapPntEst", east);
		outState.putDouble("SnapPntNord", north);
		outState.putDouble("SnapPntQuo", quoteValue);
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
			// Back cancels without a result intent; the method returns false after finishing.
			setResult( RESULT_CANCELED );
			finish();
		}
		else
		{
			keyDown = super.onKeyDown( keyCode, event );
		}

		return keyDown;
	}
	
	//-----------------------------------------------------------------------
	// okClickListener
	//-----------------------------------------------------------------------
	ThrottledClickListener okClickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// The same empty-data message goes to each check, and the || chain stops at the first
			// empty control, so later controls are not checked in that case.
			String error = getResources().getString(R.string.AlertMsgEmptyData);

			//If at least one value is invalid, we exit without finishing the activity
			if( !coord1.checkNotEmpty( error ) || !coord2.checkNotEmpty( error )	|| !quote.checkNotEmpty( error ))
				return;

	        // Perform the binding between the PtInsEst, PtInsNord and PtInsQuota properties
	        // and the edit controls
	        coord1.loadCoords( coord1, coord2, Double.valueOf(east), Double.valueOf(north), null );
	        // Values are re-read from the controls on confirmation, because edits made after the
	        // last save are not yet in the fields.
	        east		= coord1.getResultEast();
	        north		= coord1.getResultNorth();
	        quoteValue  = quote.getValue();
	        
			//Save data back to parent
	        Intent intent = getIntent();
	        intent.putExtra("dSnapInsPntNord", 	east);
	        intent.putExtra("dSnapInsPntEst", 	north);
	        intent.putExtra("dSnapInsPntQuo", quoteValue);

	        // If everything is correct, we finish the activity
	        setResult( RESULT_OK, intent );
	        // setResult above hands back the launching intent itself, so the caller also sees
	        // whatever extras it sent.
	        finish();
	     }
	};
}
