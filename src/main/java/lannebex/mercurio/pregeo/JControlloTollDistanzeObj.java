/*
 * Shows an object distance tolerance report one object at a time. A graphic picker returns a
 * handle array, and the object count is the handle count minus three. The native call fills flat
 * arrays with 4 strings, 11 doubles and one flag per object, and fillCurrentObj slices them by
 * objIndex. showNextReport opens one report screen per object under request 101, and each OK
 * result moves to the next object until all are shown or a screen is not confirmed.
 */
package lannebex.mercurio.pregeo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;

public class JControlloTollDistanzeObj extends ActionBarActivity 
{

	// Members
	protected long[] egnHandles = null;
	
	/**
	 * Flat storage in which object j owns strings 4j to 4j+3, values 11j to 11j+10 and flag j.
	 */
	String objStrings[];
	double objValues[];
	boolean objFlags[];
	int objCount= 0;
	/**
	 * Index of the object to show next; showNextReport advances it before launching, so while
	 * object j's screen is open it equals j+1.
	 */
	int objIndex= 0;

	
	//------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		Intent oIntent = new Intent( JControlloTollDistanzeObj.this, JDlgPregeoTollGraphObjDist.class );
        oIntent.putExtra("iType", 3 );
     	JControlloTollDistanzeObj.this.startActivityForResult( oIntent, 100 );

    }
	
    
    //------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);        
        
    }

    
    //------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if (requestCode == 100)
    	{
    		if( data != null && resultCode == RESULT_OK ) 
    		{	        	
	            Bundle extras = data.getExtras();
	         	egnHandles = extras.getLongArray("pEgnAr");
	         	
	         	// Three or fewer handles leave no object, so the activity returns RESULT_CANCELED;
	         	// for example, 5 handles give objCount 2, 8 strings, 22 doubles and 2 flags.
	         	if( egnHandles.length <= 3 )
	         	{
    	            setResult( RESULT_CANCELED );
        	    	finish();
        	    	return;
	         	}
	         	
	         	objCount = egnHandles.length - 3;	         	
	         	objStrings = new String[ objCount * 4 ];
	         	objValues = new double[ objCount * 11 ];
	         	objFlags = new boolean[ objCount ];
	         	
	         	// A false return shows a selection error toast, and the activity ends with
	         	// RESULT_OK without showing any report.
	         	if( ! NativeLibGmw5stct.ReportObjDist_GetData( egnHandles, objStrings, objValues, objFlags ) )
	         	{
	         		CustomToast.makeErrorToast(this, R.string.PregeoTollObjDist_ErrSel, Toast.LENGTH_LONG).show();
    	            setResult( RESULT_OK );
        	    	finish();
        	    	return;
	         	}
	            objIndex= 0;
	     
	         	showNextReport();
	         	return;
    		}
    		
	        setResult( RESULT_OK );
    	    finish();
    	    return;
        }
    	
		// Any non-OK result from a report screen, or reaching objCount, ends the sequence.
		if( requestCode == 101 && resultCode == RESULT_OK && objIndex< objCount )
		{	
         	showNextReport();    	        	        	
		} 
		else
		{
			setResult( RESULT_OK );
	    	finish();		
		}
    	   
    	super.onActivityResult(requestCode, resultCode, data);
	}
    
    //--------------------------------------------------------------------------------------
	// Shows the report of the current object and advances to the next one
	//--------------------------------------------------------------------------------------
	private void showNextReport()
	{
	 	String vsOut[] = new String[4];
	 	double vdOut[] = new double[11];
	 	
	 	boolean result = fillCurrentObj( vsOut, vdOut );
     	Intent oIntent = new Intent(JControlloTollDistanzeObj.this, JDlgPregeoTollReportObjDist.class);
     	
     	// True only for the final object; with objCount 3 it is set when objIndex is 2, before the
     	// increment below.
     	oIntent.putExtra("bIsLast", objIndex == objCount-1 );

     	// Strings 0 to 3 and value pairs (0,1) through (6,7) go to the four point groups in the
     	// same order, Y before X, and values 8 to 10 are the three distances.
     	oIntent.putExtra("sPtEstNome", vsOut[0] );     	
     	oIntent.putExtra("dPtEstY", vdOut[0] );     	
     	oIntent.putExtra("dPtEstX", vdOut[1] );     	
     	
     	oIntent.putExtra("sPtFid1Nome", vsOut[1] );     	
     	oIntent.putExtra("dPtFid1Y", vdOut[2] );     	
     	oIntent.putExtra("dPtFid1X", vdOut[3] );     	

     	oIntent.putExtra("sPtFid2Nome", vsOut[2] );     	
     	oIntent.putExtra("dPtFid2Y", vdOut[4] );     	
     	oIntent.putExtra("dPtFid2X", vdOut[5] );     	

     	oIntent.putExtra("sPtIntNome", vsOut[3] );     	
     	oIntent.putExtra("dPtIntY", vdOut[6] );     	
     	oIntent.putExtra("dPtIntX", vdOut[7] );     	
     	     	
     	oIntent.putExtra("dDistInt", vdOut[8] );     	     	
     	oIntent.putExtra("dDistEst", vdOut[9] );     	     	
     	oIntent.putExtra("dDistIntRid", vdOut[10] );     	     	     	
     	
     	oIntent.putExtra("bRis", result );
     	
     	// Advancing before the launch means objIndex already points past the shown object when its
     	// result arrives, which the objIndex < objCount test relies on.
     	objIndex++;
     	JControlloTollDistanzeObj.this.startActivityForResult( oIntent, 101 );
	
	}

	//--------------------------------------------------------------------------
	// Copies the strings and values of the current object
	//--------------------------------------------------------------------------
	private boolean fillCurrentObj( String vsOut[], double vdOut[] )
	{
		// Copies the current object's blocks; for example, objIndex 2 reads strings 8 to 11 and
		// values 22 to 32.
		int i = objIndex * 4;
		int k = 0;
		for( ; k < 4; k++ )
		   vsOut[ k ] = objStrings[ i + k ];
	
		i = objIndex * 11;
		for( k=0; k < 11; k++ )
			  vdOut[ k ] = objValues[ i + k ];
			
		return objFlags[ objIndex ];
		
	}
	
}
