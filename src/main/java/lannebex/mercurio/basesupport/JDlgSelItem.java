/*
 * Shows a list of names with images in a dialog-style activity and returns the tapped row's
 * position as "iSelIndex". The title resource and both lists come from the launching intent. Two
 * layout listeners record the first measured heights of the title and the list, and resizeWindow
 * fits the window to them once both are known, capped at a scaled maximum. A tap highlights the
 * row in the adapter, then posts a message whose handler finishes the activity with the result.
 */
package lannebex.mercurio.basesupport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.main.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JDlgSelItem extends ActionBarActivity {

    private LinearLayout mainLayout;
    private TextView titleView;
    private ListView itemList;

    /**
     * Both heights stay 0 until the first layout pass measures them, and resizeWindow waits until
     * both are non-zero.
     */
    private int titleHeight = 0;
    private int listHeight = 0;
    /**
     * Created with the activity. The constructor gives it a weak back-reference so a queued
     * message does not keep the activity alive.
     */
    private SelectHandler messageHandler = new SelectHandler();

    /**
     * Message 1 carries the selected position as an Integer in obj. Other message codes are
     * ignored.
     */
    static class SelectHandler extends Handler {
        private WeakReference<JDlgSelItem> activity = null;

        public void setActivity(WeakReference<JDlgSelItem> activity) {
            this.activity = activity;
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // get() is assumed non-null, meaning the activity is still reachable when the
                    // message runs.
                    activity.get().finishWithResult((Integer) msg.obj);
                    break;
            }
        }
    }

    public JDlgSelItem() {
        // Done in the constructor, before onCreate, so the handler can reach the activity as soon
        // as any click is possible.
        messageHandler.setActivity(new WeakReference<JDlgSelItem>(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lbs_activity_mercurio_selitem);
        mainLayout = (LinearLayout) findViewById(R.id.selitem_layMain);
        titleView = (TextView) findViewById(R.id.selitem_txtTitle);
        itemList = (ListView) findViewById(R.id.selitem_lstItems);
        itemList.setOnItemClickListener(itemClickListener);
        itemList.addOnLayoutChangeListener(listLayoutListener);
        titleView.addOnLayoutChangeListener(titleLayoutListener);

        int titleResId = 0;
        ArrayList<String> names = null;
        ArrayList<Integer> images = null;

        // Title and items come only from the launching intent, which is still available after
        // recreation.
        Intent intent = getIntent();
        // A title id of 0 means no title. "vImgs" is passed to the adapter together with the
        // names, presumably one image per row.
        titleResId = intent.getIntExtra("iTitleId", 0);
        names = intent.getStringArrayListExtra("vNames");
        images = intent.getIntegerArrayListExtra("vImgs");

        if (titleResId != 0) {
            String title = getResources().getString(titleResId);
            titleView.setText(title);
        }

        // A missing or empty name list leaves the list without an adapter.
        setupList(names, images);
    }

    /*
     * handlers
     */

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectItem(position);
                }
            };

    /**
     * Runs on every layout but acts only on the first one, recognised by all old bounds being
     * zero. The list's full height is then computed as rows × row height + dividers between rows.
     * For example, 5 rows of 40 px with 1 px dividers give 200 + 4 = 204.
     */
    View.OnLayoutChangeListener listLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(
                View view,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {

            if (oldLeft == 0 && oldTop == 0 && oldRight == 0 && oldBottom == 0) {
                ListView listView = (ListView) view;
                int itemRows = listView.getCount();
                View sampleItem = listView.getChildAt(0);
                // With no row laid out yet, listHeight stays 0, so resizeWindow keeps skipping and
                // the window keeps its default size.
                if (sampleItem == null) {
                    return;
                }
                int rowHeight = sampleItem.getMeasuredHeight();
                float totalHeight = rowHeight * itemRows + listView.getDividerHeight() * (itemRows - 1);
                listHeight = (int) totalHeight;
                resizeWindow();
            }
        }
    };

    /**
     * Records the title's height on its first layout only, in the same way as the list listener.
     */
    View.OnLayoutChangeListener titleLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(
                View view,
                int left,
                int top,
                int right,
                int bottom,
                int oldLeft,
                int oldTop,
                int oldRight,
                int oldBottom) {

            if (oldLeft == 0 && oldTop == 0 && oldRight == 0 && oldBottom == 0) {
                titleHeight = view.getMeasuredHeight();
                resizeWindow();
            }
        }
    };


    /*
     * other functions
     */

    private void resizeWindow() {
        // The two listeners can fire in either order, so whichever one fires second performs the
        // resize.
        if (listHeight == 0 || titleHeight == 0) {
            return;
        }

        ViewGroup.MarginLayoutParams listMarginParams = (ViewGroup.MarginLayoutParams) itemList.getLayoutParams();
        ViewGroup.MarginLayoutParams titleMarginParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        // Adds the container's vertical padding and both views' vertical margins, so the window
        // height is content plus spacing.
        int vpad = mainLayout.getPaddingTop() + mainLayout.getPaddingBottom() +
                listMarginParams.topMargin + listMarginParams.bottomMargin +
                titleMarginParams.topMargin + titleMarginParams.bottomMargin;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = listHeight + titleHeight + vpad;

        BaseApplication app = (BaseApplication) getApplication();
        double scaleFactor = app.getScaleFactor();
        // The height is capped at 390 units scaled by the application's scale factor. A taller
        // list is cut to that height.
        int maxH = DimensionUtils.scaleDimension(getResources(), 390, scaleFactor);
        if (layoutParams.height > maxH) {
            layoutParams.height = maxH;
        }
        getWindow().setAttributes(layoutParams);
    }

    private void finishWithResult(int selIdx) {
        Intent intent = new Intent();
        intent.putExtra("iSelIndex", selIdx);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Highlights the row first, then defers finishing to the handler, which runs it in a later
     * message.
     */
    private void selectItem(int selIdx) {
        // Assumes setupList installed this adapter type, which happens only when names were given.
        SpinnerImageTextAdapter adapter = (SpinnerImageTextAdapter) itemList.getAdapter();
        adapter.setSelectedPosition(selIdx);
        messageHandler.obtainMessage(1, Integer.valueOf(selIdx)).sendToTarget();
    }

    private void setupList(ArrayList<String> names, ArrayList<Integer> images) {
        // setup the list
        if (names == null || names.isEmpty()) {
            return;
        }

        SpinnerImageTextAdapter adapter = new SpinnerImageTextAdapter(this, names, images);
        itemList.setAdapter(adapter);
    }
}
