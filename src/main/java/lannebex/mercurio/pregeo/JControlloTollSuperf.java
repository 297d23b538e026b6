/*
 * Runs a surface tolerance check through two child activities. The graphic picker (request 100)
 * returns handles, and only the first is used, together with the current data handle, to ask the
 * native layer for three strings, two numbers and a flag. On success these open the JDlgRig7
 * editor (request 101). Whatever the editor returns for the surface value and real flag is written
 * back natively with the same first handle. Every path finishes with RESULT_OK.
 */
package lannebex.mercurio.pregeo;

import android.content.Intent;
import android.os.Bundle;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.libcad.JDlgRig7;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JControlloTollSuperf extends ActionBarActivity 
{
	// Members
	protected long[] egnHandles = null;
	
	int pairCount= 0;
	int distCount= 0;
	long verTollPF= 0;
    long verTollDati= 0;
    
	//------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

     	Intent oIntent = new Intent(JControlloTollSuperf.this, JDlgPregeoTollGraphSup.class);
        oIntent.putExtra("iType", 2 );
     	JControlloTollSuperf.this.startActivityForResult( oIntent, 100 );

 		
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
	         	
	         	// An empty selection ends the activity without calling the native layer.
	         	if( egnHandles.length < 1 )
	         	{
	         		setResult( RESULT_OK );
	         		finish();
	         		return;
	         	}
	         	
				long iGon= NativeLibGmw8flce.GetMeridDati();
				long iGonIdx= egnHandles[ 0 ];
				
				String[]  outS = new String[3];
				double[]  outD = new double[2];
				boolean[] outB = new boolean[1];
				
				boolean bRisult = NativeLibGmw5stct.ReportDistSuperf_GetData( iGon, iGonIdx, 
						outS, outD, outB );
				// A false result skips the editor and finishes.
				if( bRisult )
				{
	            	 Intent oIntent = new Intent(JControlloTollSuperf.this, JDlgRig7.class);
	
	                 // Particella
	                 oIntent.putExtra("sIntentParticella", outS[0] );
	                 oIntent.putExtra("sIntentPartMadre", outS[1] );                     
	                 oIntent.putExtra("dIntentSupCat", outD[0] ); 
	                 oIntent.putExtra("bIntentReal", outB[0] ); 
	                 oIntent.putExtra("dIntentSuperficie", outD[1] );
	
	                 // Tipo regolarizzazione
	                 oIntent.putExtra("iIntentType", 1 );                      
	
	                 // Categorie
	                 oIntent.putExtra("sIntentCatPos", new String("") );
	                 oIntent.putExtra("sIntentCatNeg", new String("") );
	
	                 // Note   
	                 oIntent.putExtra("sIntentNote", outS[2] );
	            	 
	                 
	     			 JControlloTollSuperf.this.startActivityForResult( oIntent, 101 );
	     			 return;
 
				} 
				
				setResult( RESULT_OK );
		    	finish();
		    	return;
    		}
        } else
    	if( requestCode == 101 )
    	{
    		// Without returned data, the native values stay unchanged; the defaults 0.0 and true
    		// apply only when the returned intent lacks those extras.
    		if( data != null ) 
    		{	        	
	            long iGon= NativeLibGmw8flce.GetMeridDati();
	            
	            double dIntentSupCat= data.getDoubleExtra("dIntentSupCat", 0.0);
	            boolean bIntentReal= data.getBooleanExtra("bIntentReal", true);
	            
	            NativeLibGmw5stct.ReportDistSuperf_SetData( iGon, egnHandles[0], dIntentSupCat, bIntentReal );
    		}
	    	
    		setResult( RESULT_OK );
	    	finish();		

    		return;           
    	}
    	    	    	    	
        // Reached when the picker result is not OK or the request code is unknown.
        setResult( RESULT_OK );
    	finish();		
        
    
	}    
	
}
