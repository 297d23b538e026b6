/*
 * Lets the user find radio stations over Bluetooth, pick one, and start or stop a long link
 * between the GPS receiver and that station, all through native library calls that take gpsHandle
 * and regHandle. onCreate registers the activity with RegMySelf and reads the user profile. If the
 * profile has no stored Bluetooth address, it schedules a search after 500 ms; otherwise it shows
 * the stored device as the only row. Searches and connects run in LongLinkTask off the main
 * thread. The busy and searching flags, together with the native link state, decide which buttons
 * updateButtons enables. foundStations holds native station handles in the same order as the table
 * adapter's rows, so the selected row index picks the station.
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
import lannebex.mercurio.basesupport.BaseTableAdapter;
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

public class JDlgConnectReceiverToRadioBT extends ActionBarActivity {
    protected long userProfile;
    protected long gpsHandle;
    protected long regHandle;
    /**
     * True from the connect click until that task's finishLink, so the buttons stay disabled while
     * a connect is running.
     */
    protected boolean busy;
    /**
     * True while a station search is toggled on, whether by the update button or by the timed
     * start.
     */
    protected boolean searching;
    /**
     * Native station object handles, kept index-aligned with the adapter rows. toggleSearch
     * deletes them through TLongLinkBaseData_Delete before clearing the list.
     */
    protected ArrayList<Long> foundStations;
    protected JDlgConnectReceiverToRadioBT.LongLinkTask scanTask;
    protected TableFixHeaders table;
    protected String[] headers;
    protected int headerColor;
    protected TextView statusText;
    protected Button connectButton;
    protected Button disconnectButton;
    protected Button updateButton;
    protected Button continueButton;
    /**
     * Created only when the profile holds no Bluetooth address; onDestroy cancels it if present.
     */
    private Timer timer;
    private JDlgConnectReceiverToRadioBT.TimeoutTask timeoutTask;
    ThrottledClickListener connectListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // The selection is -1 when no row has been clicked or after clearEntries, so the range
            // check below ignores the click.
            int selIndex = ((JDlgConnectReceiverToRadioBT.StationTableAdapter) JDlgConnectReceiverToRadioBT.this.table.getAdapter()).getSelectedIndex();
            if (selIndex >= 0 && selIndex < JDlgConnectReceiverToRadioBT.this.foundStations.size()) {
                // busy is set before the task starts, so updateButtons disables connect,
                // disconnect and update at once; finishLink clears it.
                JDlgConnectReceiverToRadioBT.this.busy = true;
                JDlgConnectReceiverToRadioBT.this.updateButtons();
                long selStaz = JDlgConnectReceiverToRadioBT.this.foundStations.get(selIndex).longValue();
                JDlgConnectReceiverToRadioBT.this.scanTask = JDlgConnectReceiverToRadioBT.this.new LongLinkTask(selStaz);
                // A first element of false selects StartLongLinkToDevice in runLink with the
                // chosen station; runLink reads no other element.
                JDlgConnectReceiverToRadioBT.this.scanTask.execute(new Boolean[]{Boolean.valueOf(false), null, Boolean.valueOf(true)});
            }

        }
    };
    ThrottledClickListener disconnectListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Runs on the UI thread. updateButtons then queries the link state again, so it shows
            // the state after the stop call.
            NativeLibGmw4cmsa.CEStrumentiGps_StopLongLink(JDlgConnectReceiverToRadioBT.this.gpsHandle, JDlgConnectReceiverToRadioBT.this.regHandle);
            JDlgConnectReceiverToRadioBT.this.updateButtons();
        }
    };
    ThrottledClickListener updateListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            JDlgConnectReceiverToRadioBT.this.toggleSearch();
        }
    };
    ThrottledClickListener continueListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            // Leaving is refused while a search or a connect task is running; a toast explains
            // this instead.
            if (JDlgConnectReceiverToRadioBT.this.searching || JDlgConnectReceiverToRadioBT.this.busy) {
                CustomToast.makeTextToastPlain(JDlgConnectReceiverToRadioBT.this, JDlgConnectReceiverToRadioBT.this.getResources().getString(R.string.StartStopLongLink_MessSearch), Toast.LENGTH_LONG).show();
                return;
            }

            // Without a link the user must confirm, and yes returns RESULT_CANCELED. With a
            // link the screen returns RESULT_OK. Both paths call UnregMySelf before finish,
            // releasing regHandle.
            if (!NativeLibGmw4cmsa.CEStrumentiGps_IsLongLinkConnect(JDlgConnectReceiverToRadioBT.this.gpsHandle)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(JDlgConnectReceiverToRadioBT.this);
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.StartStopLongLink_MessContinue);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        JDlgConnectReceiverToRadioBT.this.UnregMySelf(JDlgConnectReceiverToRadioBT.this.regHandle);
                        JDlgConnectReceiverToRadioBT.this.regHandle = 0L;
                        dialog.dismiss();
                        JDlgConnectReceiverToRadioBT.this.setResult(RESULT_CANCELED, null);
                        JDlgConnectReceiverToRadioBT.this.finish();
                    }
                });
                builder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                JDlgConnectReceiverToRadioBT.this.UnregMySelf(JDlgConnectReceiverToRadioBT.this.regHandle);
                JDlgConnectReceiverToRadioBT.this.regHandle = 0L;
                JDlgConnectReceiverToRadioBT.this.setResult(RESULT_OK, null);
                JDlgConnectReceiverToRadioBT.this.finish();
            }

        }
    };
    /**
     * Built at field initialization. The constructor then hands it a weak reference, so a queued
     * message does not keep the activity reachable.
     */
    private JDlgConnectReceiverToRadioBT.MessageHandler handler = new JDlgConnectReceiverToRadioBT.MessageHandler();

    /**
     * Only defaults are set here; the real profile and GPS handles are read in onCreate.
     */
    public JDlgConnectReceiverToRadioBT() {
        this.handler.setActivity(new WeakReference(this));
        this.userProfile = 0L;
        this.gpsHandle = 0L;
        this.busy = false;
        this.searching = false;
        this.foundStations = new ArrayList();
        this.scanTask = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lgb_activity_mercurio_connreceivertoradiobt);
        this.headers = this.getResources().getStringArray(R.array.ConnectReceiverToRadioBT_tableHeaders);
        this.headerColor = this.getResources().getColor(R.color.custbtn_blue25);
        this.table = (TableFixHeaders) this.findViewById(R.id.connreceivertoradiobt_tableBase);
        // The adapter is owned by the table, and the other methods get it back by casting
        // table.getAdapter().
        JDlgConnectReceiverToRadioBT.StationTableAdapter tableAdapter = new JDlgConnectReceiverToRadioBT.StationTableAdapter(this);
        this.table.setAdapter(tableAdapter);
        this.statusText = (TextView) this.findViewById(R.id.connreceivertoradiobt_edtStatusConn);
        this.connectButton = (Button) this.findViewById(R.id.connreceivertoradiobt_btnConn);
        this.disconnectButton = (Button) this.findViewById(R.id.connreceivertoradiobt_btnDisconn);
        this.updateButton = (Button) this.findViewById(R.id.connreceivertoradiobt_btnUpdate);
        this.continueButton = (Button) this.findViewById(R.id.connreceivertoradiobt_btnContinue);
        // Every NativeLib call below and in the tasks takes one of these two handles.
        this.userProfile = NativeLibGmw8flce.GetUserProf();
        this.gpsHandle = NativeLibGmw8flce.GetStrumentiGps();
        this.connectButton.setOnClickListener(this.connectListener);
        this.disconnectButton.setOnClickListener(this.disconnectListener);
        this.updateButton.setOnClickListener(this.updateListener);
        this.continueButton.setOnClickListener(this.continueListener);
        // Every later native call passes regHandle, and UnregMySelf in the continue handler
        // releases it, or onDestroy when the screen goes otherwise.
        this.regHandle = this.RegMySelf(this.hashCode());
        // The first button state reflects whether a link is already up, since busy and searching
        // both start false.
        this.updateButtons();
        int gpsBaseBtAddrS;
        int gpsBaseBtAddrN;
        String gpsBaseBtName;
        // A receiver type of 0 reads the base device fields; any other value reads the rover RTK
        // fields. The address is held as two ints, S and N.
        if (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(this.userProfile) == 0) {
            gpsBaseBtAddrS = NativeLibGmw2scom.UserProfile_GetGpsBaseBtAddrSExtDev(this.userProfile);
            gpsBaseBtAddrN = NativeLibGmw2scom.UserProfile_GetGpsBaseBtAddrNExtDev(this.userProfile);
            gpsBaseBtName = NativeLibGmw2scom.UserProfile_GetGpsBaseBtNameExtDev(this.userProfile);
        } else {
            gpsBaseBtAddrS = NativeLibGmw2scom.UserProfile_GetGpsRoverRtkBtAddrSExtDev(this.userProfile);
            gpsBaseBtAddrN = NativeLibGmw2scom.UserProfile_GetGpsRoverRtkBtAddrNExtDev(this.userProfile);
            gpsBaseBtName = NativeLibGmw2scom.UserProfile_GetGpsRoverRtkBtNameExtDev(this.userProfile);
        }

        // No stored Bluetooth address: start a search shortly after opening
        if (gpsBaseBtAddrS == 0 && gpsBaseBtAddrN == 0) {
            this.timer = new Timer();
            this.timeoutTask = new JDlgConnectReceiverToRadioBT.TimeoutTask();
            this.timer.schedule(this.timeoutTask, 500L);
        } else {
            // With a stored address, a native station object is built from the profile and shown
            // as row 0, matching index 0 of foundStations, so the user can connect without
            // searching.
            long station = NativeLibGmw4cmsa.TLongLinkBaseData_New();
            NativeLibGmw4cmsa.TLongLinkBaseData_SetRiceverID(station, gpsBaseBtName);
            NativeLibGmw4cmsa.FReceiverSupportCapability_IpBtAdrShortInt2Char(station, this.userProfile);
            this.foundStations.add(station);
            tableAdapter.addEntry(gpsBaseBtName, NativeLibGmw4cmsa.TLongLinkBaseData_GetIpAddr(station));
        }

    }

    public void onSaveInstanceState(Bundle save) {
        super.onSaveInstanceState(save);
    }

    /**
     * Connect needs no link, and disconnect needs a link; both also need no task and no search.
     * Update stays enabled during a search so it can stop it, but not while connected or busy. For
     * example, searching with no link leaves only update enabled, labeled stop. The continue
     * button is never touched here.
     */
    public void updateButtons() {
        boolean isConnected = NativeLibGmw4cmsa.CEStrumentiGps_IsLongLinkConnect(this.gpsHandle);
        this.connectButton.setEnabled(!isConnected && !this.busy && !this.searching);
        this.disconnectButton.setEnabled(isConnected && !this.busy && !this.searching);
        this.updateButton.setEnabled(!isConnected && !this.busy);
        if (this.searching) {
            this.updateButton.setText(this.getResources().getString(R.string.StartStopLongLink_lblStatusStop));
        } else {
            this.updateButton.setText(this.getResources().getString(R.string.StartStopLongLink_lblStatusUpdate));
        }

        if (isConnected) {
            this.statusText.setText(this.getResources().getString(R.string.StartStopLongLink_lblStatusConn));
        } else {
            this.statusText.setText(this.getResources().getString(R.string.StartStopLongLink_lblStatusNoConn));
        }

    }

    /**
     * Each call flips the search state, so the update button and the timed message 1000 both go
     * through this method.
     */
    public void toggleSearch() {
        this.searching = !this.searching;
        if (this.searching) {
            JDlgConnectReceiverToRadioBT.StationTableAdapter tableAdapter = (JDlgConnectReceiverToRadioBT.StationTableAdapter) this.table.getAdapter();
            // Starting a search drops earlier results: the table rows and the selection are
            // cleared first.
            tableAdapter.clearEntries();

            // Each native station object is deleted before the list is cleared, since the list
            // holds their only handles here.
            for (int k = 0; k < this.foundStations.size(); ++k) {
                NativeLibGmw4cmsa.TLongLinkBaseData_Delete(this.foundStations.get(k).longValue());
            }

            this.foundStations.clear();
            this.updateButtons();
            // StartConnection comes before the search task, and the task is passed true to select
            // SearchLongLinkDevice in runLink. Station id 0 is not read on that path.
            this.StartConnection(this.regHandle);
            this.scanTask = new JDlgConnectReceiverToRadioBT.LongLinkTask(0L);
            this.scanTask.execute(new Boolean[]{Boolean.valueOf(true), null, Boolean.valueOf(true)});
        } else {
            this.searching = false;
            this.updateButtons();
            // Stopping only calls StopConnection. The running search task's finishLink later
            // resets both flags again.
            this.StopConnection(this.regHandle);
        }

    }

    /**
     * Stations with an empty IP address are skipped. A new native object is filled from the
     * reported one with SetBaseData, and that new handle is stored. The row is added in the same
     * order as foundStations, so the indexes stay aligned. addEntry does not notify the table, so
     * new rows show on the next notifyDataChanged, for example in finishLink or after a cell
     * click.
     */
    public void onNotifyStationFound(long station) {
        String ip = NativeLibGmw4cmsa.TLongLinkBaseData_GetIpAddr(station);
        String name = NativeLibGmw4cmsa.TLongLinkBaseData_GetRiceverID(station);
        if (!ip.isEmpty()) {
            long item = NativeLibGmw4cmsa.TLongLinkBaseData_New();
            NativeLibGmw4cmsa.TLongLinkBaseData_SetBaseData(station, item);
            this.foundStations.add(item);
            JDlgConnectReceiverToRadioBT.StationTableAdapter tableAdapter = (JDlgConnectReceiverToRadioBT.StationTableAdapter) this.table.getAdapter();
            tableAdapter.addEntry(name, ip);
        }

    }

    /**
     * Wraps the text as message 1001, so MessageHandler sets statusText on the handler's looper
     * thread. Always returns true.
     */
    public boolean onNotifyConnectionStatus(String msg) {
        Message message = new Message();
        message.what = 1001;
        message.obj = msg;
        this.handler.sendMessage(message);
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to the superclass, so it never reaches the default close handling.
        // The screen is left through the continue button.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }

    /**
     * The home item is consumed and does nothing here; every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void onDestroy() {
        // Cancelling the timer keeps a pending 500 ms start from posting after destroy.
        if (this.timer != null) {
            this.timer.cancel();
        }
        // Queued 1000 and 1001 messages are dropped, so none reaches toggleSearch or statusText
        // after destroy.
        this.handler.removeCallbacksAndMessages(null);
        // A regHandle of zero means the continue handler has already unregistered, so it is not
        // released twice.
        if (this.regHandle != 0L) {
            this.UnregMySelf(this.regHandle);
            this.regHandle = 0L;
        }
        super.onDestroy();
    }

    /**
     * Returns the registration handle for this hash; the class treats 0 as not registered.
     */
    public native long RegMySelf(int hash);

    public native void UnregMySelf(long handle);

    public native void StartConnection(long handle);

    public native void StopConnection(long handle);

    class TimeoutTask extends TimerTask {
        public TimeoutTask() {
        }

        /**
         * Runs on the timer thread, so it only posts message 1000, and toggleSearch then runs on
         * the handler's thread. Cancelling the timer ends it after this single run.
         */
        public void run() {
            JDlgConnectReceiverToRadioBT.this.handler.sendEmptyMessage(1000);
            JDlgConnectReceiverToRadioBT.this.timer.cancel();
        }
    }

    // 1000 toggles the station search, 1001 shows a connection status text
    static class MessageHandler extends Handler {
        private WeakReference<JDlgConnectReceiverToRadioBT> activity = null;

        public MessageHandler() {
        }

        public void setActivity(WeakReference<JDlgConnectReceiverToRadioBT> activity) {
            this.activity = activity;
        }

        /**
         * Both codes are checked independently, but each message carries one value, so at most one
         * branch runs.
         */
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                this.activity.get().toggleSearch();
            }

            if (msg.what == 1001) {
                this.activity.get().statusText.setText(msg.obj.toString());
            }

        }
    }

    /**
     * The first Boolean parameter picks the work: true searches for stations, false connects to
     * stationId. doInBackground delegates to runLink off the main thread, and onPostExecute
     * delegates to finishLink on it.
     */
    public class LongLinkTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * A station handle from foundStations when connecting, or 0 when searching.
         */
        protected long stationId;

        LongLinkTask(long staz) {
            this.stationId = staz;
        }

        protected void onPreExecute() {
        }

        protected Boolean runLink(Boolean... link) {
            Thread.currentThread().setName("StartConRecToRadioBtOpTask");
            // Both branches block this worker thread inside the native call, and runLink returns
            // true either way.
            if (link[0].booleanValue()) {
                NativeLibGmw4cmsa.CEStrumentiGps_SearchLongLinkDevice(JDlgConnectReceiverToRadioBT.this.gpsHandle, JDlgConnectReceiverToRadioBT.this.regHandle);
            } else {
                NativeLibGmw4cmsa.CEStrumentiGps_StartLongLinkToDevice(JDlgConnectReceiverToRadioBT.this.gpsHandle, JDlgConnectReceiverToRadioBT.this.regHandle, JDlgConnectReceiverToRadioBT.this.userProfile, this.stationId);
            }

            return true;
        }

        protected void publishProgressStep(Void... arg) {
        }

        /**
         * Clears both flags whichever kind of task ran. It then refreshes the buttons and notifies
         * the table, so rows added during a search appear.
         */
        protected void finishLink(Boolean result) {
            JDlgConnectReceiverToRadioBT.this.searching = false;
            JDlgConnectReceiverToRadioBT.this.busy = false;
            JDlgConnectReceiverToRadioBT.this.updateButtons();
            JDlgConnectReceiverToRadioBT.StationTableAdapter tableAdapter = (JDlgConnectReceiverToRadioBT.StationTableAdapter) JDlgConnectReceiverToRadioBT.this.table.getAdapter();
            tableAdapter.notifyDataChanged();
        }

        protected Boolean doInBackground(Boolean... link) {
            return this.runLink(link);
        }

        protected void onPostExecute(Boolean result) {
            this.finishLink(result);
        }

        protected void onProgressUpdate(Void... arg0) {
            this.publishProgressStep(arg0);
        }
    }

    /**
     * Row -1 is the header row and column -1 is the row-number column, as getItemViewType maps
     * them. selectedIndex is a data row index, or -1 for none.
     */
    public class StationTableAdapter extends BaseTableAdapter {
        private ArrayList<JDlgConnectReceiverToRadioBT.StationTableAdapter.StationEntry> entries;
        public final float density;
        protected int selectedIndex;
        /**
         * Indexed by column + 1: column -1 uses 20, and columns 0 and 1 use 180, all in dp before
         * density scaling.
         */
        private final int[] columnWidths = new int[]{20, 180, 180};

        public StationTableAdapter(Context context) {
            this.density = context.getResources().getDisplayMetrics().density;
            this.entries = new ArrayList();
            this.selectedIndex = -1;
        }

        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            View view = null;
            switch (this.getItemViewType(row, column)) {
                case -1:
                    view = this.createRowNumberView(row, column, convertView, parent);
                    break;
                case 0:
                    view = this.createHeaderView(row, column, convertView, parent);
                    break;
                case 1:
                    view = this.createCellView(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }

            return view;
        }

        /**
         * Styling is applied only to a new view; a reused view keeps it.
         */
        private View createRowNumberView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                TextView t = (TextView) convertView;
                t.setBackgroundColor(JDlgConnectReceiverToRadioBT.this.headerColor);
                t.setGravity(Gravity.CENTER);
                t.setTextColor(JDlgConnectReceiverToRadioBT.this.getResources().getColor(android.R.color.white));
            }
            // The corner cell (row -1) gets no number; data rows are shown 1-based, so row 0 shows
            // "1".
            if (row >= 0) {
                ((TextView) convertView).setText(String.valueOf(row + 1));
            }

            return convertView;
        }

        private View createHeaderView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                ((TextView) convertView).setBackgroundColor(JDlgConnectReceiverToRadioBT.this.headerColor);
                TextView t = (TextView) convertView;
                t.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
                t.setTypeface(null, Typeface.BOLD);
                t.setTextIsSelectable(false);
                t.setGravity(Gravity.CENTER_VERTICAL);
                t.setTextColor(JDlgConnectReceiverToRadioBT.this.getResources().getColor(android.R.color.white));
            }

            // The header text comes from the string array by column; the corner cell, column -1,
            // gets none.
            if (column >= 0) {
                ((TextView) convertView).setText(JDlgConnectReceiverToRadioBT.this.headers[column]);
            }

            return convertView;
        }

        /**
         * On every bind, the row tag and the colors are set again, because a recycled view may
         * have shown another row.
         */
        private View createCellView(int row, int column, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                TextView textView = (TextView) convertView;
                textView.setTextIsSelectable(true);
                textView.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
                // The two leading spaces added below act as left padding.
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textView.setBackgroundResource(R.drawable.ltm_meascell);
            }

            TextView textView = (TextView) convertView;
            if (textView != null) {
                // The tag carries the row, so the click listener knows which row a reused view
                // stands for.
                textView.setTag(Integer.valueOf(row));
                if (this.selectedIndex == row) {
                    // The selected row is drawn light blue with white text, and other rows white
                    // with black text. Both colors are set through setBackgroundColor, which
                    // replaces the drawable set at creation.
                    textView.setBackgroundColor(JDlgConnectReceiverToRadioBT.this.getResources().getColor(R.color.color_hololightblue));
                    textView.setTextColor(JDlgConnectReceiverToRadioBT.this.getResources().getColor(R.color.color_white));
                } else {
                    textView.setBackgroundColor(JDlgConnectReceiverToRadioBT.this.getResources().getColor(R.color.color_white));
                    textView.setTextColor(JDlgConnectReceiverToRadioBT.this.getResources().getColor(R.color.color_black));
                }
                // getCell returns "" for any index or column out of range, so the cell then shows
                // only the two spaces.
                String item = this.getCell(row, column);
                item = String.valueOf("  ").concat(item);
                textView.setText(item);
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stores the clicked row as the selection and redraws, so the highlight
                        // moves at once; connectListener reads this index.
                        StationTableAdapter.this.selectedIndex = ((Integer) v.getTag()).intValue();
                        StationTableAdapter.this.notifyDataChanged();
                    }
                });
            }

            return convertView;
        }

        /**
         * Does not notify the table; callers rely on a later notifyDataChanged.
         */
        public void addEntry(String name, String address) {
            this.entries.add(new JDlgConnectReceiverToRadioBT.StationTableAdapter.StationEntry(name, address));
        }

        public void clearEntries() {
            this.entries.clear();
            this.selectedIndex = -1;
            this.notifyDataChanged();
        }

        /**
         * With 2 entries, index 2 or column 2 returns "", while index 1, column 1 returns the
         * second station's address.
         */
        public String getCell(int index, int column) {
            if (index >= 0 && index < this.entries.size() && column >= 0 && column < this.getColumnCount()) {
                return index >= 0 && index < this.entries.size() ? this.entries.get(index).cells[column] : "";
            } else {
                return "";
            }
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        @Override
        public int getRowCount() {
            return this.entries.size();
        }

        @Override
        public int getWidth(int column) {
            // At a density of 2.0, column -1 is 40 px wide and columns 0 and 1 are 360 px.
            return Math.round((float) this.columnWidths[column + 1] * this.density);
        }

        @Override
        public int getHeight(int row) {
            // The header row is 35 dp high and the data rows are 45 dp, rounded to pixels.
            return Math.round((float) (row == -1 ? 35 : 45) * this.density);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // (-1, anything) gives the row-number type -1, (-1, 0) gives header type 0, and (2, 1)
            // gives cell type 1.
            return column == -1 ? -1 : (row == -1 ? 0 : 1);
        }

        @Override
        public int getColumnCount() {
            // Two data columns, name and address, matching the two cells of StationEntry.
            return 2;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private class StationEntry {
            private String[] cells;

            private StationEntry(String name, String address) {
                // Cell 0 is the name and cell 1 the address, matching the header columns.
                this.cells = new String[]{name, address};
            }
        }
    }
}
