/*
 * Tabs are built only in onCreateView, indexed in step with GROUPS and TITLES. Each tab's tag
 * carries its group id, which is all that a tap passes on. setCadView must be called before the
 * first tap. selectToolbar and setToolbarActive need the tabs to exist, so they work only after
 * onCreateView.
 */
package lannebex.mercurio.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;

/**
 * The CAD view's menu bar: one tab per command group (the group ids 0, 65536 ... 1048576 that
 * JCADMenuBarCommands builds). A tap makes that group the active menu; the shown group's tab is
 * marked selected, and groups can be switched active or not.
 */
public class JCADMenuBar extends BaseFragment {
    /**
     * Index i of GROUPS and of TITLES describes the same tab, so both arrays must keep the same
     * length and order.
     */
    static final int[] GROUPS = {0, 65536, 131072, 262144, 524288, 1048576};
    static final int[] TITLES = {R.string.SubMenuFile, R.string.SubMenuMod, R.string.SubMenuVis,
            R.string.SubMenuDis, R.string.SubMenuStr, R.string.SubMenuOpz};
    JDlgMercurioCADView cadView;
    Button[] tabs = new Button[GROUPS.length];

    ThrottledClickListener tabClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // setTag boxed the int, so the tag comes back as an Integer and unboxes to the group
            // id; cadView is null until setCadView has run.
            cadView.setActiveMenu((Integer) v.getTag());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout bar = new LinearLayout(getActivity());
        for (int i = 0; i < GROUPS.length; i++) {
            tabs[i] = new Button(getActivity());
            tabs[i].setText(TITLES[i]);
            tabs[i].setTag(GROUPS[i]);
            tabs[i].setOnClickListener(tabClickListener);
            // A width of 0 with weight 1 gives every tab an equal share of the bar.
            bar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return bar;
    }

    public void setCadView(JDlgMercurioCADView view) {
        cadView = view;
    }

    /** Marks the tab of the given group as the one shown. */
    public void selectToolbar(int groupId) {
        for (int i = 0; i < GROUPS.length; i++) {
            // For example, selectToolbar(131072) selects only tabs[2]; an id not in GROUPS leaves
            // every tab unselected.
            tabs[i].setSelected(GROUPS[i] == groupId);
        }
    }

    /** Marks or unmarks the tab of the given group; other ids are not tabs. */
    public void setToolbarActive(int groupId, boolean bActive) {
        for (int i = 0; i < GROUPS.length; i++) {
            // Only an exact match changes a tab, and every other tab keeps its activated state.
            if (GROUPS[i] == groupId) {
                tabs[i].setActivated(bActive);
            }
        }
    }
}
