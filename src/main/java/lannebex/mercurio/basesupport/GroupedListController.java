/*
 * Builds a two-level list of named groups and their entries and drives a
 * MercurioExpandableListView through a GroupedListAdapter. groups keeps the groups in insertion
 * order and is the same list handed to the adapter, while groupMap finds a group by name. Every
 * add method goes through addEntry, and changes appear once expandAll, expandGroup or refreshList
 * notifies the adapter. attach must run before any method that touches the adapter or the list
 * view. Taps set the adapter's selection and highlight and report to the SelectionListener, and
 * onMeasured from the list view locks or unlocks selection.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GroupedListController implements IJDlgOnMeasure {

	private MercurioExpandableListView listView;
	private GroupedListAdapter adapter;
	SelectionListener listener;

	/**
	 * Position of the group clicked last, -1 after attach or after a child click; the group click
	 * listener compares against it.
	 */
	private int selectedGroup;
	private LinkedHashMap<String, NodeGroup> groupMap = new LinkedHashMap<String, NodeGroup>();
	/**
	 * Same list the adapter displays, in insertion order; addEntry returns positions in it.
	 */
	private ArrayList<NodeGroup> groups = new ArrayList<NodeGroup>();

	/**
	 * selectChild gets the group and child ids, deselectChild their positions. Returning false
	 * lets the list carry on with its own click handling.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			NodeGroup group = groups.get(groupPosition);
			NodeItem child = group.getItems().get(childPosition);
			selectChild((int) group.getId(), (int) child.getId());
			deselectChild(groupPosition, childPosition);
			adapter.highlightView(v);
			listener.onSelectionChanged(false, group.getId(), child.getId());
			selectedGroup = -1;
			return false;
		}
	};

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes the click, so the list does not toggle the group. With
			// selectedGroup -1, a click on group 2 returns true and the group stays as it is; a
			// second click on group 2 returns false and the list expands or collapses it.
			boolean expanded = (selectedGroup != groupPosition);
			NodeGroup group = groups.get(groupPosition);
			selectChild((int) group.getId(), -1);
			deselectChild(groupPosition, -1);
			adapter.highlightView(v);
			listener.onSelectionChanged(true, group.getId(), -1);
			selectedGroup = groupPosition;
			return expanded;
		}
	};

	/**
	 * Creates the adapter over groups and registers this controller as measure listener before the
	 * click listeners; selectedGroup starts at -1.
	 */
	public void attach(Context context, MercurioExpandableListView listView,
			SelectionListener listener, Bundle savedInstanceState) {
		this.listView = listView;
		this.listener = listener;
		this.listView.setMeasureListener(this);

		adapter = new GroupedListAdapter(context, groups);
		this.listView.setAdapter(adapter);
		expandAll();

		this.listView.setOnChildClickListener(childClickListener);
		this.listView.setOnGroupClickListener(groupClickListener);
		selectedGroup = -1;
	}

	/**
	 * A group is created when the name is new, or always when forceReplace is set, and the name
	 * then maps to the new group. An entry is added when its name is not empty or forceAdd is set,
	 * so an empty name without forceAdd adds just the group. A zero status or value leaves the
	 * defaults. Adding to A and then to B returns 0 and then 1.
	 */
	private int addEntry(String groupName, long groupId, int groupStatusColor,
			String entryName, long entryId, int entryValue,
			boolean forceAdd, boolean forceReplace) {

		NodeGroup group = groupMap.get(groupName);

		if (group == null || forceReplace) {
			group = new NodeGroup();
			group.setName(groupName);
			group.setId(groupId);
			if (groupStatusColor != 0) {
				group.setStatus(groupStatusColor);
			}
			groupMap.put(groupName, group);
			groups.add(group);
		}

		ArrayList<NodeItem> entries = group.getItems();

		if (forceAdd || !entryName.isEmpty()) {
			NodeItem entry = new NodeItem();
			entry.setName(entryName);
			entry.setId(entryId);
			if (entryValue != 0) {
				entry.setValue(entryValue);
			}
			entries.add(entry);
			group.setItems(entries);
		}

		return groups.indexOf(group);
	}

	/**
	 * The public add methods differ only in which of status, value and forceReplace they pass on,
	 * with zero meaning none.
	 */
	public int addGroupEntry(String groupName, long groupId, String entryName,
			long entryId, boolean forceAdd) {
		return addEntry(groupName, groupId, 0, entryName, entryId, 0, forceAdd,
				false);
	}

	public int addGroupEntryFlagged(String groupName, long groupId,
			String entryName, long entryId, boolean forceAdd,
			boolean forceReplace) {
		return addEntry(groupName, groupId, 0, entryName, entryId, 0, forceAdd,
				forceReplace);
	}

	public int addGroupEntryWithIcon(String groupName, long groupId,
			String entryName, long entryId, int entryIcon, boolean forceAdd) {
		return addEntry(groupName, groupId, 0, entryName, entryId, entryIcon,
				forceAdd, false);
	}

	public int addGroupEntryWithGroupIcon(String groupName, long groupId,
			int status, String entryName, long entryId, boolean forceAdd) {
		return addEntry(groupName, groupId, status, entryName, entryId, 0,
				forceAdd, false);
	}

	/**
	 * Does not notify the adapter; call expandAll or refreshList afterwards to show the cleared
	 * list.
	 */
	public void clearEntries() {
		groupMap.clear();
		groups.clear();
	}

	public void expandAll() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
		// The adapter is notified even when there are no groups, so a cleared list is shown.
		adapter.notifyDataSetChanged();
	}
	
	public void expandGroup (final int groupPosition) {
		
		// Positions outside 0..groupCount-1 are ignored, yet the adapter is still notified.
		if (groupPosition < 0 || groupPosition >= adapter.getGroupCount())
			;
		else
			listView.expandGroup(groupPosition);
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Collapses without notifying the adapter.
	 */
	public void collapseAll() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			listView.collapseGroup(i);
		}
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	public void selectChild(int group, int child) {
		adapter.setSelection(group, child);
	}

	public void deselectChild(int group, int child) {
		adapter.setPendingSelection(group, child);
	}

	public View selectedView() {
		return adapter.getHighlightedView();
	}

	public int selectedGroupIndex() {
		return adapter.getSelectedGroup();
	}

	public int selectedChildIndex() {
		return adapter.getPendingGroup();
	}
	
	public int groupCount () { return adapter.getPendingChild(); }

	public boolean containsGroup(String groupName) {
		// An empty name never counts as a group here.
		if (!groupName.isEmpty())
			return groupMap.get(groupName) != null;
		else
			return false;
	}

	/**
	 * Called by the list view set in attach; the flag goes straight to setSelectionLocked.
	 */
	@Override
	public void onMeasured(boolean enabled) {
		adapter.setSelectionLocked(enabled);
	}
}
