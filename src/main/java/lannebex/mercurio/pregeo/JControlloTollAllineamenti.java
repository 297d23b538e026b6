/*
 * Runs a two-step native tolerance check on the alignment data from GetMeridDati, all inside the
 * constructor. Step 1 returns a count; a positive count sizes five parallel arrays that step 2
 * fills, and these go as extras to the JDlgPregeoTollReportAlign activity. A count of zero shows
 * an info toast instead.
 */
package lannebex.mercurio.pregeo;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JControlloTollAllineamenti {
    public JControlloTollAllineamenti(Context a_Context) {
        long    pDati=NativeLibGmw8flce.GetMeridDati();
        int iNoErrors=NativeLibGmw5stct.FControlloTollAllineamentiStep1(pDati);
        // A result of -1 ends the check with neither the report nor a toast.
        if (iNoErrors == -1) return;
        if (iNoErrors > 0) {
            // All five arrays share the length returned by step 1, so a count of 3 gives arrays of
            // length 3 for step 2 to fill; the report receives them under keys equal to their
            // variable names.
            int[] vnRigaArray = new int[iNoErrors];
            String[] vsTipoArray = new String[iNoErrors];
            boolean[] vbTipoErrArray = new boolean[iNoErrors];
            int[] viCodeErrArray = new int[iNoErrors];
            String[] vsDescErrArray = new String[iNoErrors];
            NativeLibGmw5stct.FControlloTollAllineamentiStep2(pDati,vnRigaArray, vsTipoArray, vbTipoErrArray, viCodeErrArray, vsDescErrArray);
            Intent l_DlgReport = new Intent(a_Context, JDlgPregeoTollReportAlign.class);
            l_DlgReport.putExtra("vnRigaArray", vnRigaArray);
            l_DlgReport.putExtra("vsTipoArray", vsTipoArray);
            l_DlgReport.putExtra("vbTipoErrArray", vbTipoErrArray);
            l_DlgReport.putExtra("viCodeErrArray", viCodeErrArray);
            l_DlgReport.putExtra("vsDescErrArray", vsDescErrArray);
            a_Context.startActivity(l_DlgReport);
        } else {
            String sMsg=a_Context.getResources().getString(R.string.PregeoTollReportAlign_NoError);
            GToast.makeTextInfo(a_Context,sMsg,Toast.LENGTH_LONG).show();
        }
    }
}
