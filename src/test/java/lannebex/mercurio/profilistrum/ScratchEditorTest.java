package lannebex.mercurio.profilistrum;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchEditorTest {
    @Before public void bind() throws Exception { ProgramServices.bind(); System.setProperty("robolectric.useRealSpinnerSelection", "true"); }
    void run(int typeId, String name) {
        StringBuilder sb = new StringBuilder();
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), JDlgUserProfileMain.class).putExtra("sFileName", "");
            JDlgUserProfileMain d = Robolectric.buildActivity(JDlgUserProfileMain.class, i).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ((RadioGroup)d.findViewById(R.id.seltypestrum_radGroup)).check(typeId);
            Object last = null; int same = 0;
            for (int k=0;k<40 && !d.isFinishing();k++) {
                sb.append(k).append(' ').append(d.currentPage).append('\n');
                if (d.currentPage == last && ++same > 1) { sb.append("stuck; toast ").append(ShadowToast.getLatestToast()==null?null:((android.widget.TextView)ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText()).append(" alert ").append(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()==null?null:shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()).append('\n'); break; }
                if (d.currentPage != last) same = 0; last = d.currentPage;
                if (d.currentPage == JDlgUserProfileMain.WizardPage.eWizGPS08_H_RTKCorrection) ((android.widget.Spinner)d.findViewById(R.id.opzdisprtk_cmbDevice)).setSelection(1);
                if (d.currentPage == JDlgUserProfileMain.WizardPage.eWizGen03_C_Save) ((EditText)d.findViewById(R.id.profilename_edtName)).setText(name);
                d.findViewById(R.id.user_profile_main_btnNext).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            sb.append("finishing ").append(d.isFinishing()).append(" res ").append(shadowOf(d).getResultCode()).append('\n');
        } catch (Throwable t) {
            java.io.StringWriter w=new java.io.StringWriter(); t.printStackTrace(new java.io.PrintWriter(w)); sb.append("FAIL ").append(w.toString(), 0, Math.min(2000, w.toString().length()));
        }
        System.out.println("SMOKE " + name + "\n"+sb);
    }
    @Test public void all() {
        run(R.id.seltypestrum_radioGps, "G1");
        run(R.id.seltypestrum_radioGpsLaser, "GL1");
    }
}
