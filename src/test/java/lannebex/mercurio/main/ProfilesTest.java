package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.JDlgCloudCreateAccount;
import lannebex.mercurio.host.ShadowNativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job and instrument profile choice, as MercurioMain opens it (101) and its Profiles button (100). */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    @Before
    public void host() throws Exception {
        setUpHost();
        // An instrument profile saved earlier by the profile editor.
        long h = NativeLibGmw2scom.UserProfile_NewInstance();
        NativeLibGmw2scom.UserProfile_SetProfileName(h, "Rover");
        NativeLibGmw2scom.UserProfile_SetProfileType(h, 1);
        assertEquals(0, NativeLibGmw2scom.UserProfile_SaveProfile(h));
    }

    private static int position(Spinner s, String name) {
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().equals(name)) return i;
        return -1;
    }

    @Test
    public void aNewJobAndAProfileAreHandedToTheMainScreen() {
        JDlgProfiles dialog = Robolectric.buildActivity(JDlgProfiles.class).setup().get();
        dialog.findViewById(R.id.JobPrflBtn_Next).performClick();
        assertEquals(str(R.string.JPrfl_NoJobSelMsg), lastToast());
        assertFalse(dialog.isFinishing());

        dialog.findViewById(R.id.JobPrflBtn_New).performClick();
        Intent names = shadowOf(dialog).getNextStartedActivity();
        assertEquals(JDlgNewFileName.class.getName(), names.getComponent().getClassName());
        shadowOf(dialog).receiveResult(names, Activity.RESULT_OK, new Intent().putExtra("sNameProfile", "Site.gpf"));

        Spinner profiles = dialog.findViewById(R.id.JobPrflSpn_Str);
        int rover = position(profiles, "Rover");
        assertTrue(rover >= 0);
        profiles.setSelection(rover);
        dialog.findViewById(R.id.JobPrflBtn_Next).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent out = shadowOf(dialog).getResultIntent();
        assertEquals(NativeLibGdk1io.GetJobFolderNoSlash() + "/Site.gpf", out.getStringExtra("PathJobFile"));
        assertEquals("Rover", out.getStringExtra("ProfileName"));
        assertTrue(out.getBooleanExtra("IsANewFile", false));
        assertEquals("Rover", NativeLibGdk1io.GetStringValueFromIni("Profilo utente", "Nome Profilo", ""));
    }

    @Test
    public void managedProfileIsUsedOnlyOnceOneIsChecked() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgManageStrumProfile.class).putExtra("sNameProfile", "");
        JDlgManageStrumProfile manage = Robolectric.buildActivity(JDlgManageStrumProfile.class, in).setup().get();
        manage.findViewById(R.id.StrumPrflBtnUse).performClick();
        assertEquals(str(R.string.StrumPrfl_MsgNoPrflSel), lastToast());
        assertFalse(manage.isFinishing());

        ListView list = manage.findViewById(R.id.StrumPrflListStru);
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals("Rover")) list.setItemChecked(i, true);
        manage.findViewById(R.id.StrumPrflBtnUse).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        assertEquals("Rover", shadowOf(manage).getResultIntent().getStringExtra("StrumPrflSelected"));
    }

    @Test
    public void optionsOfferCloudRegistrationOnlyInTheCloudEdition() {
        JDlgProfiles dialog = Robolectric.buildActivity(JDlgProfiles.class).setup().get();
        dialog.findViewById(R.id.JobPrflBtn_Options).performClick();
        Intent options = shadowOf(dialog).getNextStartedActivity();
        assertEquals(OptionActivity.class.getName(), options.getComponent().getClassName());
        OptionActivity plain = Robolectric.buildActivity(OptionActivity.class, options).setup().get();
        assertEquals(3, ((ListView) plain.findViewById(R.id.ListIconView)).getCount());

        ShadowNativeLibGdk0lang.setModIta(true);
        OptionActivity cloud = Robolectric.buildActivity(OptionActivity.class, options).setup().get();
        ListView rows = cloud.findViewById(R.id.ListIconView);
        assertEquals(5, rows.getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(JDlgCloudCreateAccount.class.getName(),
                shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
    }
}
