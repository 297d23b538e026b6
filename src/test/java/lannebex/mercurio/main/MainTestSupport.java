package lannebex.mercurio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * What the job tests share: the main screen behind the licence check with a job open, its grid
 * cells, the program's toasts, started screens and background tasks.
 */
public final class MainTestSupport {

    private MainTestSupport() {}

    /** The screen in front; as on a device, it is paused when another screen comes up. */
    private static ActivityController<?> front;
    private static ActivityController<MercurioMain> mainScreen;

    private static void toFront(ActivityController<?> screen) {
        // (a screen of an earlier test belongs to another application run)
        if (front != null && front != screen && front.get().getApplication() == RuntimeEnvironment.getApplication())
            front.pause();
        front = screen;
    }

    /** The screens bind the program's own services (host-wide binding); background tasks run at once. */
    public static void setUpHost() throws Exception {
        ProgramServices.bind();
        runTasksInline();
    }

    /** Background tasks run at once, their results on the next idle of the main looper. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the main screen behind the licence check; with no job open it starts the profiles dialog. */
    public static MercurioMain startMain() {
        opened.clear();
        mainScreen = Robolectric.buildActivity(MercurioMain.class);
        toFront(mainScreen);
        mainScreen.setup();
        idle();
        return mainScreen.get();
    }

    /** Starts the main screen and answers its profiles dialog with a new job "Site" and a saved profile of that type. */
    public static MercurioMain openNewJob(String profile, int type) {
        long h = NativeLibGmw2scom.UserProfile_NewInstance();
        NativeLibGmw2scom.UserProfile_SetProfileName(h, profile);
        NativeLibGmw2scom.UserProfile_SetProfileType(h, type);
        NativeLibGmw2scom.UserProfile_SaveProfile(h);
        MercurioMain main = startMain();
        Intent profiles = shadowOf(main).getNextStartedActivity();
        assertEquals(JDlgProfiles.class.getName(), profiles.getComponent().getClassName());
        Intent chosen = new Intent().putExtra("IsANewFile", true).putExtra("CloudId", -1L)
                .putExtra("PathJobFile", NativeLibGdk1io.GetJobFolderNoSlash() + "/Site.gpf")
                .putExtra("ProfileName", profile);
        shadowOf(main).receiveResult(profiles, Activity.RESULT_OK, chosen);
        idle();
        return main;
    }

    /** A new group of the archive with the points P1 (100, 200, 10), P2 (130, 240, 12), P3 (160, 200, 11). */
    public static long[] archivePoints() {
        long lib = NativeLibGmw8flce.GetLibPnt();
        NativeLibGmw3dtpn.LibPnt_AddGrp(lib, true);
        int group = NativeLibGmw3dtpn.LibPnt_GetNoGrps(lib) - 1;
        double[][] xyz = {{100, 200, 10}, {130, 240, 12}, {160, 200, 11}};
        long[] points = new long[xyz.length];
        for (int i = 0; i < xyz.length; i++) {
            points[i] = NativeLibGmw3dtpn.LibPnt_AddPtn(lib, group, true);
            NativeLibGmw2dtgn.Egn_SetNomCoord(points[i], "P" + (i + 1), "", xyz[i][0], xyz[i][1], xyz[i][2]);
        }
        return points;
    }

    /** The titles of the grid's cells, in order. */
    public static ArrayList<Integer> cells(MercurioMain main) {
        GridView grid = main.findViewById(R.id.MainView_GridView);
        ListAdapter a = grid.getAdapter();
        ArrayList<Integer> titles = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) titles.add((Integer) a.getView(i, null, grid).getTag());
        return titles;
    }

    /** Taps the grid cells with these titles, one after the other. */
    public static void tap(MercurioMain main, int... titles) {
        if (mainScreen != null && mainScreen.get() == main && front != mainScreen) {
            toFront(mainScreen);
            mainScreen.resume();
        }
        GridView grid = main.findViewById(R.id.MainView_GridView);
        for (int title : titles) {
            int i = cells(main).indexOf(title);
            assertTrue("cell " + str(title), i >= 0);
            View cell = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
            idle();
        }
    }

    /** Grid Arc > ArchGrid of MercurioMain's home page, showing one section (2 a station's points, 4 a GPS group's): its rows. */
    public static JDlgMercurioGridView.GridAdapterBase gridRows(MercurioMain main, int section) {
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchGrid);
        JDlgMercurioGridView grid = open(JDlgMercurioGridView.class, next(main, JDlgMercurioGridView.class));
        ((Spinner) grid.findViewById(R.id.gridview_cmbSection)).setSelection(section);
        idle();
        return (JDlgMercurioGridView.GridAdapterBase) ((TableFixHeaders) grid.findViewById(R.id.gridview_tableData)).getAdapter();
    }

    /** The next screen the activity started, checked to be of the given class. */
    public static Intent next(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Opens a screen with the Intent the program started it with; the screen in front is paused. */
    public static <T extends Activity> T open(Class<T> screen, Intent started) {
        ActivityController<T> next = Robolectric.buildActivity(screen, started);
        toFront(next);
        next.setup();
        idle();
        opened.put(next.get(), next);
        return next.get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> opened = new java.util.HashMap<>();

    /** Back to a screen opened before, as when the screen over it has closed: that screen is resumed. */
    public static void backTo(Activity screen) {
        ActivityController<?> controller = opened.get(screen);
        toFront(controller);
        controller.resume();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last toast the program showed (its toasts carry a custom view). */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        TextView text = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.custom_toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The class names of the screens the activity started, in order. */
    public static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** Rotates the screen the Intent starts while the given tab is shown: it reopens on that tab's page. */
    public static <T extends Activity> T rotateOn(Class<T> screen, Intent start, int tab) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, start).setup();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(tab));
        T dlg = controller.recreate().get();
        assertEquals(str(tab), ((TabHost) dlg.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertTrue(dlg.getFragmentManager().findFragmentByTag(str(tab)).isVisible());
        return dlg;
    }

    /** Lays a list or grid out 300 x 100 px and scrolls it past its first row, so its adapter hands reused views out. */
    public static void scrollPastFirstRow(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 100);
        list.scrollListBy(list.getChildAt(0).getHeight() + 1);
    }
}
