package lannebex.mercurio.basesupport;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Servizio che effettua una polling periodica dello stato del sistema
 * informando Mercurio nel caso di shortage di memoria.
 */
public class JMemoryManagerService extends Service {

  /**
   * Handler tramite il quale vengono notificati i messaggi ai listener registrati.
   */
  static class MessageHandler extends Handler {
    /**
     * Weak references let registered activities be collected while still listed.
     */
    private final ArrayList<WeakReference<CloudBaseActivity>> listeners;

    public MessageHandler() {
      listeners = new ArrayList<WeakReference<CloudBaseActivity>>();
    }

    public void addListener(WeakReference<CloudBaseActivity> listener) {
      // Duplicates are found by reference identity, so a new WeakReference to the same activity is
      // added again.
      for (int i = 0; i < listeners.size(); i++) {
        if (listeners.get(i) == listener) {
          return;
        }
      }
      listeners.add(listener);
    }

    public void removeListener(WeakReference<CloudBaseActivity> listener) {
      // WeakReference does not override equals, so the same reference object given to addListener
      // must be passed here.
      listeners.remove(listener);  
    }
    
    /**
     * Notifica il messaggio solo all'ultimo listener registrato.
     */
    @Override
    public synchronized void handleMessage(Message msg) {
      // Only the most recently added listener receives messages.
      int i = listeners.size() - 1;
      if (i >= 0) {
        CloudBaseActivity activity = listeners.get(i).get();
        // Se la memoria e' definitivamente INSUFFICIENTE
        if (msg.what == 5 && activity != null) {
          CustomToast.makeErrorTextToast(activity, msg.getData().getString("toast"), Toast.LENGTH_LONG).show();
        }
      }
    }      
  }
  
  
  public class LocalBinder extends Binder {
    
    JMemoryManagerService getService() {
      // Restituisce questa istanza del servizio
      return JMemoryManagerService.this;
    }
  }
  
  /**
   * Timer attivato dal servizio di "polling".
   */
  private Timer timer;
  
  /**
   * Task corrente, attraverso il quale viene monitorizzato il livello di memoria.
   */
  private MemoryMonitorTask pollTask;
    
  /**
   * Handler su cui vengono notificati i messaggi.
   */
  protected Handler handler = new MessageHandler();
   
  protected int pollCount = 0;

  /**
   * Informazioni relative alla memoria
   */
  private MemoryInfo memoryInfo;
      
  private final IBinder binder = new LocalBinder();
  
  /**
   * Handle restituito da RegMySelf e passato al motore nativo
   */
  private long nativeHandle = 0;
            
  /**
   * Avvia il polling con un intervallo di 1000 ms.
   */
  public JMemoryManagerService() {   
    // Polling starts at construction, before any binding; the first run comes after one interval.
    startPolling(1000);
    memoryInfo = new MemoryInfo();
    
  }
  
  /**
   * Avvia la polling del monitor di memoria
   * 
   * @param interval intervallo tra due polling consecutivi
   */
  public void startPolling(int interval){            
    timer = new Timer();
    pollTask = new MemoryMonitorTask(this);
    // Fixed-delay schedule: first run after interval ms, then every interval ms.
    timer.schedule(pollTask, interval, interval);
  }

  /**
   * Ferma la polling del monitor di memoria
   * 
   */
  public void stopPolling(){
    if(pollTask != null)
        pollTask.cancel();
    if(timer != null)
      timer.purge();
  }
    
  
  /**
   * Restituisce la memoria RAM ancora disponibile.
   * Informazione fornita da ActivityManager
   * 
   * @return la memoria RAM ancora disponibile (bytes)
   */
  public long getMemoryAvailable(){
    ActivityManager mg = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    mg.getMemoryInfo(memoryInfo);
    
    // Memory above the low-memory threshold, negative once below it; e.g. 300 MB available and a
    // 200 MB threshold give 100 MB.
    long available_memory = memoryInfo.availMem - memoryInfo.threshold;              
    return available_memory; 
  }
  
  /**
   * Verifica della disponibilita' di memoria.
   * 
   * @return TRUE se la memoria RAM non e' ritenuta completamente in esaurimento
   */
  public boolean isMemoryAvailable(){
    ActivityManager mg = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    mg.getMemoryInfo(memoryInfo);                      
    return !memoryInfo.lowMemory;     
  }
  
  /**
   * Stampa, tramite Toast, il messaggio di "memoria Critica".
   */
  public void showCriticalMessage(){
    // Sending through the handler shows the toast on the looper of the thread that created it, not
    // on the caller's thread.
    Message msg = handler.obtainMessage(5);
    Bundle messageData = new Bundle();
    messageData.putString("toast", this.getResources().getString(R.string.memorymanager_nomem));
    msg.setData(messageData);
    handler.sendMessage(msg);
  }
    
  public MessageHandler getHandler() {  
    return (MessageHandler) handler;
  }
  
      
  @Override
  public IBinder onBind(Intent intent) {
      // Registra un puntatore al motore nativo
      if (nativeHandle == 0) { 
        // Registered with the native engine once per instance; later binds reuse the handle.
        nativeHandle = RegMySelf(hashCode());
        NativeLibGdk0lang.SetAccessor(nativeHandle);
      }
      return binder;
  }
   
  /**
   * Restituisce true, cosi' che ai successivi collegamenti venga chiamato onRebind
   */
  @Override
  public boolean onUnbind(Intent intent) {     
    return true;
  }
  
   
  /**
   * Override di Service.onDestroy.
   * <p>
   * 
   * La funzione provvede a interrompere la polling, nel caso sia ancora in
   * esecuzione.
   */
  @Override
  public void onDestroy() {
    Log.d("ServiziMercurio", "[JMemoryManagerService] onDestroy");
    // Cancels the task so no poll runs after the service is destroyed.
    stopPolling();
  }
  
  native public long RegMySelf(int hash);
}
