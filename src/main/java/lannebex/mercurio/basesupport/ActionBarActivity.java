/*
 * Base screen that swaps the platform action bar for a custom layout with a title, a page label, a
 * navigation button and a commands button, and sends every activity launch through one guard.
 * onCreate calls initActionBar; after that a subclass may call setPages and setCommands, which
 * both stop early when there is no action bar. The home button opens NavPagesDialog through
 * showNav, built from the page names, icons and isPageEnabled flags. The commands button opens a
 * QuickActionPopup filled by fillCommandMenu and gated by isCommandEnabled. Each launch makes this
 * window non-touchable and registers it with BaseApplication under the target's class name, and
 * onDestroy unregisters under its own class name.
 */
package lannebex.mercurio.basesupport;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.main.R;

import java.util.ArrayList;

public abstract class ActionBarActivity extends CloudBaseActivity {

    /**
     * Page entry for the navigation dialog: name and icon are shown, and id is what onPageSelected
     * and isPageEnabled receive. As a non-static inner class it can only be created through an
     * instance of this activity.
     */
    public class PageItem {
        String name;
        int id;
        int iconRes;

        public PageItem(String name, int id, int iconRes) {
            super();
            this.name = name;
            this.id = id;
            this.iconRes = iconRes;
        }
    }

    /**
     * Command entry for the popup: fillCommandMenu shows it only when both titleRes and iconRes
     * are non-zero, and id is what isCommandEnabled receives on a tap.
     */
    public class CommandItem {
        int id;
        int titleRes;
        int iconRes;

        public CommandItem(int id, int titleRes, int iconRes) {
            super();
            this.id = id;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    protected View actionBarView = null;
    /**
     * Null until setPages; the page helpers below read it without a null check, so they need
     * setPages to have run.
     */
    private ArrayList<PageItem> pages = null;
    /**
     * Position of the current page in pages, -1 when none is set or the default id was not found;
     * passed to the navigation dialog as the selected row.
     */
    private int pageIndex = -1;
    /**
     * Null until setCommands; showCommandsMenu and fillCommandMenu read it.
     */
    private ArrayList<CommandItem> commands2 = null;
    /**
     * Popup height computed by setCommands; 0 leaves the popup at its own height.
     */
    private int popupHeight = (0);

    /**
     * Created on the first showNav and reused afterwards.
     */
    private NavPagesDialog navDialog = null;
    /**
     * Set once initActionBar has installed the custom view, so later calls return at once.
     */
    private boolean actionBarReady = false;
    protected boolean enabled = true;
    /**
     * False keeps the action bar's home button off; a screen sets it in its constructor.
     */
    protected boolean homeButtonEnabled = true;
    private Window window = null;

    /**
     * initActionBar runs right after super.onCreate, so homeButtonEnabled must already hold its
     * final value by then.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        initActionBar();
    }

    /**
     * Passes this class name to unregisterWindow because it is the key under which the screen that
     * launched this one registered its window in startActivity.
     */
    @Override
    protected void onDestroy() {
        ((BaseApplication) getApplication()).unregisterWindow(this
                .getClass().getName());
        super.onDestroy();
    }

    /**
     * Records the launch time with BaseApplication, then launches through the guarded path below;
     * the other three launch overloads repeat the same steps.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        ((BaseApplication) getApplicationContext())
                .setLastTouchTime(System.currentTimeMillis());

        // The window is stored under the target's class name and made non-touchable before
        // launching, so taps on this screen are ignored while the next one opens. An intent with
        // no component (a system screen such as the Bluetooth request) leaves the window as it is,
        // since no screen of the app would unregister it.
        try {
            // inibite finestre precedenti.
            Window window = this.getWindow();
            if (window != null && intent.getComponent() != null) {
                ((BaseApplication) getApplication()).registerWindow(intent
                                .getComponent().getClassName(), window);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            // FLAG_ACTIVITY_CLEAR_TOP is added to every intent: if the target is already in the
            // task, the screens above it are finished and it comes to the top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            super.startActivityForResult(intent, requestCode);
        } catch (android.content.ActivityNotFoundException ex) {
            // Touch is restored only under the same condition that disabled it, so a launch that
            // never set the flag does not clear it.
            if (getWindow() != null && intent.getComponent() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            // The user gets an error toast instead of the exception propagating.
            CustomToast.makeErrorToast(ActionBarActivity.this,
                    R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same steps as the two-argument form, with options passed through to the platform.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {

        ((BaseApplication) getApplicationContext())
                .setLastTouchTime(System.currentTimeMillis());

        try {
            // inibite finestre precedenti.
            Window window = this.getWindow();
            if (window != null && intent.getComponent() != null) {
                ((BaseApplication) getApplication()).registerWindow(intent
                                .getComponent().getClassName(), window);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            super.startActivityForResult(intent, requestCode, options);
        } catch (android.content.ActivityNotFoundException ex) {
            if (getWindow() != null && intent.getComponent() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            CustomToast.makeErrorToast(ActionBarActivity.this,
                    R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same guard for a launch that expects no result.
     */
    @Override
    public void startActivity(Intent intent) {

        ((BaseApplication) getApplicationContext())
                .setLastTouchTime(System.currentTimeMillis());

        try {
            // inibite finestre precedenti.
            Window window = this.getWindow();
            if (window != null && intent.getComponent() != null) {
                ((BaseApplication) getApplication()).registerWindow(intent
                                .getComponent().getClassName(), window);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            super.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            if (getWindow() != null && intent.getComponent() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            CustomToast.makeErrorToast(ActionBarActivity.this,
                    R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same guard, passing options through.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {

        ((BaseApplication) getApplicationContext())
                .setLastTouchTime(System.currentTimeMillis());

        try {
            // inibite finestre precedenti.
            Window window = this.getWindow();
            if (window != null && intent.getComponent() != null) {
                ((BaseApplication) getApplication()).registerWindow(intent
                                .getComponent().getClassName(), window);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            super.startActivity(intent, options);
        } catch (android.content.ActivityNotFoundException ex) {
            if (getWindow() != null && intent.getComponent() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            CustomToast.makeErrorToast(ActionBarActivity.this,
                    R.string.ActivitiNotFoudMsg, Toast.LENGTH_LONG).show();
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Hook asked for each page every time the navigation dialog opens; the default lets every page
     * be chosen.
     */
    protected boolean isPageEnabled(int id) {
        return true;
    }

    /**
     * Hook asked when a command is tapped in the popup; returning false keeps the popup open and
     * refills it.
     */
    protected boolean isCommandEnabled(int id) {
        return true;
    }

    public void onCommandSelected(String label, int command) {
    }

    /**
     * Receives a page id, not a position; called from selectPage and from itemSelectedListener.
     */
    protected void onPageSelected(int id) {
    }

    /**
     * Told to show the screen's data again; a screen that has any overrides it.
     */
    protected void refreshData() {
    }

    /**
     * The argument is used both as the stored pageIndex and as a position into pages, so it must
     * lie in 0..pages.size()-1. For pages with ids 10 and 20, selectPage(1) reports id 20.
     */
    public void selectPage(int id) {
        pageIndex = id;
        onPageSelected(pageIdAt(id));
    }

    @SuppressLint("InflateParams")
    protected void initActionBar() {

        if (actionBarReady)
            return;
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        actionBarReady = true;
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(homeButtonEnabled);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        actionBarView = inflater.inflate(R.layout.lbs_actionbar_layout, null);

        TextView txtTitle = (TextView) actionBarView
                .findViewById(R.id.actionbar_txtTitle);
        txtTitle.setText(getTitle());
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);

    }

    /**
     * Stores items and marks defaultRes as current. With page ids 10 and 20 and defaultRes 20,
     * pageIndex becomes 1 and the label shows that page's name; an id not in the list gives -1 and
     * an empty label. The home button is then wired to open the navigation dialog.
     */
    protected void setPages(ArrayList<PageItem> items, int defaultRes) {
        if (getActionBar() == null)
            return;
        pages = items;
        pageIndex = indexOfPage(defaultRes);
        updatePageTitle(defaultRes);

        ImageButton btnHome = (ImageButton) actionBarView
                .findViewById(R.id.actionbar_btnHome);
        btnHome.setClickable(true);
        btnHome.setImageResource(R.drawable.lbs_nav);
        btnHome.setOnClickListener(homeClickListener);
    }

    /**
     * Needs actionBarView, so it applies only once initActionBar has found an action bar.
     */
    protected void setHomeClickable(boolean changeable) {
        ImageButton btnHome = (ImageButton) actionBarView
                .findViewById(R.id.actionbar_btnHome);
        btnHome.setClickable(changeable);
    }

    /**
     * Each command adds 90 to a base of 4, so three commands give 90*3+4 = 274, which
     * showCommandsMenu passes to the popup. The commands button is made visible here.
     */
    protected void setCommands(ArrayList<CommandItem> items) {
        if (getActionBar() == null)
            return;
        commands2 = items;
        popupHeight = (90 * commands2.size()) + 4;
        ImageButton btnMenu = (ImageButton) actionBarView
                .findViewById(R.id.actionbar_btnCommands);
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(commandsClickListener);
    }

    /**
     * Routes to the CharSequence overload so the custom title is updated too.
     */
    @Override
    public void setTitle(int titleId) {
        this.setTitle(getResources().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);

        // Before initActionBar there is no custom view, so only the platform title is set.
        if (actionBarView == null)
            return;

        TextView txtTitle = (TextView) actionBarView
                .findViewById(R.id.actionbar_txtTitle);
        txtTitle.setText(title);

    }

    /**
     * Does nothing before setPages; looks the name up by page id, not by position, and shows the
     * page label.
     */
    protected void updatePageTitle(int resId) {
        if (pages == null) {
            return;
        }
        String name = pageNameOf(resId);
        TextView txtPageTitle = (TextView) actionBarView
                .findViewById(R.id.actionbar_txtPage);
        txtPageTitle.setVisibility(View.VISIBLE);
        txtPageTitle.setText(name);
    }

    /**
     * The dialog is created once. The isVisible check keeps repeated taps from showing it twice,
     * and names, icons and enabled flags are rebuilt on each opening so isPageEnabled is asked
     * afresh.
     */
    private void showNav() {
        if (navDialog == null) {
            navDialog = new NavPagesDialog();
        }
        if (!navDialog.isVisible()) {
            FragmentManager fm = getFragmentManager();
            ArrayList<String> names = getPageNames();
            ArrayList<Integer> icons = getPageImages();
            ArrayList<Boolean> enabled = getPageEnables();

            navDialog.setItems(names, icons, enabled, pageIndex);
            navDialog.show(fm, "dlgNavPages");

            // show commits the fragment transaction later; executing it now makes getDialog return
            // the created dialog for the window settings below.
            fm.executePendingTransactions();

            Dialog dialog = navDialog.getDialog();
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams windowParams = dialogWindow
                    .getAttributes();

            double ratio = ((BaseApplication) getApplication())
                    .getScaleFactor();

            // The left offset 10, top offset 70 and width 200 are scaled by the application's
            // scale factor through DimensionUtils.
            int leftDelta = DimensionUtils.scaleDimension(getResources(), 10,
                    ratio);
            int topDelta = DimensionUtils.scaleDimension(getResources(), 70,
                    ratio);
            int dialogWidth = DimensionUtils.scaleDimension(getResources(),
                    200, ratio);

            // Gravity LEFT|TOP makes x and y offsets from the top-left corner.
            windowParams.gravity = Gravity.LEFT | Gravity.TOP;
            windowParams.x = (leftDelta);
            windowParams.y = (topDelta);
            windowParams.width = (dialogWidth);
            windowParams.windowAnimations = android.R.style.Animation_Toast;
            dialogWindow.setAttributes(windowParams);

            dialogWindow
                    .setBackgroundDrawableResource(R.drawable.lbs_background_little_activity);

        }
    }

    /**
     * showNav runs from onThrottledClick; setPages attaches this listener to the home button.
     */
    ThrottledClickListener homeClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            showNav();
        }
    };

    /**
     * A new popup is built and filled on every tap. When a tapped command is disabled,
     * setDismissOnClick(false) keeps the popup open and the menu is refilled.
     */
    protected void showCommandsMenu(View v) {
        final QuickActionPopup popup = new QuickActionPopup(v.getContext());

        fillCommandMenu(popup);

        popup.setActionListener(new QuickActionPopup.ActionListener() {
            @Override
            public void onActionClick(QuickActionPopup actionPopup,
                                      int group, int id) {
                boolean enabled = isCommandEnabled(id);
                popup.setDismissOnClick(enabled);
                if (!enabled) {
                    fillCommandMenu(popup);
                }
            }
        });

        // The height is forced only after setCommands has computed it.
        if (popupHeight > 0) {
            popup.setPopupHeight(popupHeight);
        }
        popup.show(v);
    }

    /**
     * Attached to the commands button by setCommands.
     */
    ThrottledClickListener commandsClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            showCommandsMenu(v);
        }
    };

    /**
     * Converts the list position to the page id before calling onPageSelected.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            int pageId = pageIdAt(position);
            onPageSelected(pageId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Clears first, so that refilling the same popup after a disabled tap does not duplicate
     * entries; items with a zero title or icon resource are skipped.
     */
    protected void fillCommandMenu(QuickActionPopup popup) {
        popup.clearActions();

        for (int i = 0, count = commands2.size(); i < count; i++) {
            CommandItem item = commands2.get(i);
            if (item.titleRes != 0 && item.iconRes != 0) {
                NavItem navItem = new NavItem(item.id, getResources()
                        .getString(item.titleRes), getResources().getDrawable(
                        item.iconRes));
                popup.addAction(navItem);
            }
        }
    }

    /**
     * The three lists below follow the order of pages, so index i in each describes pages.get(i),
     * matching pageIndex in the dialog.
     */
    private ArrayList<String> getPageNames() {
        int size = pages.size();
        ArrayList<String> result = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) {
            result.add(pages.get(i).name);
        }
        return result;
    }

    private ArrayList<Integer> getPageImages() {
        int size = pages.size();
        ArrayList<Integer> result = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++) {
            result.add(pages.get(i).iconRes);
        }
        return result;
    }

    private ArrayList<Boolean> getPageEnables() {
        int size = pages.size();
        ArrayList<Boolean> result = new ArrayList<Boolean>(size);
        for (int i = 0; i < size; i++) {
            boolean enabled = isPageEnabled(pages.get(i).id);
            result.add(enabled);
        }
        return result;
    }

    /**
     * Position to id; a position outside pages throws IndexOutOfBoundsException.
     */
    private int pageIdAt(int itemIndex) {
        return pages.get(itemIndex).id;
    }

    /**
     * Returns the first position whose id matches, or -1.
     */
    private int indexOfPage(int itemId) {
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            if (pages.get(i).id == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Name of the first page with that id, or an empty string when none matches.
     */
    private String pageNameOf(int itemId) {
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            if (pages.get(i).id == itemId) {
                return pages.get(i).name;
            }
        }
        return "";
    }

    /**
     * Request codes 65000 and 66000 return a value string under sAngleValue or sDistValue, and
     * under iEditId the id of the GEditMeasUnit in this screen that receives it. super is called
     * for every request code after these two cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if success
        if (requestCode == 65000
                && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("sAngleValue");
                int iEditId = data.getIntExtra("iEditId", 0);
                // aggiornare edit opportuno (ricavo id da extra)

                GEditMeasUnit edtAng = (GEditMeasUnit) findViewById(iEditId);
                edtAng.setTextValue(result);
            }
        }

        // check if success
        if (requestCode == 66000
                && resultCode == RESULT_OK) {
            if (data != null) {
                String result = data.getStringExtra("sDistValue");
                int iEditId = data.getIntExtra("iEditId", 0);
                // aggiornare edit opportuno (ricavo id da extra)

                GEditMeasUnit edtDist = (GEditMeasUnit) findViewById(iEditId);
                edtDist.setTextValue(result);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A new CoordEditDialog is made on each call and given the title, group code, anchor,
     * orientation and the activity passed in.
     */
    public void launchActivity(String title, int nCodGroup, View anchor,
                               boolean bHorizontalOrient, ActionBarActivity actionBarActiv) {

        // attivo dialog e passo il callback
        CoordEditDialog dlgCoord = new CoordEditDialog();

        dlgCoord.show(title, nCodGroup, anchor, bHorizontalOrient,
                actionBarActiv);

    }
}
