/*
 * Builds and drives a two-level expandable list in which named groups each own a list of
 * sub-entries, and both levels carry a long data value. addListSubItem fills a name-keyed map and
 * an ordered group list, and onCreate hands that ordered list to the ExpandableListAdapter it
 * creates. Group and child clicks are turned back into those data values, stored as the adapter's
 * selection and reported to the parent callback. onCreate must run before expandAll, collapseAll,
 * the selection methods or onMeasured, since they all use the view and adapter it sets.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class JMercurioListAdapter implements IJDlgOnMeasure{

    IJDlgExpandableList m_Parent;
    private MercurioExpandableListView m_List;
    /**
     * Finds a group by name so repeated adds reuse it; m_ArrayList holds the same entries in
     * insertion order, and that order gives the positions the click handlers look up.
     */
    private LinkedHashMap<String, ListItemType> m_ListItemMap = new LinkedHashMap<String, ListItemType>();
    private ArrayList<ListItemType> m_ArrayList = new ArrayList<ListItemType>();
    private ExpandableListAdapter m_ListAdapter;
    /**
     * Position of the group clicked last, or -1 before any group click and after a child click.
     */
    private int m_iLastGroupSel;

    public JMercurioListAdapter() {
    }

    public void onCreate(Context a_Context, MercurioExpandableListView a_ListView, IJDlgExpandableList a_Parent, Bundle savedInstanceState) {

        m_List = a_ListView;
        m_Parent = a_Parent;
        m_List.setMeasureListener(this);

        m_ListAdapter = new ExpandableListAdapter(a_Context, m_ArrayList);

        // Attach the adapter to the expandable list view.
        m_List.setAdapter(m_ListAdapter);
        expandAll();
        m_List.setOnChildClickListener(m_ListItemClicked);
        m_List.setOnGroupClickListener(m_ListGroupClicked);
        m_iLastGroupSel = -1;
    }

    /**
     * Returns the group's index in m_ArrayList; adding "A", then "B", then "A" returns 0, 1, 0,
     * and the third call appends its sub-entry to A. a_iItemData is stored only when the group is
     * new. An empty sub-entry name is skipped unless a_bCanBeEmpty is set, so a group can exist
     * with no children.
     */
    public int addListSubItem(String a_sListItem, long a_iItemData, String a_sListSubItem, long a_iSubItemData, boolean a_bCanBeEmpty){
        ListItemType listItemType = m_ListItemMap.get(a_sListItem);
        if (listItemType == null){
            listItemType = new ListItemType();
            listItemType.setName(a_sListItem);
            listItemType.setItemData(a_iItemData);
            m_ListItemMap.put(a_sListItem,listItemType);
            m_ArrayList.add(listItemType);
        }
        ArrayList<ListSubItemType> subitemList = listItemType.getSubItemList();
        if (a_bCanBeEmpty || !a_sListSubItem.isEmpty()){
            ListSubItemType listSubItemType = new ListSubItemType();
            listSubItemType.setName(a_sListSubItem);
            listSubItemType.setItemData(a_iSubItemData);
            subitemList.add(listSubItemType);
            listItemType.setSubItemList(subitemList);
        }
        return m_ArrayList.indexOf(listItemType);
    }


    /**
     * With a_bForced a new group is appended even when the name exists; the map then points to the
     * newest one while the older one stays in the list, so getItemData(String) returns the newest
     * group's data.
     */
    public int addListSubItem(String a_sListItem, long a_iItemData, String a_sListSubItem, long a_iSubItemData, boolean a_bCanBeEmpty, boolean a_bForced){
        ListItemType listItemType = m_ListItemMap.get(a_sListItem);
        if (listItemType == null || a_bForced){
            listItemType = new ListItemType();
            listItemType.setName(a_sListItem);
            listItemType.setItemData(a_iItemData);
            m_ListItemMap.put(a_sListItem,listItemType);
            m_ArrayList.add(listItemType);
        }
        ArrayList<ListSubItemType> subitemList = listItemType.getSubItemList();
        if (a_bCanBeEmpty || !a_sListSubItem.isEmpty()){
            ListSubItemType listSubItemType = new ListSubItemType();
            listSubItemType.setName(a_sListSubItem);
            listSubItemType.setItemData(a_iSubItemData);
            subitemList.add(listSubItemType);
            listItemType.setSubItemList(subitemList);
        }
        return m_ArrayList.indexOf(listItemType);
    }


    /**
     * Clears data only; expandAll is the method here that calls notifyDataSetChanged.
     */
    public void clearAll(){
        m_ListItemMap.clear();
        m_ArrayList.clear();
    }

    public void expandAll()
    {
        int count = m_ListAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            m_List.expandGroup(i);
        }
        m_ListAdapter.notifyDataSetChanged();
    }

    public void collapseAll()
    {
        int count = m_ListAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            m_List.collapseGroup(i);
        }
    }

    private ExpandableListView.OnChildClickListener m_ListItemClicked = new ExpandableListView.OnChildClickListener() {

        // Positions map to entries through m_ArrayList. Data values are cast to int for the
        // selection, while the parent receives the full long values. Returning false leaves the
        // click to the view's default handling, and resetting m_iLastGroupSel makes the next group
        // click count as a new selection.
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            boolean bRes = false;
            ListItemType listItemType = m_ArrayList.get(groupPosition);
            ListSubItemType listSubItemType = listItemType.getSubItemList().get(childPosition);
            setItemtoSelect((int)listItemType.getItemData(),(int)listSubItemType.getItemData());
            m_ListAdapter.changeColorSelection(v);
            m_Parent.onExpandableListSelChanged(bRes, listItemType.getItemData(), listSubItemType.getItemData());
            m_iLastGroupSel = -1;
            return bRes;
        }
    };

    private ExpandableListView.OnGroupClickListener m_ListGroupClicked = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            // Clicking group 2 twice returns true then false: the first click only selects it, and
            // the second lets the view expand or collapse it.
            boolean bRes;

            // Consume the click (no expand/collapse) when a different group gets selected
            bRes = m_iLastGroupSel!= groupPosition;
            ListItemType listItemType = m_ArrayList.get(groupPosition);
            // A sub-item of -1 marks that only the group is selected.
            setItemtoSelect((int)listItemType.getItemData(), -1);
            m_ListAdapter.changeColorSelection(v);
            m_Parent.onExpandableListSelChanged(true, listItemType.getItemData(), -1);

            m_iLastGroupSel = groupPosition;
            return bRes;
        }
    };

    public void setItemtoSelect(int a_iItem, int a_iSubItem){
        m_ListAdapter.setItemtoSelect(a_iItem, a_iSubItem);
    }

    public int getItemSelected(){
        return m_ListAdapter.getItemSelected();
    }

    public int getSubItemSelected(){
        return m_ListAdapter.getSubItemSelected();
    }

    /**
     * Returns 0 for an empty or unknown name, the same as a group whose stored data is 0.
     */
    public long getItemData(String a_sItem){
        long iResult = 0;
        if(!a_sItem.isEmpty()) {
            ListItemType listItemType = m_ListItemMap.get(a_sItem);
            if (listItemType != null){
                iResult = listItemType.getItemData();
            }
        }
        return iResult;
    }

    public long getItemData(int a_iItem){
        long iResult = 0;
        if(a_iItem >= 0 && a_iItem < m_ArrayList.size()) {
            ListItemType listItemType = m_ArrayList.get(a_iItem);
            if (listItemType != null){
                iResult = listItemType.getItemData();
            }
        }
        return iResult;
    }

    /**
     * Both indices are range-checked, so any out-of-range pair gives 0 rather than an exception.
     */
    public long getSubItemData(int a_iItem, int a_iSubItem){
        long iResult = 0;
        if(a_iItem >= 0 && a_iItem < m_ArrayList.size()) {
            ListItemType listItemType = m_ArrayList.get(a_iItem);
            if (listItemType != null){
                ArrayList<ListSubItemType> subitemList = listItemType.getSubItemList();
                if(a_iSubItem >= 0 && a_iSubItem < subitemList.size()) {
                    iResult = subitemList.get(a_iSubItem).getItemData();
                }
            }
        }
        return iResult;
    }

    @Override
    public void onMeasured(boolean a_bOnMeasure) {
        m_ListAdapter.onMeasured(a_bOnMeasure);
    }
}
