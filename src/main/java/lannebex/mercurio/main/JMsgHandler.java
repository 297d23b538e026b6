/*
 * Receives cloud, chat and duplicate-name callbacks and forwards each one to the activity held in
 * the inherited `current` field, dropping the call when no activity is set. The constructor gets a
 * stamp from the native `RegMySelf` and gives it to both the cloud manager accessor and the
 * duplicate-name interface accessor, so callbacks can reach this object. `reset` reverses the
 * cloud side by unregistering the stamp and passing zero. Most callbacks either call a display
 * method on `current` or start a cloud dialog with `current` as the context. The chat callbacks
 * act only when that activity is exactly a `JDlgCloudChat`.
 */
package lannebex.mercurio.main;

import android.content.Intent;

import lannebex.mercurio.basesupport.ActivityRegistry;
import lannebex.mercurio.libcommonbase.JDlgCloudChat;
import lannebex.mercurio.libcommonbase.JDlgCloudOptions;
import lannebex.mercurio.libcommonbase.JDlgCloudStats;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructChatMsg;

public class JMsgHandler extends ActivityRegistry {
    public native long RegMySelf(int handler);
    public native void UnregMySelf(long stamp);

    // Detaches this handler from the native cloud manager
    @Override
    public void reset() {
        // Unregistering must use the stamp before it is cleared, since the zeroed value is what
        // gets passed to the cloud manager afterwards.
        UnregMySelf(stamp);
        stamp = 0;
        NativeLibGmw2dtgn.CCloudManager_SetJavaCloudMsgHandlerAccessor(stamp);
    }

    // Registers this handler with the native side so it can receive cloud and duplicate-name callbacks
    public JMsgHandler() {
        // The object's hash code goes to the native side, and the returned long is kept in the
        // inherited `stamp` field for later unregistering.
        this.stamp = RegMySelf(this.hashCode());
        NativeLibGmw2dtgn.CCloudManager_SetJavaCloudMsgHandlerAccessor(stamp);
        // The same stamp is set on the instance returned by `CNomiDupInterface_GetInstance`, which
        // routes `onNomiDupInterfaceEsegui` to this handler.
        NativeLibGmw8flce.CNomiDupInterface_SetAccessor(NativeLibGmw8flce.CNomiDupInterface_GetInstance(), stamp);
    }

    public void handleErrResponse(int errCode, int errSubCode) {
        // A callback that arrives while no activity is registered is silently discarded; every
        // handler below applies the same guard.
        if (current == null) { return; }
        current.showCloudError(errCode, errSubCode);
    }

    public void handleUpdateResponse(boolean answerOk, int commitOkNum, int commitFailedNum, int statusOkNum, int statusFailedNum,
                                     int addCelPntsNum, int addGpsPntsNum, int addCnPntsNum, int addOriPntsNum) {
        if (current == null) { return; }
        current.showUpdateResult(answerOk, commitOkNum, commitFailedNum, statusOkNum, statusFailedNum,
                addCelPntsNum, addGpsPntsNum, addCnPntsNum, addOriPntsNum);
    }

    public void showCommitSuccess() {
        if (current == null) { return; }
        current.showCommitOk();
    }

    public void showRegisterSuccess() {
        if (current == null) { return; }
        current.showAlreadyRegistered();
    }

    public void showOptions() {
        if (current == null) { return; }
        // The options dialog is launched from whichever activity is current, so it stacks on top
        // of it.
        final Intent settingsIntent = new Intent(current, JDlgCloudOptions.class);
        current.startActivity(settingsIntent);
    }

    public void showStats(int numCommitOk, int numCommitFailed, int numStatusOk, int numStatusFailed,
                          int numAddCelPnts, int numAddGpsPnts, int numAddCnPnts, int numAddOriPnts,
                          int lastCommitOk_Year, int lastCommitOk_Month, int lastCommitOk_Day,
                          int lastCommitOk_Hour, int lastCommitOk_Min, int lastCommitOk_Sec,
                          int lastCommitFailed_Year, int lastCommitFailed_Month, int lastCommitFailed_Day,
                          int lastCommitFailed_Hour, int lastCommitFailed_Min, int lastCommitFailed_Sec,
                          int lastStatusOk_Year, int lastStatusOk_Month, int lastStatusOk_Day,
                          int lastStatusOk_Hour, int lastStatusOk_Min, int lastStatusOk_Sec,
                          int lastStatusFailed_Year, int lastStatusFailed_Month, int lastStatusFailed_Day,
                          int lastStatusFailed_Hour, int lastStatusFailed_Min, int lastStatusFailed_Sec) {
        if (current == null) { return; }
        // All 32 numbers travel as int extras under keys that are the parameter names prefixed
        // with "i". Each of the four timestamps is split into six fields from year down to
        // seconds, so a last successful commit at 14:05:09 gives iLastCommitOk_Hour=14,
        // iLastCommitOk_Min=5 and iLastCommitOk_Sec=9.
        final Intent statsIntent = new Intent(current, JDlgCloudStats.class);
        statsIntent.putExtra("iNumCommitOk", numCommitOk);
        statsIntent.putExtra("iNumCommitFailed", numCommitFailed);
        statsIntent.putExtra("iNumStatusOk", numStatusOk);
        statsIntent.putExtra("iNumStatusFailed", numStatusFailed);
        statsIntent.putExtra("iNumAddCelPnts", numAddCelPnts);
        statsIntent.putExtra("iNumAddGpsPnts", numAddGpsPnts);
        statsIntent.putExtra("iNumAddCnPnts", numAddCnPnts);
        statsIntent.putExtra("iNumAddOriPnts", numAddOriPnts);
        statsIntent.putExtra("iLastCommitOk_Year", lastCommitOk_Year);
        statsIntent.putExtra("iLastCommitOk_Month", lastCommitOk_Month);
        statsIntent.putExtra("iLastCommitOk_Day", lastCommitOk_Day);
        statsIntent.putExtra("iLastCommitOk_Hour", lastCommitOk_Hour);
        statsIntent.putExtra("iLastCommitOk_Min", lastCommitOk_Min);
        statsIntent.putExtra("iLastCommitOk_Sec", lastCommitOk_Sec);
        statsIntent.putExtra("iLastCommitFailed_Year", lastCommitFailed_Year);
        statsIntent.putExtra("iLastCommitFailed_Month", lastCommitFailed_Month);
        statsIntent.putExtra("iLastCommitFailed_Day", lastCommitFailed_Day);
        statsIntent.putExtra("iLastCommitFailed_Hour", lastCommitFailed_Hour);
        statsIntent.putExtra("iLastCommitFailed_Min", lastCommitFailed_Min);
        statsIntent.putExtra("iLastCommitFailed_Sec", lastCommitFailed_Sec);
        statsIntent.putExtra("iLastStatusOk_Year", lastStatusOk_Year);
        statsIntent.putExtra("iLastStatusOk_Month", lastStatusOk_Month);
        statsIntent.putExtra("iLastStatusOk_Day", lastStatusOk_Day);
        statsIntent.putExtra("iLastStatusOk_Hour", lastStatusOk_Hour);
        statsIntent.putExtra("iLastStatusOk_Min", lastStatusOk_Min);
        statsIntent.putExtra("iLastStatusOk_Sec", lastStatusOk_Sec);
        statsIntent.putExtra("iLastStatusFailed_Year", lastStatusFailed_Year);
        statsIntent.putExtra("iLastStatusFailed_Month", lastStatusFailed_Month);
        statsIntent.putExtra("iLastStatusFailed_Day", lastStatusFailed_Day);
        statsIntent.putExtra("iLastStatusFailed_Hour", lastStatusFailed_Hour);
        statsIntent.putExtra("iLastStatusFailed_Min", lastStatusFailed_Min);
        statsIntent.putExtra("iLastStatusFailed_Sec", lastStatusFailed_Sec);
        current.startActivity(statsIntent);
    }

    public void showChat(int cloudId) {
        if (current == null) { return; }
        final Intent chatIntent = new Intent(current, JDlgCloudChat.class);
        // The cloud id is passed under the key "iDevId".
        chatIntent.putExtra("iDevId", cloudId);
        current.startActivity(chatIntent);
    }

    public void addChatMsg(long msgId, int senderId, int receiverId, String textSender, String textReceiver, int status) {
        // The check compares exact classes, so a subclass of JDlgCloudChat would also be skipped.
        // A message that arrives while the chat dialog is not current is dropped.
        if ((current == null) || (current.getClass() != JDlgCloudChat.class)) { return; }
        // The six callback arguments are packed into one StructChatMsg in the same order before
        // being handed to the dialog.
        final StructChatMsg newMsg = new StructChatMsg(msgId, senderId, receiverId, textSender, textReceiver, status);
        JDlgCloudChat chatDialog = (JDlgCloudChat) current;
        chatDialog.handleChatMessage(newMsg, true);
    }

    public void setChatMsgRead(long msgId) {
        // Uses the same exact-class guard as addChatMsg, so a read notice is lost if the chat
        // dialog is not current.
        if ((current == null) || (current.getClass() != JDlgCloudChat.class)) { return; }
        JDlgCloudChat chatDialog = (JDlgCloudChat) current;
        chatDialog.markMessageRead(msgId);
    }

    public void toCloudSuccess() {
        if (current == null) { return; }
        current.showCloudSuccess();
    }

    public void onNomiDupInterfaceEsegui(double x, double y, double z) {
        if (current == null) { return; }
        // The three coordinates are forwarded unchanged and in the same order.
        current.openMedianDialog(x, y, z);
    }

}
