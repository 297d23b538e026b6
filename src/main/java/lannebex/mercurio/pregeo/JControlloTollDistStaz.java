/*
 * Runs a one-shot check in onCreate and never shows its own screen. It asks the native layer for
 * the row count on the current data handle. When rows exist, it fills two parallel string columns
 * and opens the report activity; otherwise it shows an informational toast. On either path it ends
 * at once with RESULT_OK.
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

public class JControlloTollDistStaz extends ActionBarActivity 
{

	//------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		long hDati = NativeLibGmw8flce.GetMeridDati();
		// Step1 must run before Step2, because the row count it returns sizes the two arrays that
		// Step2 fills.
		int iNoLin= NativeLibGmw5stct.ReportTollDistStaz_GetDataStep1( hDati );
		if( iNoLin > 0 )
		{
		    String[] vsCol0= new String[ iNoLin ];
		    String[] vsCol1= new String[ iNoLin ];
		    
			NativeLibGmw5stct.ReportTollDistStaz_GetDataStep2( hDati, vsCol0, vsCol1 );
			Intent oIntent = new Intent(JControlloTollDistStaz.this, JDlgPregeoTollReportDistStaz.class);
			
		    // Params passed
			oIntent.putExtra("vsCol0", vsCol0 );
			oIntent.putExtra("vbCol1", vsCol1 );
			
			JControlloTollDistStaz.this.startActivity(oIntent);
			
		} else
			CustomToast.makeInfoToast( this, R.string.PregeoTollDistStaz_OK, Toast.LENGTH_LONG ).show();
		
		setResult( RESULT_OK );
		finish();		
		
    }
	
		
}
