/*
 * Shows a two-pane cloud chat: a list of the other cloud devices with each one's last message,
 * time and unread count, and the conversation with the device picked from that list. onCreate
 * drops this device (the iDevId extra) from the device list and groups every stored message under
 * its peer, the side of the message that is not this device, in chatsByPeer. Picking a device sets
 * selectedDeviceId and replays that peer's stored messages through handleChatMessage, which also
 * marks incoming ones read and refreshes the peer row. handleChatMessage and markMessageRead make
 * their view changes through runOnUiThread, and selectedDeviceId stays 0 until a device is picked.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ItemListAdapter;
import lannebex.mercurio.basesupport.LastMsgAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.StructChatMsg;
import lannebex.mercurio.wrapper.StructCloudDevId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class JDlgCloudChat extends ActionBarActivity {

    /**
     * Cloud devices in the order the cloud manager returned them, minus this device; rows are
     * added to devAdapter in the same order, so an index here is also a row index, which
     * indexOfDevice relies on.
     */
    ArrayList<StructCloudDevId> devices;
    /**
     * Stored messages keyed by peer device id, each list in arrival order; the last entry supplies
     * the peer's summary text and time.
     */
    SparseArray<ArrayList<StructChatMsg>> chatsByPeer = new SparseArray<ArrayList<StructChatMsg>>();
    /**
     * This device's id from the launching intent, 0 when the extra is missing; it decides whether
     * a message counts as sent or received.
     */
    private int deviceId;
    /**
     * Peer whose conversation is shown; 0 means none has been picked, which the send button
     * rejects.
     */
    private int selectedDeviceId;
    LastMsgAdapter devAdapter;
    ItemListAdapter chatAdapter;
    ListView chatList;
    GEditTxt inputText;
    Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcb_activity_mercurio_cloudchat);
        Intent hIntent = getIntent();
        deviceId = hIntent.getIntExtra("iDevId", 0);
        StructCloudDevId[] devs = NativeLibGmw2dtgn.CCloudManager_GetDevices();
        devices = new ArrayList<StructCloudDevId>(Arrays.asList(devs));

        // remove own device
        for (int i = devices.size()-1; i >= 0; i--) {
            StructCloudDevId dev = devices.get(i);
            if (dev.m_iDevId == deviceId) {
                // Removing at i is safe because the loop runs backward, so entries after i were
                // already checked and none are skipped.
                devices.remove(i);
            }
        }

        // organize chat by peer
        StructChatMsg[] msgs = NativeLibGmw2dtgn.CCloudManager_GetChatMsgs();
        for (StructChatMsg msg : msgs) {
            int senderId = msg.m_iSenderId;
            int receiverId = msg.m_iReceiverId;
            boolean sender = senderId == deviceId;
            // The peer is the other end: the receiver for a message sent by this device, otherwise
            // the sender, so both directions of one conversation land in the same list.
            int peerId = sender ? receiverId : senderId;
            ArrayList<StructChatMsg> chat = chatsByPeer.get(peerId);
            if (chat==null)
                chat = new ArrayList<StructChatMsg>();
            chat.add(msg);
            // put matters when the list was just created; for an existing list it stores the same
            // reference again.
            chatsByPeer.put(peerId, chat);
        }

        // build device list
        ListView devListView = (ListView) findViewById(R.id.cloudchat_listDevices);
        devListView.setOnItemClickListener(onDeviceClickListener);
        if (savedInstanceState == null) {
            devAdapter = new LastMsgAdapter(this);
        } else {
            devAdapter = new LastMsgAdapter(this, savedInstanceState);
        }

        int nDevs = devices.size();
        for (int i=0; i<nDevs; i++) {
            StructCloudDevId dev = devices.get(i);
            // The summary is read from chatsByPeer, so grouping has to finish before the rows are
            // built; a device without messages gets empty text and time and a count of 0.
            DevChatSummary summary = buildDevSummary(dev.m_iDevId);
            devAdapter.addItem(dev.m_sName, summary.lastText, summary.unreadCount, summary.lastTime, dev.m_iDevId);
        }
        devListView.setAdapter(devAdapter);

        // build chat list
        chatList = (ListView) findViewById(R.id.cloudchat_listChat);
        if (savedInstanceState==null) {
            chatAdapter = new ItemListAdapter(this);
        } else {
            chatAdapter = new ItemListAdapter(this, savedInstanceState);
        }
        chatList.setAdapter(chatAdapter);
        chatList.setDivider(null);

        // input field
        inputText = (GEditTxt) findViewById(R.id.cloudchat_edtText);

        // send button
        sendButton = (Button) findViewById(R.id.cloudchat_btnSend);
        sendButton.setOnClickListener(sendClickListener);
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int iKeyCode, KeyEvent cEvent) {
        if (iKeyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(iKeyCode, cEvent);
    }

    private AdapterView.OnItemClickListener onDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            devAdapter.setSelectedIndex(position);
            // The row id is taken as the device id, since each row was added with dev.m_iDevId as
            // its last value.
            selectedDeviceId = (int) id;
            // Switching peers rebuilds the chat pane from the stored messages.
            reloadChat();
        }
    };

    private ThrottledClickListener sendClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (selectedDeviceId == 0) {
                CustomToast.makeToastPlain(JDlgCloudChat.this, R.string.CloudChat_tstNoDevice, Toast.LENGTH_LONG).show();
                return;
            }

            String sError = getResources().getString(R.string.CloudChat_tstTextEmpty);
            // checkNotEmpty gets the text to show when the field is blank; the field is kept only
            // when it has text and the send reports failure, and cleared in every other case.
            if (inputText.checkNotEmpty(sError)
                    && !NativeLibGmw2dtgn.CCloudManager_SendChatMsg(selectedDeviceId, inputText.getText().toString()))
                return;
            inputText.setText("");
        }
    };

    /**
     * Puts one message on screen: marks it read when it comes from the shown peer, appends it to
     * the open chat if it belongs there, optionally stores it, and refreshes that peer's row.
     * bUpdateChat is false when replaying messages that are already stored, so they are not added
     * twice.
     */
    public void handleChatMessage(StructChatMsg msg, boolean bUpdateChat) {
        boolean bFromMe = (msg.m_iSenderId == deviceId);
        int peerId = bFromMe ? msg.m_iReceiverId : msg.m_iSenderId;

        // if message received from the selected peer...
        if (!bFromMe) {
            if (peerId == selectedDeviceId) {
                // ..., message is considered read
                if (msg.m_iStatus < 4) {
                    msg.m_iStatus = 4;
                    NativeLibGmw2dtgn.CCloudManager_SetChatMsgRead(msg.m_iMsgId, false);
                }
            }
        }

        // if message refers to current user
        if ( (bFromMe && msg.m_iReceiverId == selectedDeviceId)
          || (!bFromMe && msg.m_iSenderId == selectedDeviceId) ) {
            // ...message is added to current list
            String sDate = formatMsgTime(msg.m_sTime);
            // Row additions go through runOnUiThread, so this method can be called from a thread
            // other than the UI thread.
            ChatMessageTask cTask = new ChatMessageTask(chatAdapter, msg, sDate, bFromMe);
            runOnUiThread(cTask);

            int nVoices = chatAdapter.getCount();
            // Selects the last row so the newest message is brought into view.
            ListSelectRunnable cRun = new ListSelectRunnable(chatList, nVoices - 1);
            runOnUiThread(cRun);
        }

        // add it to list of stored messages
        if (bUpdateChat) {
            // Reached only for new messages; reloadChat passes false because its messages already
            // sit in this list.
            ArrayList<StructChatMsg> chat = chatsByPeer.get(peerId);
            if (chat == null)
                chat = new ArrayList<StructChatMsg>();
            chat.add(msg);
            chatsByPeer.put(peerId, chat);
        }

        // update peer list
        DevChatSummary summary = buildDevSummary(peerId);
        int index = indexOfDevice(peerId);
        ActionRunnable task = new ActionRunnable(devAdapter, index, summary.lastText, summary.unreadCount,
                summary.lastTime);
        runOnUiThread(task);
    }

    /**
     * Marks the stored message with this id as read (status 4), searching every peer's list and
     * stopping at the first match. The open chat row is refreshed only for a message sent by this
     * device to the selected peer; for any other message, or an unknown id, only the stored status
     * changes.
     */
    public void markMessageRead(long lMsgId) {
        int peers = chatsByPeer.size();
        StructChatMsg foundMsg = null;
        for (int p=0; p<peers && foundMsg==null; p++) {
            ArrayList<StructChatMsg> msgs = chatsByPeer.valueAt(p);
            if (msgs != null) {
                int nMsgs = msgs.size();
                for (int m = 0; m < nMsgs && foundMsg == null; m++) {
                    StructChatMsg curMsg = msgs.get(m);
                    if (curMsg.m_iMsgId == lMsgId) {
                        foundMsg = curMsg;
                        curMsg.m_iStatus = 4;
                        // The element is the same object already changed above, so set and
                        // setValueAt only store existing references again.
                        msgs.set(m, curMsg);
                        chatsByPeer.setValueAt(p, msgs);
                    }
                }
            }
        }
        if (foundMsg == null) { return; }

        boolean bFromMe = foundMsg.m_iSenderId == deviceId;
        if (!bFromMe || foundMsg.m_iReceiverId != selectedDeviceId) { return; }

        // Rows are matched by item id against the message id, and only the first match gets a
        // DeferredCallTask on the UI thread.
        int nOffset = chatAdapter.getCount();
        for (int i=0; i<nOffset; i++) {
            long lId = chatAdapter.getItemId(i);
            if (lId == lMsgId) {
                DeferredCallTask cRun = new DeferredCallTask(chatAdapter, i, true);
                runOnUiThread(cRun);
                return;
            }
        }
    }

    /**
     * Clears the chat pane and replays the selected peer's stored messages in order; each replay
     * also marks unread incoming messages read and refreshes the peer row.
     */
    private void reloadChat() {
        // load chat
        chatAdapter.clear();
        ArrayList<StructChatMsg> chat = chatsByPeer.get(selectedDeviceId);
        if (chat!=null) {
            int nMessages = chat.size();
            for (int i=0; i<nMessages; i++) {
                StructChatMsg curMsg = chat.get(i);
                handleChatMessage(curMsg, false);
            }
        }
    }

    /**
     * Position of a device in devices, which is also its row in devAdapter; -1 when absent, for
     * example for this device's own id.
     */
    private int indexOfDevice(int devId) {
        int nDevs = devices.size();
        for (int i = 0; i < nDevs; i++) {
            StructCloudDevId dev = devices.get(i);
            if (dev.m_iDevId == devId)
                return i;
        }
        return -1;
    }

    /**
     * Walks the whole list so the last message in stored order supplies text and time, and counts
     * incoming messages with status below 4 as unread. Example: received messages with statuses 2
     * and 4 plus one sent message give unreadCount 1.
     */
    private DevChatSummary buildDevSummary(int devId) {
        DevChatSummary summary = new DevChatSummary(0, "", "");
        ArrayList<StructChatMsg> chat = chatsByPeer.get(devId);
        if (chat != null) {
            int nMsgs = chat.size();
            for (int i = 0; i < nMsgs; i++) {
                StructChatMsg msg = chat.get(i);
                summary.lastText = msg.m_sText;
                summary.lastTime = formatMsgTime(msg.m_sTime);

                if (msg.m_iSenderId != deviceId && msg.m_iStatus < 4)
                    summary.unreadCount++;
            }
        }
        return summary;
    }

    // formats "yyyy-mm-dd hh:mm:ss" as the time for today, else as "dd-mm-yyyy"
    private String formatMsgTime(String sDateTime) {
        // The date ends at the first space and sTime keeps that space, so the time branch turns "
        // 09:05:30" into " 09:05" with the leading space.
        int iSep = sDateTime.indexOf(" "), nLen = sDateTime.length();
        String sDate = sDateTime.substring(0, iSep);
        String sTime = sDateTime.substring(iSep, nLen);

        int iDateSep1 = sDate.indexOf("-"), iDateSep2 = sDate.lastIndexOf('-');
        String sYear = sDate.substring(0, iDateSep1);
        String sMonth = sDate.substring(iDateSep1+1, iDateSep2);
        String sDay = sDate.substring(iDateSep2+1);

        int iYear = Integer.parseInt(sYear);
        int iMonth = Integer.parseInt(sMonth);
        int iDay = Integer.parseInt(sDay);

        Calendar cToday = Calendar.getInstance();
        int iThisYear = cToday.get(Calendar.YEAR), iThisMonth = cToday.get(Calendar.MONTH) + 1, iThisDay = cToday.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, hence the +1 above; the parts are compared as numbers,
        // so "05" and "5" both match.
        boolean bOld = !(iYear == iThisYear && iMonth == iThisMonth && iDay == iThisDay);
        if (bOld) {
            // The stored digit strings are reused, so zero padding stays as it was in the input.
            String sDateFriendly = sDay+"-"+sMonth+"-"+sYear;
            return sDateFriendly;
        }else{
            int iTimeSep1 = sTime.indexOf(':'), iTimeSep2 = sTime.lastIndexOf(':');
            String sHour = sTime.substring(0, iTimeSep1);
            String sMin = sTime.substring(iTimeSep1+1, iTimeSep2);

            String sTimeFriendly = sHour+":"+sMin;
            return sTimeFriendly;
        }
    }

    /**
     * Values for one device row: unread count, last message text and that message's formatted
     * time.
     */
    private class DevChatSummary {
        public int unreadCount;
        public String lastText;
        public String lastTime;

        public DevChatSummary(int unreadCount, String lastMessage, String time) {
           this.unreadCount = unreadCount;
           this.lastText = lastMessage;
           this.lastTime = time;
        }
    }

}
