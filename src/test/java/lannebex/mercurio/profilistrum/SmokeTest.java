package lannebex.mercurio.profilistrum;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import lannebex.mercurio.host.ProgramServices;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before public void bind() throws Exception { ProgramServices.bind(); }
    @Test public void pages() {
        StringBuilder sb = new StringBuilder();
        for (int p : new int[]{21}) {
            try {
                Intent i = new Intent(RuntimeEnvironment.getApplication(), JDlgUserProfileSinglePage.class).putExtra("nProfilePage", p);
                JDlgUserProfileSinglePage d = Robolectric.buildActivity(JDlgUserProfileSinglePage.class, i).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                sb.append(p).append(" OK ").append(d.currentFragment.getClass().getSimpleName()).append('\n');
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause()!=null) c=c.getCause();
                java.io.StringWriter w=new java.io.StringWriter(); c.printStackTrace(new java.io.PrintWriter(w)); sb.append(p).append(" FAIL ").append(w.toString().substring(0,Math.min(1500,w.toString().length()))).append(" @ ").append(c.getStackTrace().length>0?c.getStackTrace()[0]:"").append('\n');
            }
        }
        try {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), JDlgUserProfileMain.class);
            Robolectric.buildActivity(JDlgUserProfileMain.class, i).setup().get();
            sb.append("main OK\n");
        } catch (Throwable t) { Throwable c=t; while (c.getCause()!=null) c=c.getCause(); sb.append("main FAIL ").append(c).append(" @ ").append(c.getStackTrace()[0]).append('\n'); }
        System.out.println("SMOKE\n"+sb);
    }
}
