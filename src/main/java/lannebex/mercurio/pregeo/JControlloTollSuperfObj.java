/*
 * Loads a report from the native layer in two steps during onCreate, passes its seven columns to
 * the surface report screen and then finishes at once with RESULT_OK. ReportSubObjRil_GetDataStep1
 * returns 0 on success and puts a data handle and a row count into lInOutAr. Step2 then fills
 * arrays sized by that count.
 */
package lannebex.mercurio.pregeo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JControlloTollSuperfObj extends ActionBarActivity 
{


	//------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		long[] lInOutAr= new long[ 2 ];
		long nNoInter= 0;
		
		int iRes = NativeLibGmw5stct.ReportSubObjRil_GetDataStep1( 
				NativeLibGmw8flce.GetMeridDati(), lInOutAr );
		
		if( iRes == 0 )
		{	
			long hDati = lInOutAr[0];
			nNoInter = lInOutAr[1];
			// The count is cast to int; column 1 is boolean and the other six are strings, all of
			// equal length.
			int iNoLin= (int) nNoInter;
			
						
		    
		    String[] vsCol0= new String[ iNoLin ];
		    boolean[] vbCol1= new boolean[ iNoLin ];
		    String[] vsCol2= new String[ iNoLin ];
		    String[] vsCol3= new String[ iNoLin ];
		    String[] vsCol4= new String[ iNoLin ];
		    String[] vsCol5= new String[ iNoLin ];
		    String[] vsCol6= new String[ iNoLin ];     
		    
			NativeLibGmw5stct.ReportSubObjRil_GetDataStep2( 
					hDati, 
					vsCol0,
					vbCol1,
					vsCol2,
				    vsCol3,
					vsCol4,					
					vsCol5,
					vsCol6					
			);
			
			
			Intent oIntent = new Intent(JControlloTollSuperfObj.this, JDlgPregeoTollReportObjSuperf.class);
			
			
		    // Params passed
			oIntent.putExtra("vsCol0", vsCol0 );
			oIntent.putExtra("vbCol1", vbCol1 );
			oIntent.putExtra("vsCol2", vsCol2 );
			oIntent.putExtra("vsCol3", vsCol3 );
			oIntent.putExtra("vsCol4", vsCol4 );
			oIntent.putExtra("vsCol5", vsCol5 );
			oIntent.putExtra("vsCol6", vsCol6 );		
			// The report is launched without a result because this activity finishes right after,
			// leaving the report screen in charge.
			JControlloTollSuperfObj.this.startActivity(oIntent);
			
		} else
		{	
		    // Status 1 selects its own error text; every other nonzero status shares the second
		    // message.
		    CustomToast.makeErrorToast(this, 
		    		iRes == 1 ? R.string.PregeoTollSubObjRil_Err1 : R.string.PregeoTollSubObjRil_Err2, 
		    		Toast.LENGTH_LONG).show();			
		}

		setResult( RESULT_OK );
		finish();		
		
    }
	
	
		
}
