/*
 * A dialog listing navigation pages from the labels, page numbers and enabled flags passed to
 * setItems before it is shown. A click on an enabled row highlights that row and posts a message
 * to a handler. The handler later asks the hosting ActionBarActivity to select that position, then
 * dismisses the dialog. The handler holds the dialog only through a weak reference.
 */
package lannebex.mercurio.basesupport;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import lannebex.mercurio.main.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NavPagesDialog extends DialogFragment {
	
	private ArrayList<String> labels;
	private ArrayList<Integer> pageNumbers;
	private ArrayList<Boolean> enabledFlags;
	private int selectedIndex;
	private ListView listView;
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int postion, long arg3) {
			// Disabled rows still deliver clicks, so the view's enabled state filters them out
			// here.
			if(view.isEnabled()) {
				notifyItemClicked(postion);
			}			
		}
	};

	SelectionHandler handler = new SelectionHandler();

	public NavPagesDialog() {
		handler.setOwner(new WeakReference<NavPagesDialog>(this));
	}

	public void setItems(ArrayList<String> labels, ArrayList<Integer> pageNumbers, ArrayList<Boolean> enabledFlags, int selectedIndex) {
		this.labels = labels;
		this.pageNumbers = pageNumbers;
		this.enabledFlags = enabledFlags;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = DialogFragment.STYLE_NO_TITLE;
		int theme = android.R.style.Theme_Holo_Light_Dialog;
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lbs_activity_mercurio_navpages, container, false);
		listView = (ListView) view.findViewById(R.id.navpages_lstPages);
		listView.setOnItemClickListener(itemClickListener);
		// The adapter must be set before highlightItem runs, because highlightItem does nothing
		// while the list has no adapter.
		populateList(labels,pageNumbers);
		highlightItem(selectedIndex);
		return view;
	}
	
	/**
	 * Passes the list position, not the stored page number, to the activity.
	 */
	private void selectPage(int position) {
		((ActionBarActivity)getActivity()).selectPage(position);
		dismiss();
	}

	private void notifyItemClicked(int position) {
		highlightItem(position);
		// Posting message 1 defers the page switch and the dismiss until the click handling has
		// returned.
		handler.obtainMessage(1, Integer.valueOf(position)).sendToTarget();
	}
	
	private void highlightItem(int position) {
		SpinnerImageTextAdapter adapter = (SpinnerImageTextAdapter) listView.getAdapter();
		if(adapter == null) return;
		adapter.setSelectedPosition(position);
	}
	
	private void populateList(ArrayList<String> labels, ArrayList<Integer> pageNumbers) {
		if(labels == null || pageNumbers == null) return;
		int size = labels.size();
		// No adapter is created when either list is missing, the list is empty or the two sizes
		// differ, so the list stays blank.
		if(size <= 0 || size != pageNumbers.size()) return;
		SpinnerImageTextAdapter adapter = new SpinnerImageTextAdapter(getActivity(),labels,pageNumbers,enabledFlags);
		listView.setAdapter(adapter);
	}

	static class SelectionHandler extends Handler {
		
		private WeakReference<NavPagesDialog> owner = null;
		
		public void setOwner(WeakReference<NavPagesDialog> owner ) {
			this.owner = owner;
		}
		
		@Override
		public synchronized void handleMessage( Message msg ) {
			if(msg.what == 1) {
				owner.get().selectPage((Integer) msg.obj);
			}
		}
		
	}
}
