package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * File browser, as the instrument profiles screen opens it for a predefined profile: only files
 * with the asked extension are offered and the tapped one comes back as "filePathRet"; closing
 * the list returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileBrowserActivity open() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class);
        it.setAction("SelectFileAction");
        it.putExtra("dialogTitle", "Predefined");
        it.putExtra("startDirectoryPath", folder.getRoot().getPath() + "/");
        it.putExtra("showCannotRead", false);
        it.putExtra("filterExtensions", new String[] {".dat"});
        return Robolectric.buildActivity(FileBrowserActivity.class, it).setup().get();
    }

    @Test
    public void offersMatchingFilesAndReturnsTheTappedOne() throws IOException {
        File profile = folder.newFile("Std.dat");
        folder.newFile("notes.txt");

        FileBrowserActivity browser = open();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = list.getListView();
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals("Std.dat", entries.getAdapter().getItem(0));
        entries.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(profile.getPath(), shadowOf(browser).getResultIntent().getStringExtra("filePathRet"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void closingTheListReturnsNothing() {
        FileBrowserActivity browser = open();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
        assertTrue(browser.isFinishing());
    }
}
