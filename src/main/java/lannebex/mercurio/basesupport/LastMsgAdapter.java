/*
 * Backs a list view of per-device message summaries, one row per device, and can highlight one row
 * as selected. Each row holds a device name, the last text, a time, an unread count and an id.
 * addItem appends a row, updateItem changes a row in place and setSelectedIndex moves the
 * highlight, and each of them calls notifyDataSetChanged so the list redraws. getView binds a row
 * to the lbs_row_listlastmsg layout and reuses a recycled view when it is given one.
 */
package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.ArrayList;

public class LastMsgAdapter extends BaseAdapter {
	//++ Internal data structure
	private ArrayList<LastMsgRow> items = new ArrayList<LastMsgAdapter.LastMsgRow>();
	
	//++ Internal usage
	private Activity activity = null;
	/**
	 * -1 highlights no row; there is no bounds check, so any out-of-range value also leaves every
	 * row unhighlighted.
	 */
	private int selectedIndex = -1;
	
	//++ CTOR
	public LastMsgAdapter(Activity activity) {
		super();
		this.activity = activity;
		this.items = new ArrayList<LastMsgAdapter.LastMsgRow>();
	}
	
	//++ CTOR
	public LastMsgAdapter(Activity activity, Bundle savedState) {
		super();
		// The saved state bundle is not read, so this constructor also starts with an empty list.
		this.activity = activity;
		
		//-- initialize
		this.items = new ArrayList<LastMsgAdapter.LastMsgRow>();
	}
	
	public class LastMsgRow {
		public String device;
		public String text;
		public int newMsgCount;
		public String time;
		public int id;

		private LastMsgRow(String device, String text, String time, int newMsgCount, int msgId) {
			// Strings are copied with new String, so a null device, text or time throws
			// NullPointerException here.
			this.device = new String(device);
			this.text = new String(text);
			this.time = new String(time);
			this.newMsgCount = newMsgCount;
			this.id = msgId;
		}
	}
	
	//+++ APPEND LastMsgRow
	public void addItem(String device, String text, int newMsgCount, String time, int id) {
		//-- Create new row
		LastMsgRow newItem = new LastMsgRow(device, text, time, newMsgCount, id);
		items.add(newItem);
		
		//-- Notify point of view changes
		notifyDataSetChanged();
	}
	
	//+++ UPDATE LastMsgRow
	public void updateItem(int index, String text, int newMsgCount, String time) {
		int numItems = items.size();
		// An out-of-range index returns without changing anything and without a redraw.
		if ((index < 0) || (index >= numItems)) {
			return;
		}
		
		//-- Obtain the row to manage
		LastMsgRow rowItem = items.get(index);
		rowItem.text = text;
		rowItem.newMsgCount = newMsgCount;
		rowItem.time = time;
		
		//-- Notify point of view changes
		notifyDataSetChanged();
	}
	
	//+++ SET Selected Item
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}
	
	//+++ GET
	public int getCount() {
		return items.size();
	}

	public Object getItem(int index) {
		// Returns the row's id boxed as an Integer, not the row itself.
		return (Object)items.get(index).id;
	}

	public long getItemId(int index) {
		return (long)items.get(index).id;
	}

	public View getView(int position, View selectedView, ViewGroup parent) {
		// A null view means there is nothing to recycle, so a fresh row is inflated; otherwise the
		// old view's children are bound again.
		if (selectedView == null) {
			selectedView = activity.getLayoutInflater().inflate(R.layout.lbs_row_listlastmsg, parent, false);
		}
		
		//-- Resolve views
		TextView deviceName = (TextView)selectedView.findViewById(R.id.row_listlastmsg_device);
		TextView lastMsgText = (TextView)selectedView.findViewById(R.id.row_listlastmsg_text);
		TextView numUnreadMsg = (TextView)selectedView.findViewById(R.id.row_listlastmsg_numnewmsgs);
		TextView timeText = (TextView)selectedView.findViewById(R.id.row_listlastmsg_time);
		
		//-- Get current row
		LastMsgRow row = items.get(position);
		
		//-- Bind data
		deviceName.setText(row.device);
		lastMsgText.setText(row.text);
		// An unread count of 3 shows "3!", while a count of 0 or less leaves the field blank.
		numUnreadMsg.setText((row.newMsgCount > 0) ? Integer.toString(row.newMsgCount) + "!" : "");
		timeText.setText(row.time);

		//-- Set highlight to selected row
		if (position == selectedIndex) {
			Resources res = activity.getResources();
			int currentColor = res.getColor(android.R.color.holo_blue_light);
			selectedView.setBackgroundColor(currentColor);
		}
		else {
			// A recycled view may still carry another position's highlight, so every unselected
			// row is reset to a transparent background.
			selectedView.setBackgroundColor(0);
		}
		
		//-- I'm done
		return selectedView;
	}
}
