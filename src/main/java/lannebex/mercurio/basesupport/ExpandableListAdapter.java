/*
 * Backs an expandable list whose groups are ListItemType entries and whose children are each
 * group's sub-item list, and highlights one selected group or child. The selection is a
 * group/child index pair set through setItemtoSelect, where child -1 means the group itself and
 * -1/-1 means none. As views are bound, the matching one is painted through changeColorSelection,
 * which remembers the last painted view so it can reset it to white. onMeasured switches that
 * painting off.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.ArrayList;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context m_Context;
    private ArrayList<ListItemType> m_ListItem;
    /**
     * Selected group index; -1 means none.
     */
    private int m_iGroupItem;
    /**
     * Selected child index within that group; -1 selects the group heading itself.
     */
    private int m_iChildItem;
    /**
     * View currently painted as selected; it is reset to white on the next selection paint.
     */
    private View m_ItemSel;
    /**
     * When true, changeColorSelection returns without painting or changing m_ItemSel.
     */
    private boolean m_bOnMeasure;

    public ExpandableListAdapter(Context context, ArrayList<ListItemType> dataList) {
        m_Context = context;
        m_ListItem = dataList;
        m_iGroupItem = -1;
        m_iChildItem = -1;
        m_ItemSel = null;
    }

    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<ListSubItemType> chList =
                m_ListItem.get(groupPosition).getSubItemList();
        return chList.get(childPosition);
    }

    /**
     * The child id is just its position within the group; group ids work the same way.
     */
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ListSubItemType detailInfo = (ListSubItemType) getChild(groupPosition, childPosition);
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) m_Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.lbs_child_row, parent, false);
        }

        TextView childItem = (TextView) convertView
                .findViewById(R.id.childItem);

        childItem.setText(detailInfo.getName().trim());

        // The selected child is painted, other children are reset to white; changeColorSelection
        // resets the view painted before it.
        if (m_iGroupItem == groupPosition && m_iChildItem == childPosition) {
            changeColorSelection(convertView);
        } else {
            @SuppressWarnings("deprecation")
            int iColorWhite = convertView.getResources().getColor(android.R.color.white);
            convertView.setBackgroundColor(iColorWhite);
        }

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {

        ArrayList<ListSubItemType> prodList =
                m_ListItem.get(groupPosition).getSubItemList();

        return prodList.size();
    }

    public Object getGroup(int groupPosition) {
        return m_ListItem.get(groupPosition);
    }

    public int getGroupCount() {
        return m_ListItem.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ListItemType listItemType =
                (ListItemType) getGroup(groupPosition);

        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) m_Context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(R.layout.lbs_group_heading, parent, false);
        }

        // Selection painting runs here and again below; the second call resets the same view to
        // white and repaints it blue, so the end color is the same.
        if (m_iGroupItem == groupPosition && m_iChildItem == -1) {
            changeColorSelection(convertView);
        }

        TextView heading = (TextView) convertView
                .findViewById(R.id.heading);

        heading.setText(listItemType.getName().trim());

        if (m_iGroupItem == groupPosition && m_iChildItem == -1) {
            changeColorSelection(convertView);
        } else {
            @SuppressWarnings("deprecation")
            int iColorWhite = convertView.getResources().getColor(android.R.color.white);
            convertView.setBackgroundColor(iColorWhite);
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    /**
     * Only stores the indices; views repaint on their next bind, such as after
     * notifyDataSetChanged.
     */
    public void setItemtoSelect(int a_iItem, int a_iSubItem) {

        m_iGroupItem = a_iItem;
        m_iChildItem = a_iSubItem;
    }

    public int getItemSelected() {

        return m_iGroupItem;
    }

    public int getSubItemSelected() {

        return m_iChildItem;
    }

    public void onMeasured(boolean a_bOnMeasure) { m_bOnMeasure = a_bOnMeasure; }

    /**
     * Example: if group 0's view was painted and then child (1,2) binds as selected, group 0's
     * view turns white, this view turns holo blue, and it becomes the one reset next time.
     */
    public void changeColorSelection(View v){
        if (m_bOnMeasure)
            return;
        @SuppressWarnings("deprecation")
        int iColorWhite = v.getResources().getColor(android.R.color.white);
        @SuppressWarnings("deprecation")
        int iColor = v.getResources().getColor(android.R.color.holo_blue_bright);
        if (m_ItemSel != null)
            m_ItemSel.setBackgroundColor(iColorWhite); /*white*/
        m_ItemSel = v;
        m_ItemSel.setBackgroundColor(iColor);
    }
}
