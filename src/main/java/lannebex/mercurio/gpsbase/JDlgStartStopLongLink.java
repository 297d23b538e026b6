/*
 * Presents a screen that lists long-link base stations, searches for new ones, connects to or
 * disconnects from the selected one, and returns a result when the user continues. Native GPS and
 * user-profile handles are read in onCreate, the screen registers itself with the native side
 * through RegMySelf, and StartConnection, StopConnection and UnregMySelf are then called with that
 * id. Searches and connects run in LongLinkTask off the UI thread, and its completion clears the
 * busy and running flags. Native notifications come in through onNotifyStationFound and
 * onNotifyConnectionStatus. The ConnectionHandler and a one-shot timer move work onto the
 * handler's thread.
 */
package lannebex.mercurio.gpsbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class JDlgStartStopLongLink extends ActionBarActivity {

	protected TableFixHeaders table;
	protected String[] tableHeaders;
	protected int headerColor;

	protected TextView statusView;
	protected Button   connectButton;
	protected Button   disconnectButton;
	protected Button   updateButton;
	protected Button   continueButton;

	/**
	 * Native handles are read from NativeLibGmw8flce in onCreate. Every long-link call on this
	 * screen passes them along.
	 */
	protected long userProfile;
	protected long gpsHandle;
	/**
	 * Registration id from RegMySelf. Zero means not registered, which onDestroy checks so it does
	 * not unregister twice after the continue paths.
	 */
	protected long regId;

	/**
	 * busy is true while a connect task runs. running is true while a station search is active.
	 * Both are cleared together when any LongLinkTask finishes.
	 */
	protected boolean busy;
	protected boolean running;

	/**
	 * Native base-data objects, one per table row and in the same order as the adapter's stations,
	 * so a selected row index can be used directly as an index here.
	 */
	protected ArrayList<Long> baseIds;

	protected LongLinkTask opTask;

	private Timer timer;
	private LongLinkTimerTask timerTask;

	public native long RegMySelf(int pApp);
	public native void UnregMySelf(long pObj);

	public native void StartConnection(long cObj);
	public native void StopConnection(long cObj);

	public JDlgStartStopLongLink() {
		super();
		// The handler field initializer runs before this constructor body, so handler is already
		// non-null here. The weak reference lets the handler reach this activity without holding
		// it alive.
		handler.setOwner(new WeakReference<JDlgStartStopLongLink>(this));
		userProfile = 0;
		gpsHandle = 0;
		busy = false;
		running = false;

		baseIds = new ArrayList<Long>();
		opTask = null;
	}
	private ConnectionHandler handler = new ConnectionHandler();

	static class ConnectionHandler extends Handler {
		private WeakReference<JDlgStartStopLongLink> owner = null;
		public ConnectionHandler() {}
		public void setOwner(WeakReference<JDlgStartStopLongLink> wkOwner) {
			owner = wkOwner;
		}

		@Override
		public void handleMessage(Message message) {
			// Message 1000 comes from LongLinkTimerTask and 1001 from onNotifyConnectionStatus.
			// Both are handled on the handler's looper thread, so the views are touched there
			// instead of on the sending thread.
			if (message.what == 1000) owner.get().toggleSearch();
			if (message.what == 1001) owner.get().statusView.setText( message.obj.toString());
		}
	}

	public class LongLinkTask extends AsyncTask<Boolean, Void, Boolean> {

		protected long baseHandle;

		LongLinkTask(long aBaseH) {
			super();
			baseHandle = aBaseH;
		}

		/**
		 * Only the first parameter is read. true starts a station search, and false starts a long
		 * link to baseHandle using the current profile.
		 */
		protected Boolean runOperation(Boolean ...targParams) {
			Thread.currentThread().setName("StartStopLongLinkOpTask");
			if (targParams[0]) {
				NativeLibGmw4cmsa.CEStrumentiGps_SearchLongLinkStation(gpsHandle, regId);
			} else {
				NativeLibGmw4cmsa.CEStrumentiGps_StartLongLinkToStation(gpsHandle, regId, userProfile, baseHandle );
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void ...progress) {
			onProgressValues(progress);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onOperationDone(result);
		}

		/**
		 * Runs on the UI thread after either operation, so it ends both a search and a connect by
		 * clearing both flags and redrawing buttons and table.
		 */
		protected void onOperationDone(Boolean result) {
			running = false;
			busy = false;

			updateButtons();
			((StationAdapter)table.getAdapter()).notifyDataChanged();
		}

		protected void onProgressValues(Void ...progress) {
		}

		@Override
		protected Boolean doInBackground(Boolean ...targParams) {
			return runOperation(targParams);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgb_activity_mercurio_startstoplonglink);

		tableHeaders = getResources().getStringArray(R.array.StartStopLongLink_tableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);
		table = (TableFixHeaders)findViewById(R.id.startstoplongl_tableBase);

		StationAdapter stationAdapter = new StationAdapter(this);
		table.setAdapter(stationAdapter);

		statusView = (TextView) findViewById(R.id.startstoplongl_edtStatusConn);
		connectButton = (Button)findViewById(R.id.startstoplongl_btnConn);
		disconnectButton = (Button)findViewById(R.id.startstoplongl_btnDisconn);
		updateButton = (Button)findViewById(R.id.startstoplongl_btnUpdate);
		continueButton = (Button)findViewById(R.id.startstoplongl_btnContinue);

		userProfile = NativeLibGmw8flce.GetUserProf();
		gpsHandle = NativeLibGmw8flce.GetStrumentiGps();

		connectButton.setOnClickListener(connectListener);
		disconnectButton.setOnClickListener(disconnectListener);
		updateButton.setOnClickListener(updateListener);
		continueButton.setOnClickListener(continueListener);

		// Registration must come before updateButtons and any search, because StartConnection,
		// StopConnection and the native search all take regId.
		regId = RegMySelf(hashCode());
		updateButtons();

		// An existing long link with neither external-device address set starts a fresh search 500
		// ms later through the timer. Any other case shows only the stored base.
		if (NativeLibGmw4cmsa.CEStrumentiGps_IsLongLinkConnect(gpsHandle)
				&& NativeLibGmw2scom.UserProfile_GetGpsRoverRtkBtAddrSExtDev(userProfile) == 0
				&& NativeLibGmw2scom.UserProfile_GetGpsRoverRtkBtAddrNExtDev(userProfile) == 0) {
			timer = new Timer();
			timerTask = new LongLinkTimerTask();
			timer.schedule(timerTask, 500);
		} else {
			long longLinkBaseData = NativeLibGmw4cmsa.TLongLinkBaseData_New();
			String baseNameRevID = NativeLibGmw2scom.UserProfile_GetGpsRoverRtkBtNameExtDev(userProfile);
			// the stored name holds "<base name>\r<receiver id>"
			int separator = baseNameRevID.indexOf("\r");
			// Without the carriage-return separator the whole string is taken as the base name and
			// no receiver id is set. onNotifyStationFound will then skip it, because an empty
			// receiver id is rejected.
			if ( separator >= 0) {
				NativeLibGmw4cmsa.TLongLinkBaseData_SetBaseName(longLinkBaseData, baseNameRevID.substring(0, separator));
				NativeLibGmw4cmsa.TLongLinkBaseData_SetRiceverID(longLinkBaseData, baseNameRevID.substring(separator + 1));
			}else{
				NativeLibGmw4cmsa.TLongLinkBaseData_SetBaseName(longLinkBaseData, baseNameRevID);
			}
			NativeLibGmw4cmsa.FReceiverSupportCapability_IpBtAdrShortInt2Char( longLinkBaseData, userProfile );
			onNotifyStationFound(longLinkBaseData);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (timer != null) timer.cancel();
		// Dropping pending messages keeps a late 1000 or 1001 from reaching views of a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		if (regId != 0) {
			UnregMySelf(regId);
			regId = 0;
		}
		super.onDestroy();
	}

	/**
	 * Update stays enabled while a search runs so it can act as the stop button, and its label
	 * switches to match. Connect and disconnect are enabled only when neither a search nor a
	 * connect is in progress.
	 */
	public void updateButtons() {
		boolean conn = NativeLibGmw4cmsa.CEStrumentiGps_IsLongLinkConnect(gpsHandle);
		connectButton.setEnabled(!conn && !busy && !running);
		disconnectButton.setEnabled(conn && !busy && !running);
		updateButton.setEnabled(!conn && !busy);
		if (running) updateButton.setText(getResources().getString(R.string.StartStopLongLink_lblStatusStop));
		else         updateButton.setText(getResources().getString(R.string.StartStopLongLink_lblStatusUpdate));
		if (conn) statusView.setText(getResources().getString(R.string.StartStopLongLink_lblStatusConn));
		else      statusView.setText(getResources().getString(R.string.StartStopLongLink_lblStatusNoConn));
	}

	/**
	 * Starting a search clears the table and frees the native base objects together, which keeps
	 * the row indexes and baseIds aligned. Stopping calls StopConnection, and the running task's
	 * completion later resets the flags again.
	 */
	public void toggleSearch() {
		running = !running;
		if (running) {
			((StationAdapter)table.getAdapter()).clearStations();
			for (int i = 0; i < baseIds.size(); i++) {
				NativeLibGmw4cmsa.TLongLinkBaseData_Delete(baseIds.get(i));
			}
			baseIds.clear();

			updateButtons();
			StartConnection(regId);

			opTask = new LongLinkTask(0);
			opTask.execute( true, null, true );
		} else {
			running = false;
			updateButtons();
			StopConnection(regId);
		}
	}

	/**
	 * Entries with an empty address or receiver id are not listed. A new native object is paired
	 * with the notified one through SetBaseData, and that new object is kept in baseIds at the
	 * same index as the added row.
	 */
	public void onNotifyStationFound(long longLinkBaseData) {
		String address = NativeLibGmw4cmsa.TLongLinkBaseData_GetIpAddr(longLinkBaseData);
		String name = NativeLibGmw4cmsa.TLongLinkBaseData_GetBaseName(longLinkBaseData);
		String revID = NativeLibGmw4cmsa.TLongLinkBaseData_GetRiceverID(longLinkBaseData);

		if (address.isEmpty() || revID.isEmpty() ) return;

		long newLongLinkBaseData = NativeLibGmw4cmsa.TLongLinkBaseData_New();
		NativeLibGmw4cmsa.TLongLinkBaseData_SetBaseData(longLinkBaseData, newLongLinkBaseData);
		baseIds.add(newLongLinkBaseData);

		((StationAdapter)table.getAdapter()).addStation(name, revID, address );
	}


	/**
	 * May be called from outside the UI thread, so the text travels as message 1001 instead of
	 * being set directly.
	 */
	public boolean onNotifyConnectionStatus( String connectStatus ) {
		Message msg = new Message();
		msg.what = 1001;
		msg.obj = connectStatus;
		handler.sendMessage( msg );
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default back handling, so the screen is
		// left only through the continue button.
		if (keyCode ==  KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button is consumed and does nothing, for the same reason.
		if (id == android.R.id.home) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	ThrottledClickListener connectListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View view) {
			int baseSel = ((StationAdapter) table.getAdapter()).getSelectedIndex();
			// Nothing happens while no row is selected (index -1) or when the index is past the
			// known bases.
			if (baseSel >= 0 && baseSel < baseIds.size()) {
				busy = true;
				updateButtons();

				long bId = baseIds.get(baseSel);
				opTask = new LongLinkTask(bId);
				opTask.execute( false, null, true );

			}
		}
	};

	ThrottledClickListener disconnectListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View view) {
			// The stop call is synchronous, so the buttons are refreshed right away from the new
			// connection state.
			NativeLibGmw4cmsa.CEStrumentiGps_StopLongLink(gpsHandle, regId);
			updateButtons();
		}
	};

	ThrottledClickListener updateListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View view) {
			toggleSearch();
		}
	};

	ThrottledClickListener continueListener = new ThrottledClickListener() {

		@Override
		public void onThrottledClick(View view) {
			// Leaving is refused while a search or connect task is still active.
			if (running || busy) {
				CustomToast.makeTextToastPlain(JDlgStartStopLongLink.this, getResources().getString(R.string.StartStopLongLink_MessSearch), Toast.LENGTH_LONG).show();
				return;
			}
			if (NativeLibGmw4cmsa.CEStrumentiGps_IsLongLinkConnect(gpsHandle)) {
				// regId is zeroed after unregistering so onDestroy does not unregister again.
				UnregMySelf(regId);
				regId = 0;
				setResult(RESULT_OK, null);
				finish();
			}else {
				// Without a link, the user must confirm. Yes leaves with RESULT_CANCELED, and No
				// keeps the screen open.
				AlertDialog.Builder box = new AlertDialog.Builder(JDlgStartStopLongLink.this);
				box.setTitle(R.string.app_name);
				box.setMessage(R.string.StartStopLongLink_MessContinue);
				box.setIcon(android.R.drawable.ic_dialog_alert);
				box.setCancelable(false);
				box.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int whichButton) {
						UnregMySelf(regId);
						regId = 0;
						di.dismiss();
						setResult(RESULT_CANCELED, null);
						finish();
					}
				});
				box.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int whichButton) {
						di.dismiss();
					}
				});
				box.show();
			}
		}
	};

	public class StationAdapter extends BaseDataSource {
		public final float density;
		/**
		 * Indexed by col + 1, so the row-number column (col -1) gets 20 and the three data columns
		 * get 180 each. At density 2.0, column 0 is Math.round(180 * 2.0) = 360 px.
		 */
		private final int[] columnWidths = new int[]{20, 180, 180, 180};

		private ArrayList<Station> stations;
		/**
		 * Row index of the highlighted station, or -1 when there is none. It is reset whenever the
		 * stations are cleared.
		 */
		protected int selectedIndex;

		public StationAdapter(Context context) {
			super();
			density = context.getResources().getDisplayMetrics().density;
			stations = new ArrayList<Station>();
			selectedIndex = -1;
		}

		@Override
		public View getChildView(int row, int col, View convertView, ViewGroup parentView) {
			View retObj;
			// The corner cell (-1, -1) has col -1 and is therefore drawn as a label cell, not as a
			// header.
			switch (getItemViewType(row, col)) {
				case -1: //row number column
					retObj = createLabelCell(row, col, convertView, parentView);
					break;
				case 0: //header row
					retObj = createHeaderCell(row, col, convertView, parentView);
					break;
				case 1: //data
					retObj = createDataCell(row, col, convertView, parentView);
					break;
				default:
					throw new RuntimeException("wtf?");
			}
			return retObj;
		}

		private View createLabelCell(int row, int col, View convertView, ViewGroup parentView) {
			if (convertView == null) {
				convertView = new TextView(parentView.getContext());
				TextView cell = (TextView) convertView;
				cell.setBackgroundColor( headerColor );
				cell.setGravity(Gravity.CENTER);
				cell.setTextColor(getResources().getColor(android.R.color.white));
			}
			TextView cell = (TextView) convertView;
			// The header row has row -1 and gets no number. Data rows are numbered from 1.
			if (row >= 0) cell.setText(String.valueOf(row + 1));
			return convertView;
		}

		private View createHeaderCell(int row, int col, View convertView, ViewGroup parentView) {
			if (convertView == null) {
				convertView = new TextView(parentView.getContext());
				convertView.setBackgroundColor( headerColor );
				TextView cell = (TextView) convertView;
				cell.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Large);
				cell.setTypeface(null, Typeface.BOLD);
				cell.setTextIsSelectable( false );
				cell.setGravity(Gravity.CENTER_VERTICAL);
				cell.setTextColor(getResources().getColor(android.R.color.white));
			}
			// Header text comes from tableHeaders by column, so that array needs at least
			// getColumnCount() entries.
			if (col >= 0) ((TextView) convertView).setText( tableHeaders[col] );
			return convertView;
		}

		private View createDataCell(int row, int col, View convertView, ViewGroup parentView) {
			if (convertView == null) {
				convertView = new TextView(parentView.getContext());
				TextView cell = (TextView)convertView;
				cell.setTextIsSelectable(true);
				cell.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
				cell.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				cell.setBackgroundResource(R.drawable.ltm_meascell);
			}
			TextView cell = (TextView) convertView;
			if (cell != null) {
				// The row is stored as a tag so the shared click listener can tell which row was
				// tapped, even after the view is reused for another row.
				cell.setTag(row);
				if (selectedIndex == row){
					cell.setBackgroundColor(getResources().getColor(R.color.color_hololightblue));
					cell.setTextColor(getResources().getColor(R.color.color_white));
				}else {
					cell.setBackgroundColor(getResources().getColor(R.color.color_white));
					cell.setTextColor(getResources().getColor(R.color.color_black));
				}
				String cellText = getCellText(row, col);
				// Two leading spaces pad the text away from the cell's left edge.
				cell.setText("  " + cellText);
				final View cellView = convertView;
				cellView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectedIndex = (int)view.getTag( );
						notifyDataChanged();
					}
				});
			}
			return convertView;
		}

		/**
		 * Does not redraw by itself. Callers rely on a later notifyDataChanged, for example the
		 * one in onOperationDone.
		 */
		public void addStation(String aBaseName, String aBaseRiceverID, String aIpAddr) {
			stations.add(new Station(aBaseName, aBaseRiceverID, aIpAddr));
		}

		public void clearStations() {
			stations.clear();
			selectedIndex = -1;
			notifyDataChanged();
		}

		/**
		 * Rows or columns out of range give an empty string instead of an exception.
		 */
		public String getCellText(int idLocalizzatore, int idx) {
			if (idLocalizzatore >= 0 && idLocalizzatore < stations.size() && idx >= 0 && idx < getColumnCount()) {
				if (idLocalizzatore >= 0 && idLocalizzatore < stations.size() ) return stations.get(idLocalizzatore).cells[idx];
			}
			return "";
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		@Override
		public int getRowCount() {
			return stations.size();
		}

		@Override
		public int getRowHeight(int row) {
			// Row -1 is the header: at density 2.0 it is Math.round(35 * 2.0) = 70 px, and data
			// rows are 90 px.
			return Math.round(((row == -1) ? 35 : 45) * density);
		}

		@Override
		public int getColumnWidth(int col) {
			return Math.round(columnWidths[col + 1] * density);
		}

		@Override
		public int getItemViewType(int row, int col) {
			if (col == -1) {
				return -1;
			} else if (row == -1) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}


		/**
		 * Cell order matches the three columns: base name, receiver id, IP address.
		 */
		private class Station{
			private String cells[];

			private Station(String aBaseName, String aBaseRiceverID, String aIpAddr) {
				cells = new String[] {aBaseName, aBaseRiceverID, aIpAddr};
			}
		}

	}

	class LongLinkTimerTask extends TimerTask {

		public LongLinkTimerTask() {
			super();
		}

		/**
		 * Runs on the timer thread, so toggleSearch is reached through message 1000 instead of
		 * being called directly. Cancelling ends the timer after this single run.
		 */
		public void run() {
			handler.sendEmptyMessage(1000);
			timer.cancel();
		}

	}
}
