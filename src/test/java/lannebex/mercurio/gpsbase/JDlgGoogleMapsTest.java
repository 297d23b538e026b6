/*
 * Exercises the map download form reached from the CAD view, and the JDlgGoogleMaps screen it
 * starts, under Robolectric. openForm walks the real menus, setConversion puts a coordinate
 * conversion on the current GPS group directly in the native library, and assertMapOpensAt checks
 * the latitude and longitude extras of the started map. Tests replace ShadowPausedAsyncTask's
 * executor to keep the connectivity probe from running, or to run a save task on a worker thread,
 * and the executor is reset after each test.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job "map": the CAD view's download map (JDlgDownloadGoogleMaps) and the JDlgGoogleMaps it opens. */
@RunWith(RobolectricTestRunner.class)
public class JDlgGoogleMapsTest {

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    /** GPS home > Cad, then the CAD view's file group command 5 (download map, 1007). */
    private static JDlgDownloadGoogleMaps openForm(MercurioMain main) {
        tap(main, R.string.MainMenu_Cad);
        JDlgMercurioCADView cad = open(JDlgMercurioCADView.class, next(main, JDlgMercurioCADView.class));
        ((ViewGroup) cad.getFragmentManager().findFragmentById(R.id.MenuBarCADFragment).getView()).getChildAt(0).performClick();
        // The click above hits the first child of the menu bar fragment, taken as the file group
        // button; idle lets the CADCommands toolbar fill before it is searched.
        idle();
        ViewGroup toolbar = cad.findViewById(R.id.CADCommands);
        // Buttons are found by tag rather than by index, and every child tagged 5 is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (Integer.valueOf(5).equals(toolbar.getChildAt(i).getTag())) toolbar.getChildAt(i).performClick();
        return open(JDlgDownloadGoogleMaps.class, next(cad, JDlgDownloadGoogleMaps.class));
    }

    /** A conversion set on the group, as the conversion list sets it. */
    private static void setConversion() {
        long lib = NativeLibGmw8flce.GetLibGps();
        // The conversion is appended to the library's list, and the index that the add returns is
        // used to fetch it, so the group gets the new entry.
        NativeLibGmw3dtgp.GrpGps_SetConvCoord(NativeLibGmw3dtgp.LibGps_GetCurrGrp(lib),
                NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(lib, NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(lib)));
    }

    private static void assertMapOpensAt(JDlgDownloadGoogleMaps form, double lat, double lon) {
        form.findViewById(R.id.dlgshowgmap_btnDownload).performClick();
        Intent map = next(form, JDlgGoogleMaps.class);
        // The 1e-9 tolerance allows only double round-off, so the extras must carry the typed
        // values unchanged.
        assertEquals(lat, map.getDoubleExtra("dLatitud", 0), 1e-9);
        assertEquals(lon, map.getDoubleExtra("dLongitud", 0), 1e-9);
    }

    @Test
    public void downloadNeedsACoordinateConversionOnTheGroupAndOpensAtThePositionTyped() throws Exception {
        MercurioMain main = GpsbaseTestSupport.openGpsJob();
        GpsbaseTestSupport.newGroup(main);
        JDlgDownloadGoogleMaps form = openForm(main);
        ((TextView) form.findViewById(R.id.dlgshowgmap_edtLat)).setText("43.7228");
        ((TextView) form.findViewById(R.id.dlgshowgmap_edtLon)).setText("10.4017");
        // The group exists but has no conversion yet, so the form refuses with the data error and
        // starts nothing.
        form.findViewById(R.id.dlgshowgmap_btnDownload).performClick();
        assertEquals(form.getString(R.string.ToastMsgGMapDatiErr), lastToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        setConversion();
        assertMapOpensAt(form, 43.7228, 10.4017);
    }

    /** The form's GPS button takes the position the connected receiver reports; with none, nothing opens. */
    @Test
    public void theGpsButtonFillsThePositionFromTheReceiver() throws Exception {
        MercurioMain main = GpsbaseTestSupport.openGpsJob();
        // The receiver is connected before any position is set, so the first download attempt
        // finds no coordinates.
        GpsbaseTestSupport.connectReceiver(main);
        GpsbaseTestSupport.newGroup(main);
        setConversion();
        JDlgDownloadGoogleMaps form = openForm(main);
        form.findViewById(R.id.dlgshowgmap_btnDownload).performClick();
        assertEquals(form.getString(R.string.ToastMsgGMapCoordErr), lastToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        // The third value is not checked here; only latitude and longitude reach the map extras.
        ShadowNativeLibGmw8flce.setGpsPosition(43.8441, 10.5037, 52.0);
        form.findViewById(R.id.dlgshowgmap_btnGpsMeas).performClick();
        assertMapOpensAt(form, 43.8441, 10.5037);
    }

    @Test
    public void theMapIsFramedToTheImageSizeBeforeConfirmIsAllowed() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgGoogleMaps.class);
        // A 320 by 200 image at zoom 17, type 2; the map view must later take exactly this width
        // and height.
        start.putExtra("nImgDimensW", 320);
        start.putExtra("nImgDimensH", 200);
        start.putExtra("nImgZoom", 17);
        start.putExtra("nImgType", 2);
        start.putExtra("dLatitud", 45.5);
        start.putExtra("dLongitud", 9.2);
        // The connectivity probe is left unrun: the test makes no network access.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        JDlgGoogleMaps map = Robolectric.buildActivity(JDlgGoogleMaps.class, start).setup().get();
        View confirm = map.findViewById(R.id.dlgshowgmap_btnConfirm);
        assertFalse(confirm.isEnabled());

        // What the probe does once it has answered yes.
        map.new CheckInternetTask().showMap(true);
        // Flushes the main looper so the checks see the map as showMap left it.
        idle();
        assertTrue(confirm.isEnabled());
        View mapView = ((SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.dlgshowgmap_googleMap)).getView();
        assertEquals(320, mapView.getLayoutParams().width);
        assertEquals(200, mapView.getLayoutParams().height);

        map.findViewById(R.id.dlgshowgmap_btnCancel).performClick();
        // Cancel closes with RESULT_CANCELED, not with an image.
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
    }

    /** A snapshot that came back empty: the save task reports it from its own thread, and the map closes. */
    @Test
    public void anEmptySnapshotShowsTheDownloadErrorAndCloses() {
        // Lets setup start its probe task without running it.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        JDlgGoogleMaps map = Robolectric.buildActivity(JDlgGoogleMaps.class).setup().get();
        // From here, each task's background work runs on a fresh thread that is joined at once, so
        // it runs off the main thread yet has finished before execute returns; what it posts to
        // the main looper runs on idle.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            Thread worker = new Thread(command);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The null bitmap is the empty snapshot, and the task reports it from the worker thread.
        map.new SaveImageTask().execute((android.graphics.Bitmap) null);
        idle();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
        assertEquals(map.getString(R.string.ToastMsgGMapNoDownload), lastToast());
    }
}
