/*
 * Drives a distance tolerance check as a chain of child activities. onCreate opens a graphic
 * picker, whose result is an array of point handles with the first one as reference. The planar
 * distance from the reference to each other point goes into a string, and the batch goes to the
 * native check. That check returns counts and two result handles, kept in fields, which decide
 * whether one or two report screens open under request codes 101 and 102. The result handles are
 * released through EraseData before the activity finishes.
 */
package lannebex.mercurio.pregeo;

import android.content.Intent;
import android.os.Bundle;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JControlloTollDistanze extends ActionBarActivity 
{
	// Members
	protected long[] egnHandles = null;
	
	int pfPairCount= 0; // Numero di coppie PF
	int  elDistCount = 0; // Numero di elementi distanza
	/**
	 * Handles set by FVerTollDist; every path that finishes after the check releases them through
	 * ReportDistDati_EraseData.
	 */
	long verTollDistPF= 0; // Risultati PF
    long verTollDistData= 0; // Risultati DISTANZE   
    
	
	//------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
     	Intent oIntent = new Intent(JControlloTollDistanze.this, JDlgPregeoTollGraphDist.class);
        oIntent.putExtra("iType", 1 );
     	JControlloTollDistanze.this.startActivityForResult( oIntent, 100 );
     	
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
    		if( data != null && resultCode==RESULT_OK ) 
    		{	        	
	            Bundle extras = data.getExtras();
	         	egnHandles = extras.getLongArray("pEgnAr");
	         	
	         	// With fewer than two points there is no pair to measure, so the activity ends
	         	// without calling the native check.
	         	int  n = egnHandles.length;
	         	if( n<2 )
	         	{
	         		setResult( RESULT_OK );
	         		finish();
	         		return ;
	         	}
	         	long firstEgn = egnHandles[0];
	         	
	         	// Holds one entry per point after the first; for example, 4 points give 3 entries,
	         	// each comparing point i with point 0.
	         	String vsDistString[] = new String[ n - 1 ];
	         		
				String strId = NativeLibGmw2dtgn.Egn_GetNome( firstEgn );
				double dX = NativeLibGmw2dtgn.Egn_GetCoordX( firstEgn );
				double dY = NativeLibGmw2dtgn.Egn_GetCoordY( firstEgn );
		     			
				// Each entry is built as reference name, newline, current name, carriage return,
				// then the formatted distance.
				String sBufferID = new String( strId + new String("\n") );
	
				for( int i=1; i < n; i++ )
				{
					long egn = egnHandles[ i ];
			
					String strIdCurr = NativeLibGmw2dtgn.Egn_GetNome( egn );
					double dXCurr = NativeLibGmw2dtgn.Egn_GetCoordX( egn );
					double dYCurr = NativeLibGmw2dtgn.Egn_GetCoordY( egn );
		
					sBufferID += strIdCurr;
					sBufferID += "\r";
					
					double dDX= dX - dXCurr;
					double dDY= dY - dYCurr;

					// Euclidean distance in the plane; for example, a reference at (0,0) and a
					// point at (3,4) give dDX=-3 and dDY=-4, so sqrt(9+16)=5, which
					// formatDouble(5, 0, 3) turns into text.
					double dDist = Math.sqrt( dDX*dDX + dDY*dDY );
					vsDistString[ i-1 ] = sBufferID + NativeLibMercurio.formatDouble( dDist, 0, 3 );
					// Resets the buffer to the reference name so the next entry does not carry the
					// previous point's name.
					sBufferID = strId + new String("\n");
						
				}
				
		//-----------------------------------------------------------	
				
				long[] vlInt = new long[4];

				// FVerTollDist fills vlInt with the distance element count at 0, the PF pair count
				// at 1 and the two result handles at 2 and 3, unpacked below.
				NativeLibGmw5stct.FVerTollDist( 
		    			NativeLibGmw8flce.GetMeridDati(), 
		    			vsDistString, 
		    			vlInt );

				
				elDistCount = (int)vlInt[0];
	            pfPairCount  = (int)vlInt[1];
	            verTollDistData= vlInt[2];
	            verTollDistPF= vlInt[3];
	 		
			//------------------------------------------------------------------
	
				if( this.elDistCount > 0 )
				{
		 	     	Intent oIntent = new Intent(JControlloTollDistanze.this, JDlgPregeoTollReportDist.class);

		 	     	// Params passed
		 	     	oIntent.putExtra("pVerTollDistDati", this.verTollDistData);
		 	     	oIntent.putExtra("pVerTollDistPF", this.verTollDistPF );		 	     	
		 	     	oIntent.putExtra("bPFMode", false );   	
		 	     	oIntent.putExtra("iNoElDist", this.elDistCount );  
		 	     	oIntent.putExtra("iNoCoppiePF", this.pfPairCount);  
		 	     	
		 	     	JControlloTollDistanze.this.startActivityForResult( oIntent, 101 );
		 	     	
				} else
				if( pfPairCount > 0 )
				{
		 	     	Intent oIntent = new Intent(JControlloTollDistanze.this, JDlgPregeoTollReportDist.class);

		 	     	// Params passed
		 	     	oIntent.putExtra("pVerTollDistDati", this.verTollDistData);
		 	     	oIntent.putExtra("pVerTollDistPF", this.verTollDistPF );	
		 	     	oIntent.putExtra("bPFMode", true );  		 	     		 	     	
		 	     	oIntent.putExtra("iNoElDist", this.elDistCount );
		 	     	oIntent.putExtra("iNoCoppiePF", this.pfPairCount);  
		 	     	
		 	     	JControlloTollDistanze.this.startActivityForResult( oIntent, 102 );
		 	     					
				} else
				{	 
					// Nothing is reported here, so the result handles are released at this point
					// because no report screen will reach the release below.
					NativeLibGmw5stct.ReportDistDati_EraseData( this.verTollDistData, this.verTollDistPF );

					setResult( RESULT_OK );
			    	finish();		
									
				}		
    		}
			else {
				setResult( RESULT_OK );
		    	finish();		
			}

        }
    	
    	// Both report request codes end here, except that a 101 returning OK with PF pairs pending
    	// chains the PF report and keeps this activity open.
    	if( requestCode==101 || requestCode==102 )
    	{
			if( requestCode==101 && resultCode==RESULT_OK)
			{	
				if( pfPairCount > 0 )
				{
		 	     	Intent oIntent = new Intent(JControlloTollDistanze.this, JDlgPregeoTollReportDist.class);

		 	     	// Params passed
		 	     	oIntent.putExtra("pVerTollDistDati", this.verTollDistData);
		 	     	oIntent.putExtra("pVerTollDistPF", this.verTollDistPF );
		 	     	oIntent.putExtra("bPFMode", true );  		 	     		 	     				 	     	
		 	     	oIntent.putExtra("iNoElDist", this.elDistCount );  
		 	     	oIntent.putExtra("iNoCoppiePF", this.pfPairCount);  
		 	     	
		 	     	JControlloTollDistanze.this.startActivityForResult( oIntent, 102 );	 	     					
					return;			
					
				}
			} 
			// Reached after the last report or when a report is not confirmed; it releases the
			// native results and passes the report's result code back to the caller.
			NativeLibGmw5stct.ReportDistDati_EraseData( this.verTollDistData, this.verTollDistPF );

			setResult( resultCode );
	    	finish();		
	    	
	    	return;
    	}
    	    	    	    	
        super.onActivityResult(requestCode, resultCode, data);        
    	
    }
    	
    
	
}
