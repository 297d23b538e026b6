/*
 * Runs the alignment check entirely in the constructor: step 1 returns the number of findings, and
 * step 2 fills five arrays of exactly that size. A positive count opens the report activity with
 * the arrays as extras. Zero shows an information toast, and -1 shows nothing.
 */
package lannebex.mercurio.pregeo;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class TollAlignmentChecker {

    public TollAlignmentChecker(Context context) {
        long hMerid = NativeLibGmw8flce.GetMeridDati();
        int numErrors = NativeLibGmw5stct.FControlloTollAllineamentiStep1(hMerid);
        // Step 2 must follow step 1 on the same data handle, since the arrays are sized from the
        // count step 1 returns.
        if (numErrors != -1) {
            if (numErrors > 0) {
                int[] panRigaArray = new int[numErrors];
                String[] psTipoArray = new String[numErrors];
                boolean[] pbTipoErrArray = new boolean[numErrors];
                int[] piCodeErrArray = new int[numErrors];
                String[] psDescErrArray = new String[numErrors];

                NativeLibGmw5stct.FControlloTollAllineamentiStep2(hMerid, panRigaArray, psTipoArray,
                        pbTipoErrArray, piCodeErrArray, psDescErrArray);

                Intent intent = new Intent(context, JDlgPregeoTollReportAlign.class);

                intent.putExtra("vnRigaArray", panRigaArray);
                intent.putExtra("vsTipoArray", psTipoArray);
                intent.putExtra("vbTipoErrArray", pbTipoErrArray);
                intent.putExtra("viCodeErrArray", piCodeErrArray);
                intent.putExtra("vsDescErrArray", psDescErrArray);

                context.startActivity(intent);
            } else {
                CustomToast
                        .makeInfoTextToast(context, context.getResources().getString(R.string.PregeoTollReportAlign_NoError), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

}
