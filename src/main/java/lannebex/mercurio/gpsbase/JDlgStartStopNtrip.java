/*
 * Drives a screen that lets the user pick an NTRIP caster stream and start or stop it through the
 * base activity's Ethernet link. Server address, credentials and the stored mount point come from
 * a native user profile in onCreate. Once services are connected, a stored mount point is shown
 * alone; otherwise NtripConnectTask opens a TCP link, requests the caster's source table and
 * collects the reply into sourceTable, which populateStreamList splits into spinner rows. Picking
 * a row sets mountPoint, and MountPointTask saves it to the profile and calls connectEthernet.
 * updateButtons ties the buttons, spinner and status text to isNtripReady.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.TcpClient;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Finishes with RESULT_OK when the Ethernet link is up on exit, or with RESULT_CANCELED when the
 * user confirms leaving without it.
 */
public class JDlgStartStopNtrip extends BaseCommActivity {

    /**
     * One Timer shared by every NtripConnectTask; their SourceTableTimer polls run on its thread
     * and are cancelled and purged from it when a fetch ends.
     */
    private Timer timer;
    /**
     * Latest mount task, kept so the lifecycle callbacks can dismiss its progress dialog.
     */
    private MountPointTask checkTask;
    private ResetRtkTask resetTask;

    protected EditText serverText;
    protected EditText userText;
    protected EditText passwordText;
    protected Spinner streamSpinner;
    protected EditText statusText;
    protected Button connectButton, disconnectButton, updateButton, continueButton;

    /**
     * Bundle keys used by onSaveInstanceState and onCreate to keep the fetched table and the
     * chosen row across recreation.
     */
    public final String sourceTableKey = "sArStremTable";
    public final String mountPointKey = "sMountingPoint";

    ArrayAdapter<CharSequence> streamAdapter;

    /**
     * Values returned by NativeLibGmw8flce and passed back into the native profile and instrument
     * calls; 0 until onCreate runs.
     */
    protected long userProfile = 0;
    protected long gpsInstruments = 0;
    /**
     * Text of the selected stream row, not only its first field, e.g. 'MP1;Ident;RTCM 3'; empty
     * means none has been chosen.
     */
    protected String mountPoint = "";
    /**
     * Raw caster reply built up by NtripConnectTask.onClientData; cleared at the start of each
     * fetch and parsed by populateStreamList.
     */
    protected String sourceTable = "";

    /**
     * Caster address in 'host/port' form; every connect path splits it at the first '/' and skips
     * connecting when there is no '/'.
     */
    private String serverAddress = "";
    private String userName = "";
    private String password = "";

    private NtripConnectTask connectTask = null;
    /**
     * Set from the bShowSingol intent extra; when true, every onPause starts a ResetRtkTask.
     */
    protected boolean showSingle = false;

    public JDlgStartStopNtrip() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lgb_activity_mercurio_startstopntrip);

        serverText = (EditText) findViewById(R.id.startstopntrip_edtServer);
        userText = (EditText) findViewById(R.id.startstopntrip_edtUser);
        passwordText = (EditText) findViewById(R.id.startstopntrip_edtPassword);
        streamSpinner = (Spinner) findViewById(R.id.startstopntrip_cmbStreamData);
        statusText = (EditText) findViewById(R.id.startstopntrip_edtStatusRtk);
        connectButton = (Button) findViewById(R.id.startstopntrip_btnConn);
        disconnectButton = (Button) findViewById(R.id.startstopntrip_btnDisconn);
        updateButton = (Button) findViewById(R.id.startstopntrip_btnUpdate);
        continueButton = (Button) findViewById(R.id.startstopntrip_btnContinue);

        connectButton.setOnClickListener(connectListener);
        disconnectButton.setOnClickListener(disconnectListener);
        updateButton.setOnClickListener(updateListener);
        continueButton.setOnClickListener(continueListener);

        streamSpinner.setOnItemSelectedListener(streamSelectedListener);

        streamAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        streamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        timer = new Timer();

        // Ottengo valori da userProfile
        userProfile = NativeLibGmw8flce.GetUserProf();
        gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();

        // The raw address is kept for connecting, while the server field only shows the name that
        // ServerList_GetServerName returns for it.
        serverAddress = NativeLibGmw2scom.UserProfile_GetRoverRTKServerIp(userProfile);
        userName = NativeLibGmw2scom.UserProfile_GetRoverRTKUserNameNtr(userProfile);
        password = NativeLibGmw2scom.UserProfile_GetRoverRTKPasswordNtr(userProfile);

        String serverAlias = NativeLibGmw2scom.ServerList_GetServerName(serverAddress);

        // Imposto valori da userProfile nei campi nell'activity
        serverText.setText(serverAlias);
        userText.setText(userName);
        passwordText.setText(password);

        // A fresh start takes the mount point from the profile; a recreated activity restores both
        // the raw table and the selection and rebuilds the spinner without contacting the caster.
        if (savedInstanceState == null) {
            mountPoint = NativeLibGmw2scom.UserProfile_GetRoverRTKMountPntNtr(userProfile);
        } else {
            sourceTable = savedInstanceState.getString(sourceTableKey);
            mountPoint = savedInstanceState.getString(mountPointKey);
            populateStreamList();
        }

        if (getIntent() != null) {
            showSingle = getIntent().getBooleanExtra("bShowSingol", false);
        }

    }

    /**
     * Connect needs both an idle link and a selected row (the position is -1 when the spinner is
     * empty). While connected, disconnect is the only one of connect, disconnect and update left
     * enabled, and the spinner is locked so mountPoint cannot change under a live stream.
     */
    public void updateButtons() {
        boolean isConn = isNtripReady();

        connectButton.setEnabled(!isConn && streamSpinner.getSelectedItemPosition() >= 0);
        disconnectButton.setEnabled(isConn);
        updateButton.setEnabled(!isConn);
        streamSpinner.setEnabled(!isConn);

        if (isConn) {
            statusText.setText(getResources().getString(R.string.StartStopNtrip_Connect));
        } else {
            statusText.setText(getResources().getString(R.string.StartStopNtrip_Disconnect));
        }

    }

    @Override
    public void onAllServicesConnected() {

        // A stored mount point skips the fetch, and the spinner gets that single entry. A
        // source-table fetch starts only when there is no mount point and the address is known;
        // with neither, the spinner is left as it is.
        if (!mountPoint.isEmpty()) {
            streamAdapter.clear();
            streamAdapter.add(mountPoint);
            streamSpinner.setAdapter(streamAdapter);
            streamSpinner.setSelection(0);

        } else if (!serverAddress.isEmpty()){

            // Splitting 'h/2101' gives host 'h' and port text '2101'; unlike updateListener, no
            // trimming is done here.
            int k = serverAddress.indexOf('/');

            if (k >= 0) {
                String host = serverAddress.substring(0, k);

                int port = NativeLibMercurio.parseIntOrDefault(serverAddress.substring(k + 1));

                connectTask = new NtripConnectTask();
                connectTask.setup(host, port, this);
                connectTask.execute();
            }
        }

        updateButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onEthernetData(final byte[] data, final int len) {
        super.onEthernetData(data, len);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateButtons();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed here and again in onStop and onDestroy, so it is not
        // left attached to a window that is going away.
        if (checkTask != null && checkTask.dialog != null)
            checkTask.dialog.dismiss();

        // In single mode this runs on every pause, not only the last one.
        if (showSingle) {
            resetTask = new ResetRtkTask();
            resetTask.execute();
        }

        updateButtons();
    }

    @Override
    public void onStop() {
        if (checkTask != null && checkTask.dialog != null)
            checkTask.dialog.dismiss();

        // The stream is kept by the GPS service, so it outlives this screen.
        super.onStop();
        updateButtons();
    }

    @Override
    public void onDestroy() {
        if (checkTask != null && checkTask.dialog != null)
            checkTask.dialog.dismiss();

        super.onDestroy();
        updateButtons();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The raw table is saved rather than the adapter, so onCreate can rebuild the list with
        // populateStreamList.
        outState.putString(sourceTableKey, sourceTable);
        outState.putString(mountPointKey, mountPoint);
        super.onSaveInstanceState(outState);
    }

    /**
     * With no Ethernet link the user must confirm leaving, which returns RESULT_CANCELED; with a
     * link the screen closes at once with RESULT_OK. The dialog is not cancelable, so it closes
     * only through Yes or No, and No keeps the screen open.
     */
    protected void requestExit() {
        if (!isEthernetConnected()) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setTitle(R.string.app_name);
            build.setMessage(R.string.StartStopNtrip_MessContinue);
            build.setIcon(android.R.drawable.ic_dialog_alert);
            build.setCancelable(false);

            build.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            build.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            build.show();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through requestExit and the superclass handler is not called for it, so
        // leaving follows the confirmation logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            requestExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            requestExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the first three fields of each 'STR;' record in sourceTable to the adapter, then
     * selects the row that contains mountPoint. For 'STR;MP1;Ident;RTCM 3;...' the row added is
     * 'MP1;Ident;RTCM 3'. When several rows match, the last one wins; with no match or an empty
     * mountPoint, index 0 is selected.
     */
    public void populateStreamList() {

        streamAdapter.clear();

        int k = 0;
        int bestIndex = 0;

        String rem = sourceTable;

        if (rem.length() > 0) {

            k = rem.indexOf("STR;");

            while (k != -1) {

                // Skips the four characters of 'STR;' so rem starts at the mount point field.
                k += 4;

                rem = rem.substring(k);

                String curRow;
                // curRow stops at this line's end so the field search cannot run into the next
                // record, while row starts as everything left.
                int rowtabpos = rem.indexOf('\n');

                if (rowtabpos != -1) {
                    curRow = rem.substring(0, rowtabpos);
                } else {
                    curRow = rem;
                }

                String row = rem;
                rowtabpos = 0;

                // keep only the first three fields of the STR row
                for (int i = 0; i < 3; i++) {
                    // rowtabpos adds up the offsets just past each ';' in rem; in the example the
                    // three steps add 4, 6 and 7, giving 17. With fewer than three separators it
                    // stops at the last one found.
                    k = curRow.indexOf(';');
                    if (k >= 0) {
                        k += 1;
                        rowtabpos += k;
                        curRow = curRow.substring(k);
                    }
                }

                // Cuts before the last counted ';', so 17 yields 'MP1;Ident;RTCM 3'; with no ';'
                // at all the row stays the whole remainder.
                if (rowtabpos > 0) {
                    row = row.substring(0, rowtabpos - 1);
                }

                streamAdapter.add(row);

                if (!mountPoint.isEmpty()) {
                    // This is a substring test, so a stored row such as 'MP1;Ident;RTCM 3'
                    // reselects itself, and a bare name matches any row that contains it.
                    if (row.indexOf(mountPoint) >= 0) {
                        bestIndex = streamAdapter.getCount() - 1;
                    }
                }

                // Moves past the current line. With no newline, indexOf gives -1 and rem is
                // unchanged, but rem already starts after this 'STR;', so the next search finds
                // only later records and the loop still ends.
                k = rem.indexOf('\n');
                rem = rem.substring(k + 1);
                k = rem.indexOf("STR;");
            }
        }

        // Setting the adapter and the selection makes the spinner report the selection to
        // streamSelectedListener, which copies it into mountPoint.
        streamSpinner.setAdapter(streamAdapter);
        streamSpinner.setSelection(bestIndex);

    }

    ThrottledClickListener connectListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Starts MountPointTask only when no stream is active; the task itself checks that a
            // server and a row are set.
            if (!isNtripReady()) {
                checkTask = new MountPointTask();
                checkTask.execute();
            }
        }
    };

    ThrottledClickListener disconnectListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Drops the Ethernet link if one is up, then recomputes the controls from
            // isNtripReady.
            statusText.setText(getResources().getString(R.string.StartStopNtrip_Disconnecting));
            if (isEthernetConnected()) {
                disconnectEthernet();
            }

            updateButtons();
        }
    };

    ThrottledClickListener updateListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // Refetches the source table. Any open Ethernet link is closed first, then the address
            // is split at '/' with both parts trimmed, so 'h / 2101' gives host 'h' and port text
            // '2101'. Nothing starts when there is no '/'.
            if (!isNtripReady()) {
                statusText.setText(getResources().getString(R.string.StartStopNtrip_MsgUpdate));

                if (isEthernetConnected()) {
                    disconnectEthernet();
                }

                if (!serverAddress.isEmpty() && serverAddress.indexOf('/') >= 0) {
                    int k = serverAddress.indexOf('/');
                    String host = serverAddress.substring(0, k);
                    int port = NativeLibMercurio.parseIntOrDefault(serverAddress.substring(k + 1).trim());

                    connectTask = new NtripConnectTask();
                    connectTask.setup(host.trim(), port, JDlgStartStopNtrip.this);
                    connectTask.execute();
                }
            }
        }
    };

    ThrottledClickListener continueListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            requestExit();
        }
    };

    AdapterView.OnItemSelectedListener streamSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // Stores the full displayed row text as mountPoint; this is the value MountPointTask
            // saves to the profile.
            String row = (String) streamSpinner.getItemAtPosition(pos);

            mountPoint = row;
            updateButtons();

        }

        public void onNothingSelected(AdapterView<?> arg0) {}

    };

    /**
     * Starts streaming for the chosen row: onPreExecute shows a cancelable dialog, connectAndMount
     * runs on the worker thread, and onMountResult or onCancelled closes the dialog and reports
     * the outcome.
     */
    public class MountPointTask extends AsyncTask<Void, Integer, Boolean> {
        private CancelableProgressDialog dialog = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            return connectAndMount(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onMountResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onMountProgress(values);
        }

        /**
         * An HTTP fetch of a public page tests reachability; an UnknownHostException or
         * IOException there or later returns false. The profile is saved before the address is
         * split, so an address without '/' still saves the row but returns false without
         * connecting.
         */
        protected Boolean connectAndMount(Void... params) {
            Boolean retValue = false;
            Thread.currentThread().setName("CheckInternetConnectionTask");
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.getContent();
                System.out
                        .println("SUCCESSFUL INTERNET CONNECTION");

                // Any existing link is closed before the new one is opened.
                if (isEthernetConnected())
                    disconnectEthernet();

                if (!serverAddress.isEmpty() && !mountPoint.isEmpty()) {
                    // The chosen row is written to the user profile before streaming starts.
                    // onAllServicesConnected shows this value on the next start instead of fetching the
                    // table again.
                    NativeLibGmw2scom.UserProfile_SetRoverRTKMountPntNtr(userProfile, mountPoint);
                    NativeLibGmw2scom.UserProfile_SaveProfile(userProfile);

                    int k = serverAddress.indexOf('/');

                    if (k >= 0) {
                        String host = serverAddress.substring(0, k);

                        int port = NativeLibMercurio.parseIntOrDefault(serverAddress.substring(k + 1));

                        // Success here only means connectEthernet was called; updateButtons later
                        // reads the actual state through isNtripReady.
                        connectEthernet(host, port);

                        retValue = true;
                    }
                }

            } catch (UnknownHostException uhe) {
                System.out.println("CONNECTION FAILED");
                uhe.printStackTrace();
                retValue = false;
            } catch (IOException ioe) {
                System.out.println("CONNECTION FAILED");
                ioe.printStackTrace();
                retValue = false;
            }
            return retValue;
        }

        @Override
        protected void onPreExecute() {

            statusText.setText(getResources().getString(R.string.StartStopNtrip_Connecting));

            dialog = new CancelableProgressDialog(JDlgStartStopNtrip.this);
            dialog.setTitle(R.string.StartStopNtrip_DlgTitle);
            dialog.setMessage(getResources().getString(R.string.StartStopNtrip_MsgConnect));
            // Cancel calls cancel(true), which interrupts the worker and leads to onCancelled
            // instead of onPostExecute.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.GenBtnCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MountPointTask.this.cancel(true);
                        }
                    });
            dialog.show();
        }

        /**
         * On failure the status is set back to disconnected directly; on success updateButtons
         * sets the status from isNtripReady.
         */
        protected void onMountResult(Boolean result) {

            dialog.dismiss();
            if (!result) {
                CustomToast.makeErrorToast(JDlgStartStopNtrip.this, R.string.ToastMsgConnNtripErr, Toast.LENGTH_LONG).show();
                statusText.setText(getResources().getString(R.string.StartStopNtrip_Disconnect));
            } else {
                updateButtons();
            }
        }

        @Override
        protected void onCancelled() {
            dialog.dismiss();
            CustomToast.makeErrorToast(JDlgStartStopNtrip.this, R.string.ToastMsgConnNtripErr, Toast.LENGTH_LONG).show();
            statusText.setText(getResources().getString(R.string.StartStopNtrip_Disconnect));

            super.onCancelled();
        }

        protected void onMountProgress(Integer... progress) {

        }
    }

    /**
     * Sends an RTK reset to the GPS instrument when single mode pauses. Its dialog has no cancel
     * button, so it stays until the result arrives.
     */
    public class ResetRtkTask extends AsyncTask<Void, Integer, Boolean> {

        private CancelableProgressDialog dialog = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            return resetInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onResetResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onResetProgress(values);
        }

        /**
         * All three native calls run even if an earlier one fails, and the result is true only
         * when all succeed. A zero instrument value skips them and counts as success.
         */
        protected Boolean resetInBackground(Void... params) {

            boolean retValue = true;
            long s = NativeLibGmw8flce.GetStrumentiGps();

            if (s != 0) {
                boolean stop = NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(s);
                boolean reset = NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(s, false);
                boolean sent = NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(s);

                retValue = stop && reset && sent;
            }

            return retValue;
        }

        @Override
        protected void onPreExecute() {
            dialog = new CancelableProgressDialog(JDlgStartStopNtrip.this);
            dialog.setTitle(R.string.StartStopNtrip_DlgTitle);
            dialog.setMessage(getResources().getString(R.string.Mess_InitializeRtk));
            dialog.show();
        }

        protected void onResetResult(Boolean result) {
            dialog.dismiss();

            if (!result) {
                CustomToast.makeErrorToast(JDlgStartStopNtrip.this, R.string.StartStopNtrip_MsgResetRtkFailed, Toast.LENGTH_LONG).show();
            }
        }

        protected void onResetProgress(Integer... progress) {
        }

    }

    /**
     * Fetches the caster source table over TcpClient. setup must be called before execute.
     * onConnected sends the request, onData collects the reply until 'ENDSOURCETABLE' arrives or
     * the timer gives up, and onConnectResult turns the table into spinner rows.
     */
    public class NtripConnectTask extends AsyncTask<Void, Integer, Boolean> {

        Activity activity;
        boolean waitingForTable = false;
        /**
         * A 16384-byte copy of the received bytes, allocated by setup; bufferPos is the next write
         * offset.
         */
        public byte[] buffer;
        boolean tableReceived = false;
        /**
         * Counts SourceTableTimer runs for this task; it is never reset, and each fetch in this
         * class creates a new task.
         */
        int timerTicks = 0;
        protected TcpClient ntripClient = null;
        public int bufferPos = 0;
        private String host;
        private int port;
        private SourceTableTimer timerTask = null;
        private CancelableProgressDialog progressDialog = null;

        public void setup(String host, int port, Activity caller) {
            this.host = host;
            this.port = port;
            buffer = new byte[16384];
            activity = caller;
        }

        /**
         * Returns whether a client was open. Clearing the field makes a second call do nothing,
         * since both the end marker and the timeout can reach it.
         */
        public boolean stopClient() {
            boolean retValue = false;
            if (ntripClient != null) {
                ntripClient.disconnect();
                ntripClient = null;
                retValue = true;
            }

            return retValue;
        }

        TcpClient.ConnectionListener clientCallback = new TcpClient.ConnectionListener() {
            @Override
            public void onError() {
                // A client error only stops the timeout poll; waitingForTable and tableReceived
                // keep their values.
                cancelTimer();
            }

            @Override
            public void onData(byte[] data, int length) {
                // When the next chunk would not fit, writing restarts at offset 0: with bufferPos
                // 16000 and length 500, the chunk goes to 0 and bufferPos becomes 500.
                if (bufferPos + length > 16384) {
                    bufferPos = 0;
                }
                System.arraycopy(data, 0, buffer, bufferPos, length);
                bufferPos += length;

                // The activity's sourceTable is what gets parsed; the byte buffer is filled
                // alongside it.
                onClientData(data, length);
            }

            @Override
            public void onConnected() {
                requestSourceTable();
            }
        };

        /**
         * Clears the previous table before connecting, so rows from an earlier fetch cannot mix
         * in. The result is whatever tableReceived holds when connect() returns; onClientData sets
         * it when the end marker arrives, and the timeout clears it.
         */
        protected Boolean connectInBackground(Void... arg0) {
            boolean retValue = false;

            sourceTable = "";
            tableReceived = false;

            Thread.currentThread().setName("CheckInternetConnectionTask");
            try {
                // The public-page fetch tests internet access first; if it fails, the caster
                // connection is skipped and false is returned.
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.getContent();
                System.out
                        .println("SUCCESSFUL INTERNET CONNECTION");

                ntripClient = new TcpClient(clientCallback);
                ntripClient.setHost(host);
                ntripClient.setPort(port);

                ntripClient.connect();

                retValue = tableReceived;

            } catch (UnknownHostException uhe) {
                System.out.println("CONNECTION FAILED");
                uhe.printStackTrace();
            } catch (IOException ioe) {
                System.out.println("CONNECTION FAILED");
                ioe.printStackTrace();
            }

            return retValue;
        }

        @Override
        protected void onPreExecute() {
            statusText.setText(getResources().getString(R.string.StartStopNtrip_MsgUpdate));

            progressDialog = new CancelableProgressDialog(JDlgStartStopNtrip.this);
            progressDialog.setTitle(R.string.StartStopNtrip_DlgTitle);
            progressDialog.setMessage(getResources().getString(R.string.StartStopNtrip_MsgUpdate));
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.GenBtnCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NtripConnectTask.this.cancel(true);
                        }
                    });
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return connectInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onConnectResult(result);
        }

        @Override
        protected void onCancelled() {
            // Does the same cleanup as onConnectResult, but always reports failure and never
            // parses the table.
            if (timerTask != null) {
                timerTask.cancel();
            }

            if (timer != null) {
                timer.purge();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            CustomToast.makeErrorToast(JDlgStartStopNtrip.this, R.string.StartStopNtrip_MsgEthernetConnFailed, Toast.LENGTH_LONG).show();

            statusText.setText(getResources().getString(R.string.StartStopNtrip_Disconnect));

            if (isEthernetConnected()) {
                disconnectEthernet();
                updateButtons();
            }

            super.onCancelled();
        }

        protected void onConnectResult(Boolean result) {

            // The timer task is cancelled and purged from the shared Timer first, so no more ticks
            // arrive. Any Ethernet link still open is then closed and the controls refreshed, so
            // after a fetch the status always reads disconnected.
            if (timerTask != null) {
                timerTask.cancel();
            }

            if (timer != null) {
                timer.purge();
            }

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result) {
                populateStreamList();

            } else {
                CustomToast.makeErrorToast(JDlgStartStopNtrip.this, R.string.StartStopNtrip_MsgEthernetConnFailed, Toast.LENGTH_LONG).show();
            }

            statusText.setText(getResources().getString(R.string.StartStopNtrip_Disconnect));

            if (isEthernetConnected()) {
                disconnectEthernet();
                updateButtons();
            }
        }

        protected void onProgressUpdate(Integer... progress) {
            // Forwards the tick count published by SourceTableTimer to onTableProgress, which does
            // nothing here.
            onTableProgress(progress);
        }

        protected void onTableProgress(Integer... progress) {
        }

        public void sendRequest(String req) {
            // Does nothing once stopClient has cleared the client.
            if (ntripClient != null) {
                ntripClient.send(req);
            }
        }

        public void onClientData(byte[] data, int length) {

            // Each chunk is appended and the whole text is searched again, so an end marker split
            // across two chunks is still found. Once it is seen, the client is closed and clearing
            // waitingForTable leaves the timeout poll idle.
            sourceTable = sourceTable.concat(new String(data));

            if (sourceTable.contains("ENDSOURCETABLE")) {
                waitingForTable = false;
                tableReceived = true;
                stopClient();
            }
        }

        public void requestSourceTable() {
            // Runs from onConnected: a plain HTTP/1.0 request for '/' asks the caster for its
            // source table.
            String request = "GET / HTTP/1.0\r\n";
            request = request.concat("User-Agent: NTRIP " + "MercurioNtrip" + "/"
                    + "1.0.0" + "\r\n");
            request = request.concat("Accept: */*\r\n");
            request = request.concat("Connection: close\r\n\r\n");

            // got to wait for table
            waitingForTable = true;
            timerTask = new SourceTableTimer();
            // The first run is immediate, then one every 500 ms; with the 20-tick limit the wait
            // ends after about ten seconds.
            timer.schedule(timerTask, 0, 500);
            sendRequest(request);
        }

        /**
         * Runs on the Timer thread. timerTicks++ < 20 tests the value before the increment, so
         * runs 1 to 20 publish progress 1 to 20, and run 21, at about 10000 ms, marks the table as
         * not received and closes the client.
         */
        class SourceTableTimer extends TimerTask {

            @Override
            public synchronized void run() {
                Thread.currentThread().setName("SourceTableTimerTask");
                if (waitingForTable) {
                    if (timerTicks++ < 20) {
                        NtripConnectTask.this.publishProgress(timerTicks);
                    } else {
                        waitingForTable = false;
                        tableReceived = false;
                        stopClient();
                    }
                }
            }

        }

        /**
         * Stops this task's poll and purges cancelled entries from the shared Timer; the Timer
         * itself stays usable for later fetches.
         */
        public void cancelTimer() {
            if (timerTask != null) {
                timerTask.cancel();
            }

            if (timer != null) {
                timer.purge();
            }
        }

    }
}
